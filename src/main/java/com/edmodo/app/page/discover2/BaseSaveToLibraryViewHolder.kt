/*
 * Shows a save-to-library button for one Discover item and saves that item when the button is
 * tapped. A subclass binds an Embed or DiscoverSingleResource through setItem, which stores it and
 * asks the subclass to draw its saved state. A tap picks the matching API call by the item's type
 * and shows a progress indicator while it runs. When the call succeeds, updateSaveState writes the
 * flag back onto the item, posts an event for saved single resources, and redraws the button.
 */
package com.edmodo.app.page.discover2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

abstract class BaseSaveToLibraryViewHolder(
    itemView: View,
    private val mViewHolderListener: SaveToLibraryViewHolderListener?) : RecyclerView.ViewHolder(itemView) {

    /**
     * Holds the item from the last non-null setItem call. It stays null until then; a tap in that
     * state saves nothing but still notifies the listener.
     */
    private var mAttachable: Attachable? = null

    protected var mPtbSave: ProgressTextButton? = null

    init {
        // The button must be looked up before setSaveListener attaches to it. If the layout has no
        // ptbSave view, the button stays null and no click handler is set.
        mPtbSave = itemView.findViewById(R.id.ptbSave)
        setSaveListener()
    }

    /**
     * set save listener
     */
    protected open fun setSaveListener() {
        mPtbSave?.setOnClickListener {
            onClickSaveBtn()
        }
    }

    protected fun onClickSaveBtn() {
        // Dispatches on the runtime type, and any other Attachable is not saved.
        when (mAttachable) {
            is Embed -> {
                saveToLibrary(mAttachable as Embed)
            }
            is DiscoverSingleResource -> {
                val singleResource = mAttachable as DiscoverSingleResource
                // For example, "quiz" saves createDetailPageLink(), while any other contentType
                // saves createContentLink().
                when (singleResource.contentType) {
                    "app", "file", "game", "quiz" -> {
                        saveToLibrary(singleResource.createDetailPageLink())
                    }
                    else -> {
                        saveToLibrary(singleResource.createContentLink())
                    }
                }
            }
        }

        // Runs as soon as the save is launched, not after it finishes, and it runs even when
        // mAttachable is null.
        mViewHolderListener?.onSaveClick(mAttachable)
    }

    /**
     * @param embed embedded resource
     */
    @Deprecated(message = "use {@link #setItem(DiscoverSingleResource singleResource)}")
    fun setItem(embed: Embed?){
        // A null item is ignored, so the previous item and the button state stay as they were.
        if (embed == null) {
            return
        }
        mAttachable = embed
        setSaveState(embed.isSavedToLibrary)
    }

    /**
     * @param singleResource single resource
     */
    fun setItem(singleResource: DiscoverSingleResource?) {
        if (singleResource == null) {
            return
        }
        mAttachable = singleResource
        setSaveState(singleResource.savedToLibrary)
    }

    /**
     * @param embed call api to save given embedded resource
     */
    private fun saveToLibrary(embed: Embed){
        mPtbSave?.showProgressIndicator(true)
        launchUI {
            try {
                withIO {
                    OneAPI.getService().createEmbedLibraryItem(embed)
                }
                // This is reached only if the API call returns without throwing; the finally block
                // hides the progress indicator either way.
                updateSaveState(true)
            } finally {
                mPtbSave?.showProgressIndicator(false)
            }
        }
    }

    /**
     * @param link call api to save given link resource
     */
    private fun saveToLibrary(link: Link) {
        mPtbSave?.showProgressIndicator(true)
        launchUI {
            try {
                withIO{
                    OneAPI.getService().createLinkLibraryItem(link)
                }
                updateSaveState(true)
            } finally {
                mPtbSave?.showProgressIndicator(false)
            }
        }
    }

    /**
     * @param isSaved modify saved state
     */
    internal fun updateSaveState(isSaved: Boolean) {
        // Writes the flag onto the model object so that rebinding the same item shows the saved
        // state.
        when (mAttachable) {
            is Embed -> {
                (mAttachable as Embed).isSavedToLibrary = isSaved
            }
            is DiscoverSingleResource -> {
                val singleResource = mAttachable as DiscoverSingleResource
                singleResource.savedToLibrary = isSaved

                // Posts the event only when the item becomes saved, and it carries the resource
                // id.
                if (isSaved) {
                    EventBusUtil.post(SubscribeEvent.ResourceSaved(singleResource.id))
                }
            }
        }
        setSaveState(isSaved)
    }

    /**
     * Subclasses draw the button for the given state; every setItem and updateSaveState call goes
     * through here.
     */
    protected abstract fun setSaveState(isSavedToLibrary: Boolean)

    interface SaveToLibraryViewHolderListener {
        /**
         * @param attachable can be Embed or DiscoverSingleResource
         */
        fun onSaveClick(attachable: Attachable?)
    }
}
