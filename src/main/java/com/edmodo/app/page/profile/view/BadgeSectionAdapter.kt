/*
 * Fills the badge cells of the grid that MoreItemsGridAdapter lays out. For a given position it
 * inflates a profile_section_badge_grid_item cell and reads that Badge. It then sets an overlay
 * and a default drawable chosen by ownerType before loading the badge image. The base class
 * decides which positions reach this method and when the more-items cell takes a position's place.
 */
package com.edmodo.app.page.profile.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.oneapi.Badge
import com.edmodo.library.ui.util.ImageUtil

class BadgeSectionAdapter : MoreItemsGridAdapter<Badge>() {
    /**
     * Called only for positions the base class shows as badges, so position is always below the
     * loaded item count.
     */
    override fun populateItemGridCell(position: Int, parent: ViewGroup): View {
        val context = parent.context
        // A new cell is inflated on every call. attachToRoot is false because the grid adds the
        // returned view itself.
        val cell = LayoutInflater.from(context).inflate(
            R.layout.profile_section_badge_grid_item, parent, false
        )

        val badge = getItem(position)

        val badgeOverlayImageView = cell.findViewById<ImageView>(R.id.imageviewBadgeOverlay)
        val badgeImageView = cell.findViewById<ImageView>(R.id.imageviewBadge)

        val imageUrl = badge?.imageUrl
        val ownerType = badge?.ownerType
        // 0 and 2 share the system drawables and 1 uses the district ones, as in BadgeListAdapter.
        // Any other value, or null, sets neither image.
        when (ownerType) {
            0, 2 -> {
                badgeOverlayImageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.system_badge_overlay
                    )
                )
                ImageUtil.loadImage(
                    context,
                    imageUrl,
                    R.drawable.system_badge_default,
                    ImageView.ScaleType.FIT_CENTER,
                    badgeImageView
                )
            }
            1 -> {
                badgeOverlayImageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.district_badge_overlay
                    )
                )
                ImageUtil.loadImage(
                    context,
                    imageUrl,
                    R.drawable.district_badge_default,
                    ImageView.ScaleType.FIT_CENTER,
                    badgeImageView
                )
            }
        }

        return cell
    }
}
