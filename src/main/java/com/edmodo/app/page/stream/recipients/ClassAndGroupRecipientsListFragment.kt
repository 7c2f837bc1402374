/*
 * Pages through the classes and groups the user belongs to as message recipients, first through
 * the user's student memberships and then into teacher memberships, with each main group followed
 * directly by its sub groups. getCachedPageResult and getPageResult share getClassOrGroupPage,
 * which joins the two queries into one page sequence using classPageCount. Only the network path
 * writes that count, so cached loads use whatever the last network load stored. getGroupPage
 * fetches one page of main memberships and starts a parallel sub-group request for each group that
 * has any, and toClass turns each membership into a Group carrying its color and role. In select
 * mode, the roles of the chosen groups set the adapter's select mode and whether the activity
 * allows multiple selection.
 */
package com.edmodo.app.page.stream.recipients

import android.os.Bundle
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.group.permission.GroupUserPermissionManager
import com.edmodo.app.page.stream.recipients.adapters.RecipientsListAdapter
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO
import kotlinx.coroutines.Deferred

/**
 * Lists the classes and groups the user is a member of, with their sub groups.
 */
class ClassAndGroupRecipientsListFragment : BaseRecipientsListFragment() {

    // Restricts the selectable items depending on the role in the selected class or group.
    private var mOpenGroupClassSelectMode = false

    // Page count of the first (student) query, -1 while unknown.
    private var classPageCount = -1

    override fun getTitle(): String {
        return getString(R.string.send_to)
    }

    override fun getNoDataString(): String {
        return getString(R.string.no_classes)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (savedInstanceState ?: arguments)?.apply {
            // Saved state is preferred over the arguments, and both use the key that newInstance
            // writes; a missing key leaves the mode false.
            mOpenGroupClassSelectMode = getBoolean("open_class_group_filter_mode")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("open_class_group_filter_mode", mOpenGroupClassSelectMode)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The autocomplete container is hidden here if the layout has one.
        this.view!!.findViewById<View>(R.id.containerRecipientsAutoComplete)?.visibility =
            View.GONE
        // Reapplies the adapter's select mode from recipients that were already selected when the
        // view is rebuilt.
        restoreSelectedMode()
    }

    private fun restoreSelectedMode() {
        if (!selectedRecipients.isNullOrEmpty() && mOpenGroupClassSelectMode) {
            // Every selected group is checked and each match overwrites the mode, so the last
            // owner/co-teacher or teacher group in the list decides; groups with any other role
            // leave the mode unchanged.
            selectedRecipients.forEach {
                if (it is Group) {
                    val groupUserRole = it.groupUserRole
                    if (GroupUserPermissionManager.isOwner(groupUserRole)
                        || GroupUserPermissionManager.isCoTeacher(groupUserRole)
                    ) {
                        adapter.selectMode = RecipientsListAdapter.MODE_OWNER_COTEACHER
                    } else if (GroupUserPermissionManager.isTeacher(groupUserRole)) {
                        adapter.selectMode = RecipientsListAdapter.MODE_REGULAR_TEACHER
                    }
                }
            }
        }
    }

    override fun createAdapter(): RecipientsListAdapter {
        return RecipientsListAdapter(this, isSingleSelect)
    }

    override suspend fun getCachedPageResult(page: Int): PageResult<BaseRecipient>? {
        return getClassOrGroupPage(OneAPI.cache, page, false)
    }

    override suspend fun getPageResult(page: Int): PageResult<BaseRecipient>? {
        return getClassOrGroupPage(OneAPI.service, page, true)
    }

    private suspend fun getClassOrGroupPage(
        services: OneAPI.AllServices, page: Int, saveClassCount: Boolean
    ): PageResult<BaseRecipient>? {
        // Don't request new class data if already loaded all class pages.
        val needLoadClass = !(page != 1 && classPageCount != -1 && page > classPageCount)

        // Request the current page; for page 1 also request the 1st teacher page in parallel.
        val dataDef = asyncIO {
            if (needLoadClass) {
                getGroupPage(services, page, "student")
            } else {
                getGroupPage(services, page - classPageCount, "teacher")
            }
        }
        // Teacher page 1 is fetched alongside page 1 so it can be appended at once if the student
        // query fits in one page; otherwise its result is never awaited.
        val firstClassDataDef =
            if (page == 1) asyncIO { getGroupPage(services, 1, "teacher") } else null

        val data = dataDef.await()
        if (data == null) {
            return null
        }

        // For page > 1, offset pageCount by the class pages already counted.
        if (page != 1) {
            // For example, student data reporting pageCount 2 with classPageCount 3 is returned as
            // pageCount 5.
            return data.copy(pageCount = data.pageCount + classPageCount)
        }

        // More pages remain: report an unbounded page count.
        if (!data.isAllPageLoaded(page)) {
            // Only network results record the count; cached loads read it but never change it.
            if (saveClassCount) {
                classPageCount = data.pageCount
            }

            return data.copy(pageCount = Int.MAX_VALUE)
        }

        // All pages of the first query are loaded: merge in the 1st teacher page.
        val firstClassData = firstClassDataDef?.await()

        if (saveClassCount) {
            // Zero means the student query ended on page 1, so page 2 onward maps directly to
            // teacher page 2, because teacher page 1 was merged here.
            classPageCount = 0
        }

        if (firstClassData == null) {
            return null
        }

        // Student entries come first, then teacher page 1; the paging fields of the teacher result
        // are kept.
        return firstClassData.copy(data = data.data.orEmpty() + firstClassData.data.orEmpty())
    }

    /**
     * Loads a page of main group memberships of [groupUserType] and inserts the sub groups
     * of each group right after their parent group.
     *
     * @groupUserType: teacher, student.
     */
    private suspend fun getGroupPage(
        services: OneAPI.AllServices,
        page: Int,
        groupUserType: String?
    ): PageResult<BaseRecipient>? {
        val first =
            services.getGroupMemberships(
                page,
                null,
                null,
                null,
                null,
                null,
                groupUserType,
                "main",
                null,
                null,
                null,
                null,
                PAGE_SIZE
            )
        // Without a data list, the result, or null, is passed back with only the mapping applied.
        val firstData = first?.data
            ?: return first?.mapNotNull(::toClass)
        val firstJobs = ArrayList<Deferred<PageResult<GroupMembership>?>>()
        firstData.forEach { membership ->
            val group = membership?.group
            // Null memberships and groups without small groups trigger no request.
            if (group != null && group.numSmallGroups > 0) {
                // Request all sub groups of this group
                firstJobs.add(asyncIO {
                    // A single page of up to 999 memberships is requested, filtered by this
                    // group's id.
                    services.getGroupMemberships(
                        1,
                        null,
                        null,
                        null,
                        group.id,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        999
                    )
                })
            }
        }

        val second = ArrayList<List<GroupMembership>>()
        firstJobs.forEach { job ->
            job.await()?.data?.let(second::add)
        }

        val allSubGroups = second.map {
            // Each list is keyed by the parent id of its first entry; an empty list or a missing
            // parent falls under 0L, and toMap keeps the last list for a repeated key.
            val key = it.getOrNull(0)?.group?.parentGroupId ?: 0L
            key to it
        }.toMap()

        val mergedData = ArrayList<GroupMembership>()
        // Each main membership, null ones included, is followed by its sub groups, so a parent
        // with id 7 and sub groups a and b gives 7, a, b.
        firstData.forEach {
            mergedData.add(it)
            val groupId = it?.group?.id
            if (groupId != null) {
                allSubGroups[groupId]?.let { subGroups ->
                    mergedData.addAll(subGroups)
                }
            }
        }
        // mapNotNull with toClass drops memberships that have no group.
        return first
            .copy(data = mergedData)
            .mapNotNull(::toClass)
    }

    private fun toClass(membership: GroupMembership): Group? {
        val group = membership.group
        // The group from the membership is changed in place and then returned, so the color and
        // role travel with it.
        group?.hexColor = membership.hexColor
        group?.groupUserRole =
            GroupUserPermissionManager.parseRole(membership.userTypeString, membership.typeString)
        return group
    }

    override fun notifyMultiRecipientsSelected(selectedRecipients: List<BaseRecipient>) {
        super.notifyMultiRecipientsSelected(selectedRecipients)
        if (mOpenGroupClassSelectMode) {
            if (selectedRecipients.isEmpty()) {
                //全解除時はselectModeを初期化する
                adapter.selectMode = RecipientsListAdapter.MODE_DEFAULT
            } else {
                // Once owner/co-teacher mode is set, later selection changes skip the role check
                // until the selection is emptied.
                if (adapter.selectMode != RecipientsListAdapter.MODE_OWNER_COTEACHER) {
                    selectedRecipients.forEach {
                        if (it is Group) {
                            val groupUserRole = it.groupUserRole
                            if (GroupUserPermissionManager.isOwner(groupUserRole)
                                || GroupUserPermissionManager.isCoTeacher(groupUserRole)
                            ) {
                                adapter.selectMode = RecipientsListAdapter.MODE_OWNER_COTEACHER
                                (activity as? SelectRecipientsActivity)?.setIsSingleSelect(false)
                                // Returning here skips the single-select reset below, so the first
                                // owner or co-teacher group found is enough.
                                return
                            }
                        }
                    }
                }
                // Back to single selection unless select mode 1 is active
                if (adapter.selectMode != RecipientsListAdapter.MODE_OWNER_COTEACHER) {
                    (activity as? SelectRecipientsActivity)?.setIsSingleSelect(true)
                }
            }
        }
    }

    override fun getRecipientType(): String? {
        // Both student and teacher group recipient types are reported as one comma-separated
        // string.
        return "student_group,teacher_group"
    }

    companion object {
        private const val PAGE_SIZE = 10

        @JvmStatic
        fun newInstance(
            recipients: List<BaseRecipient>?,
            isSingleSelect: Boolean,
            openClassGroupSelectMode: Boolean
        ): ClassAndGroupRecipientsListFragment =
            ClassAndGroupRecipientsListFragment().applyArguments {
                // A null recipient list is stored as null, not as an empty list.
                putParcelableArrayList(
                    BaseRecipientsListFragment.ARG_SELECTED_RECIPIENTS,
                    recipients?.let { ArrayList(it) }
                )
                putBoolean(BaseRecipientsListFragment.ARG_SINGLE_SELECT, isSingleSelect)
                // This is the same key that onCreate reads and onSaveInstanceState writes.
                putBoolean("open_class_group_filter_mode", openClassGroupSelectMode)
            }
    }
}
