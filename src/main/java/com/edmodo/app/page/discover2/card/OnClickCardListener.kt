/*
 * Receives card taps from the view holders: card-level events carry an IDiscoverCard, thumbnail
 * and type-icon events carry a DiscoverSingleResource, and onTitleClick does nothing by default.
 */
package com.edmodo.app.page.discover2.card

import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard

interface OnClickCardListener {
    fun onItemClick(discoverCard: IDiscoverCard)
    fun onMoreClick(discoverCard: IDiscoverCard)
    fun onTitleClick(discoverCard: IDiscoverCard) {}
    fun onThumbnailClick(singleResource: DiscoverSingleResource)
    fun onTypeIconClick(singleResource: DiscoverSingleResource)
}
