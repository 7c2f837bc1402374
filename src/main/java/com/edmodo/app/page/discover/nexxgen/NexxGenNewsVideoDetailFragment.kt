/*
 * Shows one news video message, fetched by id. The id is read from the arguments in onCreate, and
 * the message is loaded off the main thread once the view exists. The result fills the header, an
 * embedded JW Player child fragment, the title and save control, the duration, and the like and
 * share controls. The loaded message is kept in mMessage, which the more-info sheet, the share
 * callback and playlist events reuse later. Like and save changes are handed back to the host as
 * an OK result that carries the message, and key presses go on to the player fragment.
 */
package com.edmodo.app.page.discover.nexxgen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.OnKeyDownListener
import com.edmodo.app.base.finish
import com.edmodo.app.base.setResult
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Reactable
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.common.video.EdmodoJWPlayerFragment
import com.edmodo.app.page.discover.DiscoverResourceConverter
import com.edmodo.app.page.discover.MoreInfoBottomSheetFragment
import com.edmodo.app.page.discover.MoreInfoBottomSheetFragment.MoreInfoBottomSheetFragmentListener
import com.edmodo.app.page.discover.nexxgen.SaveToLibraryView.SaveListener
import com.edmodo.app.page.discover.publisher.PublisherDetailsActivity
import com.edmodo.app.track.TrackDiscover
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.FragmentManagerUtil
import com.edmodo.app.util.MessageUtil
import com.edmodo.app.util.ReactUtil
import com.edmodo.app.util.VideoUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.util.ImageUtil
import com.longtailvideo.jwplayer.events.PlaylistItemEvent
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnPlaylistItemListener

/**
 * Serves as listener in four roles: save-to-library outcomes, the more-info sheet, key presses
 * passed in by the host, and JW Player playlist item changes.
 */
class NexxGenNewsVideoDetailFragment : BaseFragment(), OnKeyDownListener,
        SaveListener, MoreInfoBottomSheetFragmentListener, OnPlaylistItemListener {
    /**
     * Null until setJWPlayerFragment runs, so onKeyDown checks it before forwarding keys.
     */
    private var mJWPlayerFragment: EdmodoJWPlayerFragment? = null
    /**
     * Stays 0 when no "message_id" argument was given, and that 0 is then sent to the API as is.
     */
    private var messageId: Long = 0
    override fun getLayoutId() = R.layout.fragment_nexxgen_news_video_detail

    /**
     * Holds the last successfully fetched message. A failed refresh does not clear it, so an
     * earlier value survives an error.
     */
    internal var mMessage: Message? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshData()
    }

    /**
     * The fetch runs inside withIO and the views are updated back on the UI coroutine. A null
     * response shows the error view with no error object. A NetworkError shows it with that error,
     * and mMessage is left unchanged in both cases.
     */
    override fun refreshData() {
        showLoadingView()
        launchUI {
            try {
                val message = withIO {
                    OneAPI.service.getMessageById(messageId)
                }

                if (message == null) {
                    showErrorView(null)
                } else {
                    showNormalView()
                    mMessage = message
                    setContent(message)
                }
            } catch (ne: NetworkError) {
                showErrorView(ne)
            }
        }
    }

    /**
     * The creator id falls back to 0 for tracking when the message has no creator. Only the first
     * embed (index 0) is tracked, described and timed here.
     */
    internal fun setContent(message: Message) {
        TrackDiscover.VideoPlay().send(message.creator?.id ?: 0L, VideoUtil.getEmbed(message, 0))
        setHeader(message)
        setJWPlayerFragment(message)
        setVideoDescription(message)
        // Starts at playlist item 0; onPlaylistItem later moves it to whichever item the player
        // reports.
        setVideoDuration(message, 0)
        setLikeButton(message)
        setShareButton(message)
    }

    private fun setHeader(message: Message) {
        // The logo, name and type are filled only when a creator exists, otherwise the layout
        // defaults stay. The name falls back from firstName to username.
        if (message.creator != null) {
            val logo = message.creator!!.avatarUrl
            ImageUtil.loadCornerImage(context, logo, 0, requireView().findViewById<ImageView>(R.id.ivAppIcon))
            val tvAppName = requireView().findViewById<TextView>(R.id.tvAppName)
            tvAppName?.text = message.creator!!.firstName ?: message.creator!!.username

            val tvAppType = requireView().findViewById<TextView>(R.id.tvAppType)
            tvAppType?.setText(R.string.publisher)
        }

        val tvUploadTime = requireView().findViewById<TextView>(R.id.tvUploadTime)
        tvUploadTime?.text = DateUtil.getTimeSinceString(message.createdAt, true)

        val more = requireView().findViewById<ImageView>(R.id.ivMore)
        // The click reads mMessage at click time. If the converter returns null, the `?: return`
        // leaves onClick and no sheet is shown.
        more?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mMessage != null) {
                    val newsInfo = MoreInfoBottomSheetFragment.newInstance(
                            DiscoverResourceConverter.nexxgenNewsConverter(mMessage!!) ?: return)
                    newsInfo.setListener(this@NexxGenNewsVideoDetailFragment)
                    newsInfo.showOnResume(this@NexxGenNewsVideoDetailFragment)
                }
            }
        })
    }

    /**
     * The block given to FragmentManagerUtil.add builds the player and registers this fragment for
     * playlist item events. If the block did not set the field, the field is taken from whatever
     * fragment childFragmentManager already holds in flVideoContainer.
     */
    private fun setJWPlayerFragment(message: Message) {
        val fragmentManager = childFragmentManager
        FragmentManagerUtil.add(this, R.id.flVideoContainer) {
            mJWPlayerFragment = EdmodoJWPlayerFragment.newInstance(message)
            if (mJWPlayerFragment != null) {
                mJWPlayerFragment!!.setOnPlayListItemListener(this@NexxGenNewsVideoDetailFragment)
            }
            mJWPlayerFragment!!
        }
        if (mJWPlayerFragment == null) {
            mJWPlayerFragment = fragmentManager.findFragmentById(R.id.flVideoContainer) as? EdmodoJWPlayerFragment
        }
        // Runs the child manager's pending transactions now instead of waiting for them to be
        // scheduled.
        fragmentManager.executePendingTransactions()
    }

    /**
     * Only called because onCreate enables the options menu; adds the close action handled below.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_right_close, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            item.itemId == R.id.actionRightClose -> {
                this.finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The embed is always index 0, and only videoIndex chooses the playlist item. Null entries are
     * dropped before indexing, so for [a, null, b] an index of 1 gives b. An index past the end
     * leaves the previous duration text in place.
     */
    private fun setVideoDuration(message: Message?, videoIndex: Int) {
        if (message == null || videoIndex < 0) {
            return
        }

        val embed = VideoUtil.getEmbed(message, 0)
        val playlist = embed?.jwPlaylist?.filterNotNull()
        if (playlist != null && playlist.size > videoIndex) {
            val duration = playlist[videoIndex].duration
            val tvVideoDuration = requireView().findViewById<TextView>(R.id.tvVideoDuration)
            tvVideoDuration?.text = VideoUtil.getDuration(duration)
        }
    }

    /**
     * Without an embed, neither the title nor the save control is set up. The save control gets
     * this fragment as its listener, which leads to onSaveSuccess.
     */
    private fun setVideoDescription(message: Message) {
        val embed = VideoUtil.getEmbed(message, 0)
        if (embed != null) {
            val title = requireView().findViewById<TextView>(R.id.tvVideoTitle)
            title?.text = embed.title
            val save = requireView().findViewById<SaveToLibraryView>(R.id.stlvVideoSave)
            save?.setState(embed, this)
        }
    }

    /**
     * Marks the returned embed as saved, then hands mMessage, not the embed, back to the host.
     */
    override fun onSaveSuccess(embed: Embed?) {
        if (embed != null) {
            embed.isSavedToLibrary = true
            setUpdatedMessageResult(mMessage)
        }
    }

    /**
     * A count of 0 or less leaves whatever text the label already had. The color and icon follow
     * isUserReacted. Without an attached activity none of that styling happens, and no click
     * listener is set either.
     */
    private fun setLikeButton(message: Message) {
        if (message.numReactions > 0) {
            val likeButton = requireView().findViewById<TextView>(R.id.tvLike)
            likeButton?.text = message.numReactions.toString()
        }
        val activity = activity
        if (activity != null) {
            if (message.isUserReacted) {
                val likeButton = requireView().findViewById<TextView>(R.id.tvLike)
                likeButton?.setTextColor(ContextCompat.getColorStateList(activity, R.color.black_bg_button_selected))
                likeButton?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.like_button_liked, 0, 0, 0)
            } else {
                val likeButton = requireView().findViewById<TextView>(R.id.tvLike)
                likeButton?.setTextColor(ContextCompat.getColorStateList(activity, R.color.black_bg_button_normal))
                likeButton?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.like_button_unliked_grey, 0, 0, 0)
            }

            val likeButton = requireView().findViewById<TextView>(R.id.tvLike)
            likeButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onLikeButtonClick(message)
                }
            })
        }
    }

    /**
     * The button stays disabled until the callback runs, so repeated taps cannot fire while a
     * reaction is pending. `selected` is the state the tap asks for, e.g. false when the user had
     * already reacted.
     */
    private fun onLikeButtonClick(message: Message) {
        requireView().findViewById<View>(R.id.tvLike)?.isEnabled = false
        val selected = !message.isUserReacted
        TrackDiscover.VideoLike().send(selected, message.isPromotedMessage, message.id)
        ReactUtil.onLikeButtonClick(message, object : ReactUtil.Callback {
            override fun onReactUpdated(reactable: Reactable) {
                // A non-Message reactable still re-enables the button but leaves its look and the
                // result unchanged.
                if (reactable is Message) {
                    setLikeButton(reactable)
                    setUpdatedMessageResult(reactable)
                }
                requireView().findViewById<View>(R.id.tvLike)?.isEnabled = true
            }
        })
    }

    private fun setShareButton(message: Message) {
        // Sharing is offered only to teachers.
        if (Session.getCurrentUserType() != User.TYPE_TEACHER) {
            val layout = requireView().findViewById<RelativeLayout>(R.id.rlShare)
            layout?.visibility = View.GONE
        } else {
            val layout = requireView().findViewById<RelativeLayout>(R.id.rlShare)
            layout?.visibility = View.VISIBLE
            val share = requireView().findViewById<TextView>(R.id.tvShare)
            share?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    MessageUtil.onShareButtonClick(this@NexxGenNewsVideoDetailFragment, message)
                }
            })
        }
    }

    /**
     * A new Intent is built on each call, holding the message under "message" (null if none), with
     * RESULT_OK.
     */
    private fun setUpdatedMessageResult(message: Message?) {
        val data = Intent()
        data.putExtra("message", message as Parcelable?)
        setResult(Activity.RESULT_OK, data)
    }

    override fun onLearnMoreClick(publisherUserId: Long) {
        ActivityUtil.startActivity(this, PublisherDetailsActivity.createIntent(publisherUserId))
    }

    /**
     * The attachable argument is ignored and the whole loaded message is shared, which may be
     * null.
     */
    override fun onShareTo(attachable: Attachable?) {
        MessageUtil.onShareButtonClick(this, mMessage)
    }

    /**
     * Only a successful MESSAGE_COMPOSE result shows the share snackbar; a cancelled compose does
     * nothing, and other request codes go to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val resultOk = resultCode == Activity.RESULT_OK
        when (requestCode) {
            Code.MESSAGE_COMPOSE -> if (resultOk) {
                val message = data?.getParcelableExtra<Message>("message")
                MessageUtil.showShareSuccessSnackBar(activity, view, message)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Reports the key as handled only when attached and the player fragment itself consumed it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (isAdded && (mJWPlayerFragment != null
                        && mJWPlayerFragment!!.onKeyDown(keyCode, event))) {

            return true
        }
        return false
    }

    override fun onPlaylistItem(playlistItemEvent: PlaylistItemEvent?) {
        // The isAdded check guards setVideoDuration, which calls requireView.
        if (isAdded && playlistItemEvent != null) {
            setVideoDuration(mMessage, playlistItemEvent.index)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Read here, before onViewCreated calls refreshData, so the fetch sees the id.
        messageId = arguments?.getLong("message_id") ?: 0
    }

    companion object {
        @JvmStatic
        fun newInstance(messageId: Long): NexxGenNewsVideoDetailFragment = NexxGenNewsVideoDetailFragment().applyArguments {
            putLong("message_id", messageId)
        }
    }
}
