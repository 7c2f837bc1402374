/*
 * Runs a paged institution search inside a single-select list. Each page is requested by
 * institution type, optional search text and page number. Changing queryText, directly or through
 * resetType, reloads from the start via refreshData. Taps go to the hosting activity through the
 * adapter's listener.
 */
package com.edmodo.app.page.group.enterprise

import android.os.Parcelable
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.app.model.datastructure.groups.InstitutionGroupSimple
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.kotlin.withIO

/**
 * Searches the institutions of one type ("school", "district", ...) that a group may be listed
 * in; the text searched for is [queryText], and a row tapped goes to the hosting activity.
 */
class GroupEnterpriseSearchFragment :
    BasePagedFragment<Parcelable, InstitutionGroupSimple, GroupEnterpriseSearchAdapter>() {

    /**
     * Null until resetType runs; while null, the type given to newInstance is used.
     */
    private var institutionType: String? = null

    /** The text searched for; setting it searches again. */
    var queryText: String = ""
        set(value) {
            // Every assignment refreshes, even one that sets the same text again.
            field = value
            refreshData()
        }

    override fun getLayoutId() = R.layout.single_select_item_fragment

    /**
     * An activity that does not implement the listener gives a null listener.
     */
    override fun createAdapter() =
        GroupEnterpriseSearchAdapter(activity as? GroupEnterpriseSearchAdapter.GroupEnterpriseSearchItemClickListener)

    override suspend fun getPageResult(page: Int) = withIO {
        OneAPI.service.getInstitutionPage(
            institutionType ?: arguments?.getString(KEY_INSTITUTION_TYPE),
            queryText.takeIf { it.isNotBlank() },
            page
        )
    }

    /** Searches institutions of another [type], from no text. */
    fun resetType(type: String?) {
        institutionType = type
        // The type is set first because this assignment triggers the refresh, which must already
        // see the new type.
        queryText = ""
    }

    companion object {
        private const val KEY_INSTITUTION_TYPE = "institution_type"

        @JvmStatic
        fun newInstance(type: String?) = GroupEnterpriseSearchFragment().applyArguments {
            putString(KEY_INSTITUTION_TYPE, type)
        }
    }
}
