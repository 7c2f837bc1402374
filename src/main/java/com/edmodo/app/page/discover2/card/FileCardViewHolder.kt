/*
 * Binds a file card for a DiscoverSingleResource from its view binding, splitting the work among
 * three helpers that share the binding root: a cover thumbnail, a default thumbnail and a title
 * row. setItem picks which thumbnail helper gets the resource, sets the file-type icon from the
 * file category, then fills the title, and whole-card taps report onItemClick.
 */
package com.edmodo.app.page.discover2.card

import android.view.View

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.Discover2CardFileBinding
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.fileicon.FileIconUtil

class FileCardViewHolder(
    override val binding: Discover2CardFileBinding,
    private var listener: OnClickCardListener? = null
) : BaseViewHolder(binding), ISingleResourceCardViewHolder {


    /**
     * Only the title helper receives the listener, so the cover image gets no click handler from
     * its helper.
     */
    private val thumbnailViewHolder = CellThumbnailViewHolder(binding.root)
    private val defaultThumbnailViewHolder = CellDefaultThumbnailViewHolder(binding.root)
    private val titleViewHolder = CellTitleViewHolder(binding.root, listener)

    private var singleResource: DiscoverSingleResource? = null

    init {
        binding.root.setOnClickListener {
            singleResource?.let { listener?.onItemClick(it as IDiscoverCard) }
        }
    }

    override fun setItem(singleResource: DiscoverSingleResource?) {
        this.singleResource = singleResource
        singleResource ?: return

        // Exactly one helper gets the resource: for example, a null or empty thumbnailUrl hides
        // the real cover through setItem(null) and hands the resource to the default helper.
        if (singleResource.thumbnailUrl.isNullOrEmpty()) {
            thumbnailViewHolder.setItem(null)
            defaultThumbnailViewHolder.setItem(singleResource)
        } else {
            thumbnailViewHolder.setItem(singleResource)
            defaultThumbnailViewHolder.setItem(null)
        }

        val fileCategory = singleResource.fileCategory
        binding.ivFileTypeIcon.setImageResource(FileIconUtil.getIconDrawable(fileCategory))

        titleViewHolder.setItem(singleResource)
    }

    override fun setActionBtnVisible(isVisible: Boolean) {
        thumbnailViewHolder.setActionBtn(R.drawable.ic_svg_file_white, R.string.view_details)
    }

    override fun setMoreBtnVisible(isVisible: Boolean) {
        titleViewHolder.setMoreBtnVisible(isVisible)
    }

    override fun setCardBackground(drawableResId: Int) {
        itemView.setBackgroundResource(drawableResId)
    }
}
