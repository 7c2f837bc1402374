/*
 * A base screen for editing a group's settings, shown as a list in a RecyclerView whose adapter
 * each subclass supplies. When the view is created it reuses group metadata restored from
 * arguments or saved state, or else shows a loading view and fetches the metadata before building
 * the adapter. Tapping the subject row opens a subject picker, and its result updates the parent
 * subject and the group's subject key, then passes both to the adapter. The group, membership,
 * parent subject and metadata are written to and read from the same bundle keys, so onCreate fills
 * these fields before onViewCreated checks mGroupMetadata.
 */
package com.edmodo.app.page.group.fragment

import android.app.Activity
import android.os.Bundle
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.GroupSubject
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.oneapi.GroupMetadata
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.group.SelectSubjectActivity
import com.edmodo.app.page.group.view.BaseGroupSettingsAdapter
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

abstract class BaseGroupEditingFragment : BaseFragment(),
    BaseGroupSettingsAdapter.BaseGroupSettingsAdapterListener {
    /**
     * Stays null until metadata is available, so a subject picked before then is kept only in the
     * fields.
     */
    protected var mAdapter: BaseGroupSettingsAdapter? = null
    var mGroup: Group? = null
    protected var mGroupMembership: GroupMembership? = null


    protected var mParentSubject: GroupSubject? = null

    protected var mGroupMetadata: GroupMetadata? = null

    /**
     * Called only after mGroupMetadata has been set, so subclasses can read it while building
     * rows; a null result leaves the list without an adapter.
     */
    protected abstract fun createAdapter(): BaseGroupSettingsAdapter?

    override fun getLayoutId(): Int {
        return R.layout.group_settings_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each lookup of normalView uses a safe call, so a layout without that view skips the list
        // setup without failing.
        requireView().findViewById<RecyclerView>(R.id.normalView)?.layoutManager = (LinearLayoutManager(activity))

        getItemDecoration()?.let {
            requireView().findViewById<RecyclerView>(R.id.normalView)?.addItemDecoration(it)

        }

        // Metadata restored in onCreate, for example after a rotation, skips the network call.
        if (mGroupMetadata == null) {
            refreshData()
        } else {
            mAdapter = createAdapter()
            requireView().findViewById<RecyclerView>(R.id.normalView)?.adapter = mAdapter

            showNormalView()
        }
    }

    /**
     * Subclasses may override this and return null to draw no dividers.
     */
    protected open fun getItemDecoration(): RecyclerView.ItemDecoration? {
        return EdmodoDividerItemDecoration(context, RecyclerView.VERTICAL)
    }

    override fun refreshData() {
        showLoadingView()

        // The request runs on the IO side through withIO, and the adapter and views are then
        // updated back on the UI side; only NetworkError is caught and turned into the error view.
        launchUI {
            try {
                mGroupMetadata = withIO {
                    OneAPI.service.getGroupMetadata()
                }

                mAdapter = createAdapter()
                requireView().findViewById<RecyclerView>(R.id.normalView)?.adapter = mAdapter

                showNormalView()
            } catch (e: NetworkError) {
                showErrorView(e)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Code.GROUP_SELECT_SUBJECT must match the request code used in onSelectSubjectClick.
            Code.GROUP_SELECT_SUBJECT -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Each extra is read on its own, and the update helpers ignore null, so a
                    // missing extra leaves its field unchanged.
                    val parentSubject = data?.getParcelableExtra<GroupSubject>("parent_subject")

                    val selectedSubject = data?.getParcelableExtra<GroupSubject.SubSubject>("subject")

                    updateParentSubject(parentSubject)

                    updateSubject(selectedSubject)
                }
            }

            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * These listener callbacks do nothing here; subclasses override the ones their screen
     * supports.
     */
    override fun onCreateGroupClick() {

    }

    override fun onWithdrawFromGroupButtonClick() {

    }

    override fun onArchiveGroupButtonClick() {

    }

    override fun onDeleteGroupButtonClick() {

    }

    override fun onGroupUpdated() {

    }

    /**
     * 选择学科
     */
    override fun onSelectSubjectClick() {
        // When metadata has not loaded yet, the picker receives null subject areas.
        val intent = SelectSubjectActivity.createIntent(mGroupMetadata?.subjectAreas)
        ActivityUtil.startActivityForResult(this, intent, Code.GROUP_SELECT_SUBJECT)
    }

    private fun updateParentSubject(parentSubject: GroupSubject?) {
        if (parentSubject != null) {
            mParentSubject = parentSubject
            mAdapter?.updateParentSubject(parentSubject)
        }
    }

    private fun updateSubject(subSubject: GroupSubject.SubSubject?) {
        if (subSubject != null) {
            // Only the key of the chosen sub-subject is stored on the group, and the adapter is
            // handed the whole group to redraw it.
            mGroup?.subject = subSubject.key
            mAdapter?.updateSubject(mGroup)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 对于fragment，获取bundle参数，需要先判断savedInstanceState，若为null，才取getArguments()
        val bundle = savedInstanceState ?: arguments

        if (bundle != null) {
            mGroup = bundle.getParcelable("group")
            mGroupMembership = bundle.getParcelable("group_membership")
            // The key "parent_group" holds the parent subject, matching what onSaveInstanceState
            // writes.
            mParentSubject = bundle.getParcelable("parent_group")
            mGroupMetadata = bundle.getParcelable("metadata")
        }


    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("group", mGroup)
        outState.putParcelable("group_membership", mGroupMembership)
        outState.putParcelable("parent_group", mParentSubject)
        outState.putParcelable("metadata", mGroupMetadata)

        super.onSaveInstanceState(outState)
    }

    override fun onGroupCodeChange(group: Group?) {

    }
}
