/*
 * Contract a search fragment exposes to collaborators: switching between error, loading and normal
 * views, mapping page indexes to SearchPages and back, selecting pages, the org-only resource
 * toggle and the result presenter. Extending LifecycleOwner lets callers scope observation to the
 * fragment.
 */
package com.edmodo.app.page.search.fragment

import android.view.View

import androidx.lifecycle.LifecycleOwner

import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.page.search.data.SearchPages

interface IFragmentControl : LifecycleOwner {

    fun showErrorView(e: NetworkError?)

    fun onlyShowOrgResource(onlyShowOrgResource: Boolean)

    fun showFilter(view: View?)

    fun getPageByIndex(page: Int): SearchPages

    fun getPageIndex(page: SearchPages?): Int

    fun getCurrentPage(): Int

    fun selectPage(searchPages: SearchPages?)

    fun getDataPresenter(): SearchResultPresenter?

    fun showLoadingView()

    fun showNormalView()

    fun isOnlyShowOrgResource(): Boolean

    fun hasPage(page: SearchPages?): Boolean

    fun getFilterTitleRes(page: SearchPages?): Int
}
