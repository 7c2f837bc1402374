/*
 * Lists classes, groups and their small groups as recipients the user can select, and keeps the
 * chosen ones as the host activity's result. refreshData starts three membership requests at once,
 * all filtered by mFilter. processGroupMemberships then flattens the responses into row wrappers,
 * which setAdapterData hands to the adapter. Selection changes come from EventBus events, received
 * only between onStart and onStop, and from the people-picker result; each handled change rewrites
 * the result intent under "recipients". State comes either from the arguments built by newInstance
 * or from the saved bundle, so memberships and rows survive recreation without a reload.
 */
package com.edmodo.app.page.stream.recipients

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.setResult
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.stream.recipients.adapters.AllRecipientsListAdapter
import com.edmodo.app.page.stream.recipients.interfaces.RecipientsSelectedListener
import com.edmodo.app.page.stream.recipients.models.RecipientsListWrapper
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.datastructure.equalsByTypeAndId
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchUI
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A fragment showing all the recipients for user to select.
 */
class AllRecipientsListFragment : BaseFragment(), RecipientsSelectedListener {

    /**
     * When true, a group click replaces the whole selection with that group and closes the screen
     * instead of toggling it.
     */
    private var mIsSingleSelect = false
    /**
     * Passed as groupName to all three membership requests in refreshData.
     */
    internal var mFilter: String? = null

    /**
     * The fragment passes itself as the adapter's RecipientsSelectedListener.
     */
    private val mAdapter = AllRecipientsListAdapter(this)
    /**
     * Current selection, matched by type and id rather than by object identity; onActivityResult
     * replaces it as a whole.
     */
    private var mSelectedRecipients = mutableListOf<BaseRecipient>()
    /**
     * Filled by the student-type main-group request; the next line's list comes from the
     * teacher-type main-group request.
     */
    internal var mClassMemberships = mutableListOf<GroupMembership>()
    internal var mGroupMemberships = mutableListOf<GroupMembership>()
    /**
     * addSmallGroups removes entries from this list as it places them, so afterwards it holds only
     * small groups whose parent was not listed.
     */
    internal var mSmallGroupMemberships = mutableListOf<GroupMembership>()
    /**
     * Flattened rows shown by the adapter; an empty list is what makes onViewCreated fetch from
     * the network.
     */
    private var mRecipientsListWrappers = mutableListOf<RecipientsListWrapper>()

    override fun getLayoutId(): Int = R.layout.fragment_all_recipients_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(EdmodoDividerItemDecoration(context, LinearLayoutManager.VERTICAL))
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter

        // Rows restored in onCreate are shown directly with no new request.
        if (mRecipientsListWrappers.isEmpty()) {
            refreshData()
        } else {
            // The loading view is replaced at once, because setAdapterData ends with
            // showNormalView.
            showLoadingView()
            setAdapterData()
        }
    }

    override fun onStart() {
        super.onStart()

        // Registration is paired with the unregister in onStop, so click events are only handled
        // while the fragment is started.
        EventBusUtil.register(this)
    }

    override fun onResume() {
        super.onResume()
        setTitle()
    }

    override fun onStop() {
        EventBusUtil.unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        // Cancelling here keeps a pending request from updating views after the fragment is
        // destroyed.
        cancelRequests()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // RECIPIENTS_PICK_PEOPLE is the request code used by onShowStudentRecipients. Other codes go
        // to the superclass.
        if (requestCode == Code.RECIPIENTS_PICK_PEOPLE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The picker returns the full selection, so it replaces the old list; a missing
                // extra clears the selection.
                mSelectedRecipients = data.getParcelableArrayListExtra<BaseRecipient>("recipients") ?: mutableListOf()
                mAdapter.notifyDataSetChanged()
                setActivityResult()
                setTitle()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun isRecipientSelected(recipient: BaseRecipient?): Boolean {
        return mSelectedRecipients.any { recipient equalsByTypeAndId it }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecipientClicked(event: SubscribeEvent.GroupRecipientClicked) {
        val recipient = event.group

        // In single-select mode a click replaces the selection with just this group and closes the
        // screen. The one-item result is stored before the screen closes.
        if (mIsSingleSelect) {
            // Clearing first keeps the single-select result to exactly one item.
            mSelectedRecipients.clear()
            mSelectedRecipients.add(recipient)
            setActivityResult()
            finish()
        } else if (isRecipientSelected(recipient)) {
            removeSelectedRecipient(recipient)
            mAdapter.notifyDataSetChanged()
        } else {
            mSelectedRecipients.add(recipient)
            mAdapter.notifyDataSetChanged()
        }
        setActivityResult()
    }

    private fun removeSelectedRecipient(group: Group?) {
        group?.let {
            // Every entry with the same type and id is removed, so duplicates go as well.
            mSelectedRecipients.removeAll { it equalsByTypeAndId group }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowStudentRecipients(event: SubscribeEvent.ShowStudentRecipients?) {
        // The current selection is passed to the picker, and its reply comes back through
        // onActivityResult under RECIPIENTS_PICK_PEOPLE.
        ActivityUtil.startActivityForResult(this,
                SelectRecipientsActivity.createIntent(ShareType.PEOPLE_STUDENTS, mSelectedRecipients, false, false),
                Code.RECIPIENTS_PICK_PEOPLE)
    }

    override fun getTitle(): CharSequence? = getString(R.string.select_recipient)

    private var mCurrentRequestJob: Job? = null

    /**
     * A job that has already finished is not cancelled, and its reference is left as it is.
     */
    private fun cancelRequests() {
        if (mCurrentRequestJob?.isActive == true) {
            mCurrentRequestJob?.cancel()
            mCurrentRequestJob = null
        }
    }

    public override fun refreshData() {
        // Order matters: any earlier request is cancelled, and the rows are cleared because
        // processGroupMemberships only appends.
        showLoadingView()
        cancelRequests()
        mRecipientsListWrappers.clear()

        // The job is stored so that cancelRequests, in onDestroy or the next refresh, can stop it.
        mCurrentRequestJob = launchUI {
            try {
                // Perform these network requests on IO threads first, then process their result next on the UI thread

                // Async load classes, groups, and small groups
                val classMembershipsDef = asyncIO {
                    // Only one page of up to 1000 memberships is requested; no further pages are
                    // fetched.
                    OneAPI.service.getGroupMemberships(
                            apiVersion = 1,
                            groupName = mFilter,
                            userType = "student",
                            type = "main",
                            status = "active",
                            sortField = "name",
                            pageSize = 1000)
                }
                val groupMembershipsDef = asyncIO {
                    OneAPI.service.getGroupMemberships(
                            apiVersion = 1,
                            groupName = mFilter,
                            userType = "teacher",
                            type = "main",
                            status = "active",
                            sortField = "name",
                            pageSize = 1000)
                }
                val smallGroupMembershipsDef = asyncIO {
                    OneAPI.service.getGroupMemberships(
                            apiVersion = 1,
                            groupName = mFilter,
                            type = "small",
                            status = "active",
                            sortField = "name",
                            pageSize = 1000)
                }
                // Process results from above requests
                val classResult: PageResult<GroupMembership>? = classMembershipsDef.await()
                // All three requests are already running, so these awaits wait for the slowest
                // one. A NetworkError from any of them skips all processing and goes to the catch
                // block.
                val groupResult: PageResult<GroupMembership>? = groupMembershipsDef.await()
                val smallGroupResult: PageResult<GroupMembership>? = smallGroupMembershipsDef.await()

                mClassMemberships.apply {
                    clear()
                    // A null result or null data gives an empty list, and null entries are
                    // dropped.
                    addAll(classResult?.data?.filterNotNull() ?: listOf())
                }
                mGroupMemberships.apply {
                    clear()
                    addAll(groupResult?.data?.filterNotNull() ?: listOf())
                }
                mSmallGroupMemberships.apply {
                    clear()
                    addAll(smallGroupResult?.data?.filterNotNull() ?: listOf())
                }

                // Runs on the UI thread after all three lists are replaced, since it reads all
                // three.
                processGroupMemberships()
            } catch (e: NetworkError) {
                LogUtil.e(e)
                showErrorView(e)
            } finally {
                // Runs on success, on NetworkError and on cancellation, so the refresh indicator
                // is always cleared.
                setRefreshing(false)
            }
        }
    }

    /**
     * Appends rows without clearing, so callers must clear mRecipientsListWrappers first. Example:
     * two classes, the first with one small group, and no teacher groups give STUDENTS_BUTTON, the
     * classes header, class A, its small group, then class B. A section header is only added when
     * its list is non-empty.
     */
    internal fun processGroupMemberships() {
        mRecipientsListWrappers.add(RecipientsListWrapper(RecipientsListWrapper.Type.STUDENTS_BUTTON))

        // Add class section
        if (mClassMemberships.size > 0) {
            mRecipientsListWrappers.add(RecipientsListWrapper(RecipientsListWrapper.Type.SECTION_HEADER,
                    getString(R.string.your_classes)))
            // Add classes
            for (membership in mClassMemberships) {
                mRecipientsListWrappers.add(RecipientsListWrapper(RecipientsListWrapper.Type.MAIN_GROUP, membership))
                // Add small groups of this class
                val mainGroup = membership.group
                // Small groups are only searched for when the group reports a positive
                // numSmallGroups.
                if (mainGroup != null && mainGroup.numSmallGroups > 0) {
                    addSmallGroups(mainGroup.id)
                }
            }
        }

        // Add group section
        if (mGroupMemberships.size > 0) {
            mRecipientsListWrappers.add(RecipientsListWrapper(RecipientsListWrapper.Type.SECTION_HEADER,
                    getString(R.string.your_groups)))
            for (membership in mGroupMemberships) {
                mRecipientsListWrappers.add(RecipientsListWrapper(RecipientsListWrapper.Type.MAIN_GROUP, membership))
                val mainGroup = membership.group
                if (mainGroup != null && mainGroup.numSmallGroups > 0) {
                    addSmallGroups(mainGroup.id)
                }
            }
        }

        setAdapterData()
    }

    /**
     * Each matching small group is placed right after its parent and removed from
     * mSmallGroupMemberships, so it appears at most once even if the parent is listed twice. Small
     * groups whose parent is not listed are never shown.
     */
    private fun addSmallGroups(parentGroupId: Long) {
        val iterator = mSmallGroupMemberships.iterator()
        while (iterator.hasNext()) {
            val membership = iterator.next()
            val group = membership.group
            if (group?.parentGroupId == parentGroupId) {
                mRecipientsListWrappers.add(RecipientsListWrapper(RecipientsListWrapper.Type.SMALL_GROUP, membership))
                iterator.remove()
            }
        }
    }

    private fun setAdapterData() {
        // The cast hands the fragment's own list object to the adapter's setter, and the loading
        // or error view is replaced by the list.
        mAdapter.list = mRecipientsListWrappers as MutableList<RecipientsListWrapper?>
        showNormalView()
    }

    private fun setActivityResult() {
        val intent = Intent().apply {
            // Copied into an ArrayList for the extra; "recipients" is the same key that
            // onActivityResult reads and that newInstance and onSaveInstanceState write.
            putParcelableArrayListExtra("recipients", ArrayList(mSelectedRecipients))
        }
        setResult(Activity.RESULT_OK, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes priority over arguments; if both are null, every field keeps its
        // default.
        val bundle = savedInstanceState ?: arguments ?: return
        mSelectedRecipients = bundle.getParcelableArrayList<BaseRecipient>("recipients") ?: mutableListOf()
        mIsSingleSelect = bundle.getBoolean("single_select")
        mFilter = bundle.getString("filter")
        mClassMemberships = bundle.getParcelableArrayList("class") ?: mutableListOf()
        mGroupMemberships = bundle.getParcelableArrayList("group") ?: mutableListOf()
        mSmallGroupMemberships = bundle.getParcelableArrayList("small_groups") ?: mutableListOf()
        // A non-empty restored row list is what lets onViewCreated skip refreshData.
        mRecipientsListWrappers = bundle.getParcelableArrayList(KEY_RECIPIENTS_LIST_WRAPPERS) ?: mutableListOf()
    }

    /**
     * Keys must match those read in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.apply {
            putParcelableArrayList("recipients", ArrayList(mSelectedRecipients))
            putBoolean("single_select", mIsSingleSelect)
            putString("filter", mFilter)
            putParcelableArrayList("class", ArrayList(mClassMemberships))
            putParcelableArrayList("group", ArrayList(mGroupMemberships))
            putParcelableArrayList("small_groups", ArrayList(mSmallGroupMemberships))
            putParcelableArrayList(KEY_RECIPIENTS_LIST_WRAPPERS, ArrayList(mRecipientsListWrappers))
        }

        super.onSaveInstanceState(outState)
    }

    companion object {
        // Instance custom state key
        private const val KEY_RECIPIENTS_LIST_WRAPPERS = "recipients_list_wrappers"

        /**
         * Only the selection, mode and filter are written, so a new fragment starts with no rows
         * and loads on its first view.
         */
        @JvmStatic
        fun newInstance(recipients: List<BaseRecipient>, isSingleSelect: Boolean, filter: String?) =
                AllRecipientsListFragment().applyArguments {
                    putParcelableArrayList("recipients", ArrayList(recipients))
                    putBoolean("single_select", isSingleSelect)
                    putString("filter", filter)
                }
    }
}
