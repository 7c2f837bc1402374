/*
 * Combines a save-to-library button and a share button on one card view. Both are separate helper
 * holders built on the same itemView. One constructor takes the two listeners directly. The other
 * adapts a single DiscoverResourceViewHolderListener into both, forwarding each click only when
 * that listener is non-null. setItem passes the bound resource to both helpers, so saving and
 * sharing act on the same item.
 */
package com.edmodo.app.page.discover

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.discover2.BaseSaveToLibraryViewHolder
import com.edmodo.app.util.VideoUtil

/**
 * a save button to save resources to teacher's library and a share button
 */
@Deprecated(message = "If Discover v2 is available, this can be deleted")
class BottomSaveAndShareViewHolder : RecyclerView.ViewHolder {

    /**
     * Both helpers look up their buttons inside this holder's own itemView, so the layout must
     * contain the views they expect.
     */
    private val mSaveToLibraryViewHolder: BaseSaveToLibraryViewHolder
    private val mShareViewHolder: BaseShareViewHolder

    /**
     * The share listener may be null; a share click then calls nothing.
     */
    constructor(itemView: View,
                saveToLibraryViewHolderListener: BaseSaveToLibraryViewHolder.SaveToLibraryViewHolderListener,
                shareViewHolderListener: BaseShareViewHolder.ShareViewHolderListener?
    ) : super(itemView) {
        // save button
        mSaveToLibraryViewHolder = SaveToLibraryViewHolder(itemView, saveToLibraryViewHolderListener)

        //share button
        mShareViewHolder = BaseShareViewHolder(itemView, shareViewHolderListener)
    }

    /**
     * The listener is captured and checked at click time, so a null listener makes both buttons do
     * nothing.
     */
    constructor(itemView: View, listener: DiscoverResourceViewHolderListener?) : super(itemView) {
        // save button
        mSaveToLibraryViewHolder = SaveToLibraryViewHolder(itemView,
                object : BaseSaveToLibraryViewHolder.SaveToLibraryViewHolderListener {
                    override fun onSaveClick(attachable: Attachable?) {
                        if (listener != null) {
                            listener.onSaveClick(attachable)
                        }
                    }
                })

        //share button
        mShareViewHolder = BaseShareViewHolder(itemView, object : BaseShareViewHolder.ShareViewHolderListener {
            override fun onShareClick(attachable: Attachable?) {
                if (listener != null) {
                    listener.onShareClick(attachable)
                }
            }
        })
    }

    @Deprecated("use {@link #setItem(DiscoverSingleResource singleResource)}")
    fun setItem(message: Message) {
        // Save receives only the first embed of the message, at index 0, while share receives the
        // whole message.
        mSaveToLibraryViewHolder.setItem(VideoUtil.getEmbed(message, 0))
        mShareViewHolder.setItem(message)
    }

    fun setItem(singleResource: DiscoverSingleResource) {
        mSaveToLibraryViewHolder.setItem(singleResource)
        mShareViewHolder.setItem(singleResource)
    }

    // save button that turns green once saved
    private class SaveToLibraryViewHolder(itemView: View,
                                          listener: BaseSaveToLibraryViewHolder.SaveToLibraryViewHolderListener
    ) : BaseSaveToLibraryViewHolder(itemView, listener) {

        /**
         * A saved item shows the green "saved" look with the button disabled, which blocks a
         * second save. The unsaved look restores the blue style and enables the button. Each call
         * is a no-op if mPtbSave is null.
         */
        override fun setSaveState(isSavedToLibrary: Boolean) {
            if (isSavedToLibrary) {
                mPtbSave?.setText(R.string.saved)

                mPtbSave?.setTextColor(ContextCompat.getColorStateList(itemView.context, R.color.green5))
                mPtbSave?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_svg_library_green, 0, 0, 0)
                mPtbSave?.setBackground(null)
                mPtbSave?.setEnabled(false)
            } else {
                mPtbSave?.setText(R.string.save)

                mPtbSave?.setTextColor(ContextCompat.getColorStateList(itemView.context, R.color.core_blue_dark))
                mPtbSave?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_svg_library_blue, 0, 0, 0)
                mPtbSave?.setBackgroundResource(R.drawable.btn_bg_full_rounded_gray)
                mPtbSave?.setEnabled(true)
            }
        }
    }
}
