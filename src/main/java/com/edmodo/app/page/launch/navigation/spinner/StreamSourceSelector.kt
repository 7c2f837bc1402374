package com.edmodo.app.page.launch.navigation.spinner

import com.edmodo.app.model.datastructure.ParentStreamSource

/**
 * A screen that knows which of a parent's children or classes is chosen; the timeline pages it
 * hosts show that one's items.
 */
interface StreamSourceSelector {

    /** Null when nothing is chosen, which shows everything. */
    fun getSelectedStreamSource(): ParentStreamSource?
}
