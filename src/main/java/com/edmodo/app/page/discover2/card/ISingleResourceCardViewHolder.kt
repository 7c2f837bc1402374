package com.edmodo.app.page.discover2.card

import androidx.annotation.DrawableRes

import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource

/**
 * An interface that defines actions on a card View Holder.
 * All methods need to be handled in a View Holder.
 * Anything NOT defined here should be defined in an implementation class.
 */
interface ISingleResourceCardViewHolder {

    /**
     * Passing null clears the stored item, so later clicks do nothing.
     */
    fun setItem(singleResource: DiscoverSingleResource?)
    /**
     * Some implementations ignore the flag and always show the button.
     */
    fun setActionBtnVisible(isVisible: Boolean)
    fun setMoreBtnVisible(isVisible: Boolean)
    fun setCardBackground(@DrawableRes drawableResId: Int)
}
