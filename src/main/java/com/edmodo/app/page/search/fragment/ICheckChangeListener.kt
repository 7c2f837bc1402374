/*
 * Callback contract for folding a filter facet or changing its checked state.
 */
package com.edmodo.app.page.search.fragment

import com.edmodo.app.model.datastructure.search.SearchFilter

interface ICheckChangeListener {
    fun onFoldChange(facets: SearchFilter.Facets?)

    fun onCheckChange(facets: SearchFilter.Facets?, isChecked: Boolean)
}
