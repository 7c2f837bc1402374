/*
 * Shows a paged list of authorized apps: the base paged fragment requests pages through
 * getPageResult and fills the adapter created here. Row taps go to the host activity, which
 * onAttach captures as the listener and passes to the adapter.
 */
package com.edmodo.app.page.stream.detail

import android.content.Context
import android.os.Parcelable

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.model.datastructure.AuthorizedApp
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration

class AuthorizedAppsFragment : BasePagedFragment<Parcelable, AuthorizedApp, AuthorizedAppsListAdapter>() {

    interface AuthorizedAppsFragmentListener {
        fun onAuthorizedAppClick(authorizedApp: AuthorizedApp?)
    }

    private var mCallback: AuthorizedAppsFragmentListener? = null

    override fun getNoDataString(): CharSequence? = getString(R.string.no_apps)

    override val itemDecoration: RecyclerView.ItemDecoration
        get() = EdmodoDividerItemDecoration(context, RecyclerView.VERTICAL)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // If the host does not implement the listener, the mismatch is logged instead of thrown
        // and mCallback stays null. The adapter built later then gets a null listener, and taps do
        // nothing.
        mCallback = if (context is AuthorizedAppsFragmentListener) {
            context
        } else {
            ExceptionLogUtil.log(ClassCastException("$context must implement AuthorizedAppsFragmentListener"))
            return
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.list_fragment_with_viewstates
    }

    override fun createAdapter(): AuthorizedAppsListAdapter {
        return AuthorizedAppsListAdapter(mCallback, this)
    }

    /**
     * The page number from the base class is passed unchanged to the API call.
     */
    override suspend fun getPageResult(page: Int) =
            OneAPI.service.getAuthorizedApps(page)
}
