/*
 * Fills the app-or-game detail header from one DiscoverSingleResource by handing parts of it to
 * several smaller view holders. Each of them is created once over the same root view. setItem
 * pushes the thumbnail URL, description, source, type and category into them, in that order.
 */
package com.edmodo.app.page.discover2.detail.resource

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ListItemDiscoverAppAndGameDetailHeaderBinding
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener
import com.edmodo.library.ui.adapter.BaseViewHolder

class AppAndGameDetailHeaderViewHolder(
    override val binding: ListItemDiscoverAppAndGameDetailHeaderBinding,
    private val viewHolderListener: DiscoverResourceViewHolderListener
) : BaseViewHolder(binding) {

    private var thumbnailViewHolder: ResourceThumbnailViewHolder =
        ResourceThumbnailViewHolder(binding.root)
    private var descriptionViewHolder: ResourceDescriptionViewHolder =
        ResourceDescriptionViewHolder(binding.root)
    private var sourceViewHolder: ResourceSourceViewHolder =
        ResourceSourceViewHolder(binding.root)
    private var typeViewHolder: ResourceTypeViewHolder = ResourceTypeViewHolder(binding.root)
    private var categoryViewHolder: ResourceCategoryViewHolder =
        ResourceCategoryViewHolder(binding.root)

    fun setItem(resource: DiscoverSingleResource?) {
        // A null resource changes nothing, so a recycled row keeps whatever it showed before.
        if (resource == null) {
            return
        }
        thumbnailViewHolder.setItem(resource.thumbnailUrl)
        descriptionViewHolder.setItem(resource)
        sourceViewHolder.setItem(resource)
        // The content type is matched ignoring case, so "App" or "APP" both pick the app icon and
        // label. A type that is neither app nor game leaves the type view untouched.
        if ("app".equals(resource.contentType, ignoreCase = true)) {
            typeViewHolder.setItem(R.drawable.ic_svg_app, R.string.app)
        } else if ("game".equals(resource.contentType, ignoreCase = true)) {
            typeViewHolder.setItem(R.drawable.svg_ic_rocket_active, R.string.game)
        }
        categoryViewHolder.setItem(resource)
    }
}
