package com.edmodo.app.page.group

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.finish
import com.edmodo.app.base.setResult
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.createGroup
import com.edmodo.app.page.group.fragment.BaseGroupEditingFragment
import com.edmodo.app.page.group.view.GroupCreationAdapter
import com.edmodo.app.page.launch.NavigationTabActivity
import com.edmodo.app.track.TrackMixPanel
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.NetworkErrorUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * Fragment used for creating a group or first group.
 */
class CreateGroupFragment : BaseGroupEditingFragment() {

    private var mGroupUserType: Int = 0
    private var mCreatingFirstGroup: Boolean = false
    private var mTrackAnalytics: Boolean = false
    private var isCreating = false

    override fun getTitle(): String = if (mCreatingFirstGroup) {
            getString(R.string.create_first_class)
        } else {
            getString(Group.groupOrClassRes(mGroupUserType, R.string.create_group))
        }

    override fun createAdapter(): GroupCreationAdapter {
        return GroupCreationAdapter(mGroup, mGroupMetadata, this)
    }

    /**
     * Create a group when the user clicks create.
     */
    override fun onCreateGroupClick() {
        super.onCreateGroupClick()
        createGroup()
    }

    /**
     * Validate group data and try to create a group using the OneAPI.
     */
    private fun createGroup() {
        // Don't attempt to create a group if the user entered an invalid
        // group name.
        if (mGroup?.name.isNullOrBlank()) {
            ToastUtil.showShort(R.string.please_enter_a_name)
            return
        }

        // Don't attempt to create a group if the user didn't set a subject.
        if (mGroup?.subject.isNullOrEmpty()) {
            ToastUtil.showShort(R.string.please_select_a_subject)
            return
        }

        // Don't attempt to create a group if the user didn't set a description.
        if (mGroup?.isNewGroupVersion == true && ABTestUtils.isNewGroupUpdatesEnabled() && mGroup?.description.isNullOrEmpty()) {
            ToastUtil.showShort(R.string.description_cannot_be_blank)
            return
        }

        // Guards against double taps: a second click while the request is in flight is dropped
        // until the finally block clears the flag.
        if (isCreating) return
        isCreating = true
        launchUI {
            try {
                // The network call runs off the main thread; a NetworkError thrown here skips all
                // success handling below, so no result is set and the screen stays open.
                val group = withIO { OneAPI.service.createGroup(mGroup) }
                if (mCreatingFirstGroup) {
                    TrackMixPanel.NuxCreateGroupSuccess().send()
                } else if (mTrackAnalytics) {
                    TrackMixPanel.GroupGroupCreateFinishSuccess().send()
                }
                ToastUtil.showShort(R.string.successfully_created_x_group, group?.name)
                if (mCreatingFirstGroup) {
                    if (isAdded) {
                        // The fragment may have been detached while the request ran, so the new
                        // activity is only started while it is still added.
                        ActivityUtil.startActivity(context, NavigationTabActivity.createIntent(101))
                    }
                } else {
                    val intent = Intent()
                    // Callers read the new group's id from the result; 0 is sent when the response
                    // carries no group.
                    intent.putExtra("group_id", group?.id ?: 0L)
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
            } catch (error: NetworkError) {
                val errors = NetworkErrorUtil.getErrors(error)

                // Organization users without admin approval get a specific message; any other
                // failure falls back to the generic create error.
                if (errors != null && errors.contains("User under an Organization can create class when Org Admin approved")) {
                    ToastUtil.showShort(R.string.org_user_cannot_create_class)
                } else {
                    ToastUtil.showShort(Group.groupOrClassRes(mGroupUserType, R.string.create_group_error))
                }
                LogUtil.e { "Error creating group." }

            } finally {
                // Reset in finally so that both success and failure allow another attempt.
                isCreating = false
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get the creation data from the fragment arguments if a saved
        // instance state was not given.
        val data = savedInstanceState ?: arguments
        data?.let {
            mGroupUserType = it.getInt("group_user_type")
            mCreatingFirstGroup = it.getBoolean("creating_first_group")
            mTrackAnalytics = it.getBoolean("track_analytics")
        }

        // Only build a fresh group when none exists yet, so a group already held in mGroup keeps
        // what the user entered.
        if (mGroup == null) {
            // Teachers get the new group version when the update is enabled.
            val groupType = if (ABTestUtils.isNewGroupUpdatesEnabled() && mGroupUserType == Group.GROUP_USER_TYPE_TEACHER) 2 else 1
            mGroup = Group(mGroupUserType, groupType)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        /*
         * Save the data we need to recreate this fragment in the case that
         * the fragment is being destroyed and recreated.
         */
        outState.putInt("group_user_type", mGroupUserType)
        outState.putBoolean("creating_first_group", mCreatingFirstGroup)
        outState.putBoolean("track_analytics", mTrackAnalytics)

        // Call this last.
        super.onSaveInstanceState(outState)
    }

    companion object {

        /**
         * Create a new instance of CreateGroupFragment.
         *
         * @param groupUserType -> User's type.
         * @param creatingFirstGroup -> Whether to create first group.
         * @param trackAnalytics -> Whether to track analytics.
         */
        @JvmStatic
        fun newInstance(groupUserType: Int, creatingFirstGroup: Boolean, trackAnalytics: Boolean): CreateGroupFragment {
            // The keys written here are the same ones onCreate reads back.
            return CreateGroupFragment().applyArguments {
                putInt("group_user_type", groupUserType)
                putBoolean("creating_first_group", creatingFirstGroup)
                putBoolean("track_analytics", trackAnalytics)
            }
        }
    }
}
