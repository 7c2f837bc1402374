/*
 * Common binding calls for collection card holders such as CollectionCardViewHolder and
 * CollectionStreamCardViewHolder.
 */
package com.edmodo.app.page.discover2.card

import com.edmodo.app.model.datastructure.discover.DiscoverCollection

interface ICollectionCardViewHolder {

    fun setItem(collection: DiscoverCollection?)
    fun setActionBtnVisible(isVisible: Boolean)
}
