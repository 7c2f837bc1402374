/*
 * Has no arguments and no state; it only inflates the layout that UnknownTypeViewHolder uses for
 * list rows, so both show the same unknown-content view.
 */
package com.edmodo.app.page.common.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Stands in for the detail page of content the app can't show: it says the content is unknown.
 */
class UnknownDetailFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(UnknownTypeViewHolder.LAYOUT_ID, container, false)

    companion object {
        @JvmStatic
        fun newInstance(): UnknownDetailFragment = UnknownDetailFragment()
    }
}
