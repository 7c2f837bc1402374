/*
 * Loads and edits a user's planner settings: a combined list of classes (group memberships
 * followed by custom classes) and one reminder with a time and an "enabled"/"disabled" status.
 * getInitData fetches everything in parallel and onInitDataAvailable renders it. Reminder edits
 * stay in mReminderTime and mReminderStatus until onPause sends only the changed fields to the
 * server. Class edits go from a row tap to a bottom sheet, then to PlannerAddClassDialogActivity,
 * and come back through onActivityResult, which updates both the adapter and initData;
 * mPositionOfBeingEdited carries the tapped row across these callbacks. onBackPressed returns the
 * current class lists as the result.
 */
package com.edmodo.app.page.todo.task

import android.app.Activity
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseDataFragment
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.TodoNotification
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.planner.CustomClass
import com.edmodo.app.model.datastructure.planner.GenericClass
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.todo.PlannerAddClassDialogActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.util.cache.CacheHelper
import java.text.ParseException
import java.util.Calendar
import java.util.Date

/**
 * The fragment is its own listener for the time picker, the adapter's row clicks and the bottom
 * sheet, so all three callbacks below share its fields.
 */
class PlannerSettingsFragment : BaseDataFragment<PlannerSettingsFragment.Data>(),
    TimePickerDialog.OnTimeSetListener,
    PlannerSettingsAdapter.ClassViewHolderClickListener,
    ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener {

    /**
     * Snapshot of the screen's data, held as initData. Both lists and their elements may be null,
     * and the parcel format keeps that distinction.
     */
    data class Data(
        val groupMembershipList: List<GroupMembership?>?,
        val customClassList: List<CustomClass?>?,
        val todoNotification: TodoNotification? = null
    ) : Parcelable {

        override fun describeContents() = 0

        /**
         * Each field starts with a presence flag (1 or 0), and each list then writes its size.
         * Example: memberships [a, null] are written as 1, 2, 1, <a>, 0. createFromParcel must
         * read in exactly this order, or every later value is misread.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (groupMembershipList != null) {
                parcel.writeInt(1)
                parcel.writeInt(groupMembershipList.size)
                for (t in groupMembershipList) {
                    if (t != null) {
                        parcel.writeInt(1)
                        t.writeToParcel(parcel, 0)
                    } else {
                        parcel.writeInt(0)
                    }
                }
            } else {
                parcel.writeInt(0)
            }
            if (customClassList != null) {
                parcel.writeInt(1)
                parcel.writeInt(customClassList.size)
                for (t in customClassList) {
                    // writeParcelable records null elements itself, so custom classes need no
                    // per-element flag here.
                    parcel.writeParcelable(t, flags)
                }
            } else {
                parcel.writeInt(0)
            }
            if (todoNotification != null) {
                parcel.writeInt(1)
                todoNotification.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
                // Mirrors writeToParcel step by step: flag, size, then the elements for each list,
                // then the notification flag.
                override fun createFromParcel(source: Parcel): Data {
                    return Data(
                        if (source.readInt() != 0) {
                            val size = source.readInt()
                            ArrayList<GroupMembership?>(size).apply {
                                repeat(size) {
                                    add(if (source.readInt() != 0) GroupMembership.CREATOR.createFromParcel(source) else null)
                                }
                            }
                        } else null,
                        if (source.readInt() != 0) {
                            val size = source.readInt()
                            ArrayList<CustomClass?>(size).apply {
                                repeat(size) {
                                    // Data's class loader is passed so the stored CustomClass type
                                    // can be resolved.
                                    add(source.readParcelable(Data::class.java.classLoader))
                                }
                            }
                        } else null,
                        if (source.readInt() != 0) TodoNotification.CREATOR.createFromParcel(source) else null
                    )
                }

                override fun newArray(size: Int) = arrayOfNulls<Data>(size)
            }
        }
    }

    companion object {
        /**
         * These ids only need to differ from one another; onBottomSheetOptionSelected switches on
         * them.
         */
        private const val BOTTOM_SHEET_OPTION_ID_EDIT = 1000
        private const val BOTTOM_SHEET_OPTION_ID_CANCEL = 1001
        private const val BOTTOM_SHEET_OPTION_ID_DELETE = 1002

        /**
         * Stores a Data with no notification under the key "data", which onCreate reads back; the
         * reminder is filled in later by getInitData.
         */
        @JvmStatic
        fun newInstance(
            groupMembershipList: List<GroupMembership>?,
            customClassList: List<CustomClass>?
        ): PlannerSettingsFragment = PlannerSettingsFragment().applyArguments { fragment ->
            CacheHelper.putParcelCache(this, fragment, "data", Data(groupMembershipList, customClassList))
        }
    }

    private var mTimePickerDialog: TimePickerDialog? = null
    /**
     * Adapter position of the last tapped class row. Edit, delete and the edit result all read it,
     * so it must be set before the bottom sheet opens.
     */
    private var mPositionOfBeingEdited: Int = 0
    private var mClassAdapter: PlannerSettingsAdapter? = null

    /**
     * Reminder time as a string in DateUtil's planner reminder format; onPause compares it with
     * the server value.
     */
    private var mReminderTime: String? = null
    /**
     * Either "enabled" or "disabled" once toggled; kept apart from the notification so onPause can
     * tell whether it changed.
     */
    private var mReminderStatus: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes priority over arguments; both hold the Data under the same "data" key.
        initData = (savedInstanceState ?: arguments)?.let { CacheHelper.getParcelCache<Data>(it, "data") }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the current initData, including classes added or edited here, so they survive
        // recreation.
        CacheHelper.putParcelCache(outState, this, "data", initData)
        super.onSaveInstanceState(outState)
    }

    override fun getLayoutId() = R.layout.fragment_planner_settings

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.normalView)?.layoutManager = LinearLayoutManager(context)
        mClassAdapter = PlannerSettingsAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.normalView)?.adapter = mClassAdapter
        requireView().findViewById<TextView>(R.id.textViewAddClass)?.setOnClickListener {
            val intent = PlannerAddClassDialogActivity.createIntent(requireContext())
            // 1101: request code for adding a class
            ActivityUtil.startActivityForResult(FragmentExtension.getFragment(this@PlannerSettingsFragment), intent, Code.PLANNER_ADD_CLASS)
        }
    }

    override fun getTitle() = getString(R.string.planner_settings)

    /**
     * Cached data is keyed per user, so one user never sees another user's classes.
     */
    override suspend fun getCacheKey(initData: Data?) = Session.getCurrentUserId().toString()

    /**
     * The three requests run at the same time. A NetworkError on either class request becomes an
     * empty list so the screen still loads. A failure in the notification request is not caught
     * here.
     */
    override suspend fun getInitData(): Data {
        val groupMembershipPromise = asyncIO {
            OneAPI.service.getGroupMemberships(1)
        }
        val customClassesPromise = asyncIO {
            OneAPI.service.getCustomClasses()
        }
        val todoNotificationPromise = asyncIO {
            val todoNotificationList = OneAPI.service.getTodoNotificationList(Session.getCurrentUserId())
            // Uses the first existing notification. If the user has none, one is created for today
            // at 20:00.
            if (!todoNotificationList.isNullOrEmpty()) {
                todoNotificationList.getOrNull(0)
            } else {
                OneAPI.service.createTodoNotification(DateUtil.setTime(Date(), 20, 0))
            }
        }

        return Data(
            try { groupMembershipPromise.await()?.data } catch (e: NetworkError) { emptyList() },
            (try { customClassesPromise.await() } catch (e: NetworkError) { PageResult<CustomClass>(emptyList(), 0, 1) })?.data,
            todoNotificationPromise.await()
        )
    }

    override suspend fun onInitDataAvailable(initData: Data, isCache: Boolean) {
        super.onInitDataAvailable(initData, isCache)
        // If no notification exists, both values are derived from null.
        mReminderStatus = initData.todoNotification?.status
        mReminderTime = DateUtil.getPlannerReminderTime(initData.todoNotification?.dueTime)

        requireView().findViewById<LinearLayout>(R.id.timeContainer)?.setOnClickListener {
            showTimePicker()
        }

        requireView().findViewById<CheckBox>(R.id.checkBoxEnableNotifications)?.isChecked = mReminderStatus == "enabled"
        requireView().findViewById<CheckBox>(R.id.checkBoxEnableNotifications)?.setOnClickListener {
            // Each click only flips the local string. A null or any value other than "disabled"
            // becomes "enabled". Nothing is sent until onPause.
            mReminderStatus = if (mReminderStatus == "disabled") "enabled" else "disabled"
        }

        requireView().findViewById<TextView>(R.id.textViewTime)?.text = mReminderTime

        // listOfNotNull drops a missing list, flatten puts memberships before custom classes, and
        // filterNotNull removes null entries. Example: memberships null and custom [c1, null] give
        // [c1].
        val classList: List<GenericClass> = listOfNotNull(
            initData.groupMembershipList,
            initData.customClassList
        ).flatten().filterNotNull()
        mClassAdapter?.list = classList
        if (classList.isNotEmpty()) {
            showNormalView()
        } else {
            showNoDataView()
        }
    }

    override fun onPause() {
        super.onPause()
        // Without a loaded notification there is nothing to update.
        val notification = initData?.todoNotification ?: return
        val reminderTime = mReminderTime
        val reminderStatus = mReminderStatus
        // Both sides are strings in the same reminder format, so an unchanged time sends no
        // request.
        if (reminderTime != null && reminderTime != DateUtil.getPlannerReminderTime(notification.dueTime)) {
            try {
                // Parsing runs before the coroutine starts, so a bad string shows the toast at
                // once and no request is made.
                val date = DateUtil.getFormatForPlannerReminder().parse(reminderTime)
                launchUI {
                    try {
                        val updatedTodoNotification = withIO {
                            OneAPI.service.updateTodoNotification(notification.id, date)
                        }
                        // Stores the server's dueTime so the next onPause compares against what
                        // was saved.
                        notification.dueTime = updatedTodoNotification?.dueTime
                    } catch (e: NetworkError) {
                        LogUtil.e { "Error updating todo notification." }
                        ToastUtil.showShort(R.string.error_update_planner_reminder)
                    }
                }
            } catch (e: ParseException) {
                LogUtil.e(e) { "Unable to parse date String : $reminderTime" }
                ToastUtil.showShort(R.string.error_update_planner_reminder)
            }
        }
        // The status is sent as 1 or 0. notification.status changes only after success, so a
        // failed update differs again and is resent on the next pause.
        if (reminderStatus != null && reminderStatus != notification.status) {
            launchUI {
                try {
                    withIO {
                        OneAPI.service.updateNotificationSubscriptions(
                            notification.notificationTypeId,
                            if (reminderStatus == "enabled") 1 else 0
                        )
                    }
                    notification.status = reminderStatus
                } catch (e: NetworkError) {
                    LogUtil.e { "Error updating todo notification status." }
                    ToastUtil.showShort(R.string.error_update_planner_reminder)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // add class
            Code.PLANNER_ADD_CLASS -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val customClass = data.getParcelableExtra<CustomClass>("custom_class")
                    customClass?.let {
                        showNormalView()
                        mClassAdapter?.add(it)
                        // Adds the new class to initData through copy, so onSaveInstanceState and
                        // onBackPressed include it. When initData is null, only the adapter shows
                        // the class.
                        val initData = FragmentExtension.getFragment(this).initData
                        if (initData != null) {
                            FragmentExtension.getFragment(this).initData = initData.copy(
                                customClassList = (initData.customClassList ?: emptyList()) + it
                            )
                        }
                    }
                }
            }
            // edit class
            Code.PLANNER_EDIT_CLASS -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val genericClass = data.getParcelableExtra<GenericClass>("custom_class")
                    // Turns the stored adapter position into a body index; -1 is used when there
                    // is no adapter.
                    val index = mClassAdapter?.getBodyIndex(mPositionOfBeingEdited) ?: -1
                    mClassAdapter?.update(index, genericClass)
                    // The adapter gets the returned object, while initData entries are changed in
                    // place by classId.
                    updateGenericClass(genericClass)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The first entry with a matching classId is changed. A custom class takes the name and color,
     * a group membership only the color. With no match or a null argument, nothing changes.
     */
    private fun updateGenericClass(genericClass: GenericClass?) {
        when (genericClass) {
            is CustomClass -> {
                initData?.customClassList?.firstOrNull { it?.classId == genericClass.classId }?.let {
                    it.name = genericClass.name
                    it.hexColor = genericClass.hexColor
                }
            }
            is GroupMembership -> {
                initData?.groupMembershipList?.firstOrNull { it?.classId == genericClass.classId }?.let {
                    it.hexColor = genericClass.hexColor
                }
            }
        }
    }

    override fun onTimeSet(timePicker: TimePicker, hourOfDay: Int, minute: Int) {
        // Today's date with the chosen hour and minute, used only to format the time string; the
        // server update waits until onPause.
        val date = DateUtil.setTime(Date(), hourOfDay, minute)
        mTimePickerDialog?.dismiss()
        mReminderTime = DateUtil.getFormatForPlannerReminder().format(date)
        requireView().findViewById<TextView>(R.id.textViewTime)?.text = mReminderTime
    }

    override fun onClassViewHolderClicked(position: Int) {
        mPositionOfBeingEdited = position
        val genericClass = mClassAdapter?.getItem(position)
        // Delete is offered only for custom classes; listOfNotNull drops the null option for group
        // memberships.
        ListSelectionBottomSheetFragment.newInstance(
            null,
            listOfNotNull(
                BottomSheetOption(BOTTOM_SHEET_OPTION_ID_EDIT, getString(R.string.edit)),
                if (genericClass is CustomClass) BottomSheetOption(BOTTOM_SHEET_OPTION_ID_DELETE, getString(R.string.delete)) else null,
                BottomSheetOption(BOTTOM_SHEET_OPTION_ID_CANCEL, getString(R.string.cancel))
            )
        ).apply {
            setListener(this@PlannerSettingsFragment)
        }.showOnResume(activity)
    }

    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        // Cancel and any other id have no branch, so the sheet simply closes.
        when (option.id) {
            BOTTOM_SHEET_OPTION_ID_EDIT -> {
                val genericClass = mClassAdapter?.getItem(mPositionOfBeingEdited)
                val intent = PlannerAddClassDialogActivity.createIntent(
                    requireContext(),
                    genericClass
                )
                // 1103: request code for editing a class
                ActivityUtil.startActivityForResult(this, intent, Code.PLANNER_EDIT_CLASS)
            }
            BOTTOM_SHEET_OPTION_ID_DELETE -> {
                // On confirm, the class at the stored position is deleted by classId. refreshData
                // then reloads all data instead of removing the row locally.
                AlertDialogFactory.showDeleteCustomClassDialog(activity) { _, _ ->
                    mClassAdapter?.getItem(mPositionOfBeingEdited)?.let { customClass ->
                        launchUI {
                            withIO {
                                OneAPI.service.deleteCustomClassById(customClass.classId)
                            }
                            ToastUtil.showShort(R.string.class_deleted_successfully)
                            refreshData()
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the picker at the stored reminder time. With no time it returns at once; if parsing
     * gives null, the calendar keeps the current time.
     */
    private fun showTimePicker() {
        try {
            val calendar = Calendar.getInstance()
            val date = DateUtil.getFormatForPlannerReminder().parse(mReminderTime ?: return)
            date?.apply {
                calendar.time = this
            }
            val hour = calendar[Calendar.HOUR_OF_DAY]
            val minute = calendar[Calendar.MINUTE]
            mTimePickerDialog = TimePickerDialog(
                context,
                R.style.EdmodoBaseTheme_Dialog_Theme_Material,
                this,
                hour,
                minute,
                false
            )
            mTimePickerDialog?.setOnCancelListener { mTimePickerDialog?.dismiss() }
            mTimePickerDialog?.show()
        } catch (e: ParseException) {
            LogUtil.e(e) { "Unable to parse date String : $mReminderTime" }
        }
    }

    /**
     * Returns both class lists, with any adds and edits made here, as ArrayList extras with
     * RESULT_OK. A null list leaves its key out of the intent.
     */
    fun onBackPressed() {
        val customClassList = initData?.customClassList
        val groupMembershipList = initData?.groupMembershipList

        Intent().apply {
            customClassList?.let {
                putParcelableArrayListExtra("custom_class_list", ArrayList(it))
            }
            groupMembershipList?.let {
                putExtra("group_membership_list", ArrayList(it))
            }
        }.let {
            FragmentExtension.setResult(this, Activity.RESULT_OK, it)
        }
    }
}
