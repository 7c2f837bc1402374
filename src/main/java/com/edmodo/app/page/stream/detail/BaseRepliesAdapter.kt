/*
 * An abstract RecyclerView adapter lists replies below two header rows, a main item and a
 * view-previous row. It passes itself as the listener to every reply and view-previous holder it
 * creates. Clicks therefore flow from the holder to this adapter and on to the optional
 * RepliesAdapterListener, which may be null and then receives nothing. The permission flags and
 * the all-loaded flag are read only when rows are bound, so changing them affects a row only at
 * its next bind. Subclasses supply replyType, which is handed unchanged to both holder kinds.
 */
package com.edmodo.app.page.stream.detail

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder
import com.edmodo.app.page.stream.detail.views.ReplyViewHolder
import com.edmodo.app.page.stream.detail.views.ViewPreviousViewHolder
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

import kotlin.math.max

/**
 * Abstract Adapter for replies.
 */
abstract class BaseRepliesAdapter(
        private val mRepliesAdapterListener: RepliesAdapterListener?
) : BaseRecyclerAdapter<Reply>(),
        ReplyViewHolder.ReplyViewHolderListener,
        ViewPreviousViewHolder.ViewPreviousViewHolderListener,
        MediaItemViewHolder.MediaItemViewHolderListener {

    /**
     * Set by setReplyOprPermissions; when true, canCurrentUserEdit grants editing on every reply,
     * not only the current user's own.
     */
    private var mDeletable = false
    private var mEditable = false
    /**
     * Starts false, so the view-previous row asks to be shown until setIsAllDataLoaded(true) is
     * called.
     */
    private var mIsAllDataLoaded = false
    
    protected abstract val replyType: Int

    interface RepliesAdapterListener {

        fun onAvatarClick(user: User?)

        fun onReplyIconClick(reply: Reply?)

        fun onReplyOptionsMenuClick(reply: Reply?)

        fun onViewSubRepliesTextClick(reply: Reply?)

        fun onHashtagClick(hashtag: String?)

        fun onViewPreviousButtonClick()

        fun isViewPreviousLoading(): Boolean

        fun onMediaItemSelected(position: Int, file: File?)

        /**
         * The default returns false, so an implementer that does not override it never claims a
         * media selection.
         */
        fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>): Boolean {
            return false
        }
    }

    /**
     * Headers are added without notifying because nothing observes the adapter during
     * construction; the main item goes first, so it sits above the view-previous row.
     */
    init {
        // Add header
        addHeaderItemWithoutNotify(TYPE_MAIN_ITEM, null)
        addHeaderItemWithoutNotify(TYPE_VIEW_PREVIOUS, null)
    }

    /**
     * Every body row is a reply; the two header rows carry the types registered in init.
     */
    override fun getItemViewType(position: Int, item: Reply?): Int {
        return TYPE_REPLY
    }

    override fun isHashtagRenderEnable(): Boolean {
        // Explicitly selects the ReplyViewHolderListener default implementation.
        return super<ReplyViewHolder.ReplyViewHolderListener>.isHashtagRenderEnable()
    }

    public override fun add(item: Reply?) {
        super.add(item)
        // Rebinds the new last row and the one before it, whose last-item state has just flipped;
        // with itemCount 5 after the add, rows 3 and 4 refresh, and max(0, …) keeps the start from
        // going negative when fewer than two rows exist.
        notifyItemRangeChanged(max(0, itemCount - 2), 2)
    }

    override fun onRemoveSuccess(position: Int, item: Reply) {
        super.onRemoveSuccess(position, item)
        // Refreshes the row above the removed slot and the row that now fills it; removing
        // position 4 rebinds 3 and 4, and removing position 0 starts at 0.
        notifyItemRangeChanged(max(0, position - 1), 2)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_REPLY -> ReplyViewHolder(
                    ViewUtil.inflateView(ReplyViewHolder.LAYOUT_ID, parent),
                    replyType,
                    this,
                    this
            )

            TYPE_VIEW_PREVIOUS -> ViewPreviousViewHolder(
                    ViewUtil.inflateView(ViewPreviousViewHolder.LAYOUT_ID, parent),
                    this
            )


            else -> {
                // An unrecognised type is logged and gets a placeholder holder instead of throwing
                // during layout.
                ExceptionLogUtil.log(
                        IllegalArgumentException("Unexpected type found in MessageDetailAdapter: $viewType")
                )
                UnknownTypeViewHolder(parent)
            }
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val itemViewType = this.getItemViewType(position)) {
            TYPE_REPLY -> {
                val reply = getItem(position)
                (holder as ReplyViewHolder).setReply(
                        reply,
                        this.isLastItem(position),
                        this.canCurrentUserEdit(reply),
                        false
                )
            }

            // The button's visibility comes from shouldShowViewMoreItem, and its loading state is
            // false whenever no listener is set.
            TYPE_VIEW_PREVIOUS -> (holder as ViewPreviousViewHolder).setButton(
                    replyType,
                    shouldShowViewMoreItem(),
                    mRepliesAdapterListener != null && mRepliesAdapterListener.isViewPreviousLoading()
            )
        }
    }

    override fun onAvatarClick(user: User?) {
        mRepliesAdapterListener?.onAvatarClick(user)
    }

    override fun onReplyIconClick(reply: Reply?) {
        mRepliesAdapterListener?.onReplyIconClick(reply)
    }

    override fun onReplyOptionsMenuClick(reply: Reply?) {
        mRepliesAdapterListener?.onReplyOptionsMenuClick(reply)
    }

    override fun onViewSubRepliesTextClick(reply: Reply?) {
        mRepliesAdapterListener?.onViewSubRepliesTextClick(reply)
    }

    override fun onHashtagClick(hashtag: String) {
        mRepliesAdapterListener?.onHashtagClick(hashtag)
    }

    override fun onViewPreviousButtonClick() {
        mRepliesAdapterListener?.onViewPreviousButtonClick()
    }

    override fun onMediaItemSelected(position: Int, file: File?) {
        mRepliesAdapterListener?.onMediaItemSelected(position, file)
    }

    override fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>): Boolean {
        // With no listener the selection is never intercepted.
        return mRepliesAdapterListener != null && mRepliesAdapterListener.onInterceptMediaItemSelected(position, attachments)
    }

    /**
     * Local-file callbacks do nothing here, and no upload is ever reported in progress.
     */
    override fun onMediaItemRemoved(file: File?) {
    }

    override fun onMediaItemSelected(position: Int, localFile: LocalFile?) {
    }

    override fun onMediaItemRemoved(localFile: LocalFile?) {
    }

    override fun isMediaItemUploading(localFile: LocalFile?): Boolean {
        return false
    }

    open fun updateReply(updatedReply: Reply?) {
        super.updateById(updatedReply)
    }

    fun updateReply(replyId: Long, numberReactions: Int, isUserReacted: Boolean) {
        // The loop has no break, so every reply with a matching id is updated; getBodyPosition
        // turns list index i into the adapter position that notifyItemChanged needs.
        for (i in 0 until listSize) {
            val reply = list[i]
            if (reply.id == replyId) {
                reply.numReactions = numberReactions
                reply.isUserReacted = isUserReacted
                notifyItemChanged(getBodyPosition(i))
            }
        }
    }

    fun updateViewPrevious() {
        // Rebinds only the view-previous row so it picks up the current loading and all-loaded
        // state.
        notifyItemChanged(getHeaderPositionByType(TYPE_VIEW_PREVIOUS))
    }

    protected fun getMainItemPosition(): Int {
        return getHeaderPositionByType(TYPE_MAIN_ITEM)
    }

    protected fun isLastItem(position: Int): Boolean {
        // itemCount includes the header rows, so only the final adapter row qualifies: with
        // itemCount 5, that is position 4.
        return itemCount - 1 == position
    }

    protected fun canCurrentUserEdit(reply: Reply?): Boolean {
        // A null reply is never editable; otherwise being the creator or holding the delete flag
        // is enough.
        return reply != null &&
                (Session.currentUserId == reply.creator?.id
                || mDeletable)
    }

    fun setIsAllDataLoaded(isAllDataLoaded: Boolean) {
        // This only stores the flag; call updateViewPrevious or another notify for the row to
        // change on screen.
        mIsAllDataLoaded = isAllDataLoaded
    }

    /**
     * Show view more reply if next reply data set is not loaded.
     */
    protected open fun shouldShowViewMoreItem(): Boolean {
        return !mIsAllDataLoaded
    }

    /**
     * Set replies for reply operation are editable and destroyable. This method must be invoke before [onBindItemViewHolder] is invoked.
     *
     * @param editable    that current user have edit permission for this data set
     * @param destroyable that current user have delete permission for this data set
     */
    fun setReplyOprPermissions(editable: Boolean, destroyable: Boolean) {
        mEditable = editable
        mDeletable = destroyable
    }

    companion object {

        /**
         * Header types sit in the 1000s and the reply type in the 2000s, so the three never
         * collide.
         */
        const val TYPE_MAIN_ITEM = 1001
        const val TYPE_VIEW_PREVIOUS = 1002
        const val TYPE_REPLY = 2004
    }
}
