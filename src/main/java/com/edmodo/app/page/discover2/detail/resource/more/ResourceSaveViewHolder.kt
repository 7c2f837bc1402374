/*
 * Save-for-later row in the more-action sheet. The base holder handles the saving itself, and this
 * subclass makes the whole row the tap target and shows the saved state through the button text
 * and whether the row is enabled.
 */
package com.edmodo.app.page.discover2.detail.resource.more

import android.view.View
import android.view.ViewGroup

import com.edmodo.androidlibrary.R
import com.edmodo.app.page.discover2.BaseSaveToLibraryViewHolder
import com.edmodo.app.page.discover2.BaseSaveToLibraryViewHolder.SaveToLibraryViewHolderListener
import com.edmodo.app.util.ViewUtil

/**
 * ViewHolder to render save to library feature for resource more action layout.
 *
 */
class ResourceSaveViewHolder private constructor(itemView: View,
                                                 listener: SaveToLibraryViewHolderListener
) : BaseSaveToLibraryViewHolder(itemView, listener) {

    /**
     * The whole row, not just the button, triggers the base class save handling.
     */
    override fun setSaveListener() {
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onClickSaveBtn()
            }
        })
    }

    /**
     * Once the resource is saved, the row is disabled so further taps are ignored; if mPtbSave is
     * null only the enabled state changes.
     */
    override fun setSaveState(isSavedToLibrary: Boolean) {
        if (isSavedToLibrary) {
            mPtbSave?.setText(R.string.saved)
            itemView.isEnabled = false
        } else {
            mPtbSave?.setText(R.string.save_for_later)
            itemView.isEnabled = true
        }
    }

    companion object {
        fun create(parent: ViewGroup, listener: SaveToLibraryViewHolderListener): ResourceSaveViewHolder {
            return ResourceSaveViewHolder(ViewUtil.inflateView(R.layout.list_item_discover_resource_detail_save, parent), listener)
        }
    }
}
