/*
 * Fills the file detail header from one DiscoverSingleResource through several smaller view
 * holders that share the row's root view. It adds a strip of preview thumbnails, and tapping a
 * preview swaps the large thumbnail to that preview's URL. The main thumbnail holder is therefore
 * state shared by the strip and setItem. The type label is built from the resource's file
 * category.
 */
package com.edmodo.app.page.discover2.detail.resource

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ListItemDiscoverFileDetailHeaderBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener
import com.edmodo.library.ui.adapter.BaseViewHolder

class FileDetailHeaderViewHolder(
    override val binding: ListItemDiscoverFileDetailHeaderBinding,
    viewHolderListener: DiscoverResourceViewHolderListener
) : BaseViewHolder(binding) {

    private var thumbnailViewHolder: ResourceThumbnailViewHolder =
        ResourceThumbnailViewHolder(binding.root)
    private var previewThumbnailListViewHolder: ResourcePreviewThumbnailListViewHolder =
        ResourcePreviewThumbnailListViewHolder(
            itemView,
            object : ResourcePreviewThumbnailListViewHolder.PreviewThumbnailListener {
                // A preview without a URL is ignored, and the current large thumbnail stays.
                override fun onThumbnailClick(thumbnail: DiscoverSingleResource.ImageUrl) {
                    thumbnail.url?.let { thumbnailViewHolder.setItem(it) }
                }
            }
        )
    private var descriptionViewHolder: ResourceDescriptionViewHolder =
        ResourceDescriptionViewHolder(binding.root)
    private var sourceViewHolder: ResourceSourceViewHolder =
        ResourceSourceViewHolder(binding.root)
    private var typeViewHolder: ResourceTypeViewHolder = ResourceTypeViewHolder(binding.root)
    private var categoryViewHolder: ResourceCategoryViewHolder =
        ResourceCategoryViewHolder(binding.root)

    fun setItem(resource: DiscoverSingleResource?) {
        if (resource == null) {
            return
        }
        // Each bind resets the large thumbnail to the resource's own thumbnail, replacing any
        // preview chosen by an earlier tap.
        thumbnailViewHolder.setItem(resource.thumbnailUrl)
        previewThumbnailListViewHolder.setItem(resource.imageUrls)
        descriptionViewHolder.setItem(resource)
        sourceViewHolder.setItem(resource)
        typeViewHolder.setItem(R.drawable.ic_svg_file, getFileType(resource))
        categoryViewHolder.setItem(resource)
    }

    /**
     * An exact, case-sensitive "file" category gives just the localized file label. Any other
     * value gets a dot prefix, so "pdf" yields ".pdf " followed by that label.
     */
    private fun getFileType(resource: DiscoverSingleResource): String {
        val fileCategory = resource.fileCategory
        return if ("file" == fileCategory) {
            Edmodo.getStringById(R.string.file)
        } else {
            ".$fileCategory " + Edmodo.getStringById(R.string.file)
        }
    }
}
