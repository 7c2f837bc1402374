/*
 * A base class for paged institution group lists. The subclass supplies pages through
 * getGroupPageResult (and optionally a cache), and read the current query and institutionType when
 * doing so. The search box and the type spinner both go through search, which stores the two
 * filters and calls refreshData. Each page's groups can also feed new-post counts into the
 * adapter. Results from group detail, creation and archive screens come back in onActivityResult
 * and reload the list.
 */
package com.edmodo.app.page.group

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.widget.SearchView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.EnterpriseGroup
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.group.enterprise.EnterpriseGroupDetailActivity
import com.edmodo.app.page.group.view.EnterpriseGroupListAdapter
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.INSTITUTION_TYPE_DISTRICT
import com.edmodo.app.util.INSTITUTION_TYPE_ORG
import com.edmodo.app.util.INSTITUTION_TYPE_PRIVATE
import com.edmodo.app.util.INSTITUTION_TYPE_SCHOOL
import com.edmodo.app.util.event.SubscribeEvent
import com.github.clans.fab.FloatingActionMenu

/**
 * A searchable list of the groups of the user's institution, narrowed to one kind of group
 * (institution type) at a time; tapping a group opens it.
 */
abstract class BaseEnterpriseGroupListFragment :
        BasePagedFragment<Parcelable, EnterpriseGroup, EnterpriseGroupListAdapter>(),
        EnterpriseGroupListAdapter.EnterpriseGroupAdapterListener {

    /** The text searched for; null or empty lists every group. */
    protected var query: String? = null
        /**
         * Set only by search, so a change always comes with a refresh.
         */
        private set

    /** The institution type of the groups listed; null lists all of them. */
    protected var institutionType: String? = null
        /**
         * Set only by search, together with the query.
         */
        private set

    /**
     * The institution types offered, one hexadecimal digit each in the order of [FILTERS]: all,
     * private, school, district, organization.
     */
    protected open val filterMask: Int = 0x11111

    open fun shouldShowDescription() = false

    open fun shouldShowRoleInGroup() = false

    open fun shouldShowFloatingActionMenu() = false

    /** Whether the counts of new posts the groups carry are shown. */
    open fun shouldLoadNewPostsCount() = false

    protected open fun getCachedGroupPageResult(page: Int): PageResult<EnterpriseGroup>? = null

    protected abstract fun getGroupPageResult(page: Int): PageResult<EnterpriseGroup>

    /**
     * The layout must contain R.id.searchView and R.id.spinnerInstitutionType, which onViewCreated
     * looks up as non-null.
     */
    override fun getLayoutId() = R.layout.enterprise_group_list_fragment

    override fun createAdapter() = EnterpriseGroupListAdapter(this, shouldShowDescription(), shouldShowRoleInGroup())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(text: String): Boolean {
                search(text, institutionType)
                return true
            }

            override fun onQueryTextChange(text: String): Boolean {
                // Clearing the box lists everything again. Typing alone starts no search; only
                // submit does.
                if (text.isEmpty()) search(null, institutionType)
                return false
            }
        })
        // The entry at index i is kept when the hex digit at 4*i bits is non-zero, counting from
        // the lowest digit. For example, 0x00110 keeps only private and school.
        val filters = FILTERS.filterIndexed { index, _ -> (filterMask shr (4 * index)) and 0xF != 0 }
        view.findViewById<Spinner>(R.id.spinnerInstitutionType).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, filters.map { getString(it.second) })
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, item: View?, position: Int, id: Long) {
                    // A spinner reports its initial selection on layout. While position 0 is "all"
                    // (null) and institutionType is still null, this does not cause an extra
                    // reload.
                    if (filters[position].first != institutionType) search(query, filters[position].first)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
        // Looked up as nullable, so a layout without the menu is fine either way.
        val menu = view.findViewById<FloatingActionMenu>(R.id.floatingActionMenu)
        if (shouldShowFloatingActionMenu()) {
            menu?.visibility = View.VISIBLE
            initFloatingActionMenu(view)
        } else {
            menu?.visibility = View.GONE
        }
    }

    open fun initFloatingActionMenu(rootView: View) {}

    private fun search(query: String?, institutionType: String?) {
        // A blank query becomes null, so "   " lists every group, just as an empty one does.
        this.query = query?.takeIf { it.isNotBlank() }
        this.institutionType = institutionType
        refreshData()
    }

    override suspend fun getCachedPageResult(page: Int) = getCachedGroupPageResult(page)

    override suspend fun getPageResult(page: Int) = getGroupPageResult(page)

    override suspend fun onDataAvailable(data: List<EnterpriseGroup>, preData: List<EnterpriseGroup>, isCache: Boolean, page: Int) {
        if (shouldLoadNewPostsCount()) {
            // Built from every group loaded so far, keyed by the id as a string. Groups with a
            // null count are left out, and with duplicate ids the later entry wins.
            adapter.addNewPostsCount((preData + data).mapNotNull { group ->
                group.newPostsCount?.let { group.id.toString() to it }
            }.toMap())
        }
        super.onDataAvailable(data, preData, isCache, page)
    }

    override fun onGroupClick(group: EnterpriseGroup?) {
        // A null group opens nothing.
        group ?: return
        ActivityUtil.startActivityForResult(this, EnterpriseGroupDetailActivity.createIntent(group), Code.GROUP_DETAIL)
    }

    override fun onAllArchivedGroupsClick() {}

    override fun onEmptyCtaButtonClick() {}

    /**
     * Opens the group just created or joined and reloads the list; a group just created opens
     * with its join settings.
     */
    fun onCreateOrJoinClassSuccessfully(groupId: Long, mainType: String, isCreated: Boolean) {
        // Institution and private groups open their own detail page, which can show join settings;
        // other types go through dispatchGroupClassDetailIntent.
        val intent = if (mainType == "main_type_enterprise_group" || mainType == "main_type_private_group") {
            EnterpriseGroupDetailActivity.createIntent(groupId, isCreated)
        } else {
            dispatchGroupClassDetailIntent(context, mainType, groupId)
        }
        // Opened for GROUP_DETAIL, so returning from it reloads the list again.
        ActivityUtil.startActivityForResult(this, intent, Code.GROUP_DETAIL)
        refreshData()
        EventBusUtil.post(SubscribeEvent.ClassesChanged())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The base class sees the result first; the cases below then act on it.
        super.onActivityResult(requestCode, resultCode, data)
        // A creation result without extras still opens a group: id 0, typed as private.
        when {
            // A new group is opened with its join settings.
            requestCode == Code.GROUP_CREATE && resultCode == Activity.RESULT_OK -> onCreateOrJoinClassSuccessfully(data?.getLongExtra("group_id", 0L) ?: 0L,
                    data?.getStringExtra("group_main_type") ?: "main_type_private_group", true)
            // Back from a group or the archived ones, which may have changed, left or restored.
            requestCode == Code.GROUP_DETAIL || requestCode == Code.GROUP_VIEW_ARCHIVED -> refreshData()
        }
    }

    /** A student may only join groups, not create them. */
    protected fun shouldShowJoinGroupList() = Session.isStudent()

    companion object {
        // The null type means "all"; the order here defines which hex digit of filterMask each
        // entry uses.
        private val FILTERS = listOf(
                null to R.string.filter_type_all_results,
                INSTITUTION_TYPE_PRIVATE to R.string.enterprise_group_type_private,
                INSTITUTION_TYPE_SCHOOL to R.string.school,
                INSTITUTION_TYPE_DISTRICT to R.string.district,
                INSTITUTION_TYPE_ORG to R.string.org
        )
    }
}
