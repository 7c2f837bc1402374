/*
 * Builds a screen for creating a group, either private or open within an enterprise institution,
 * and submits it through OneAPI. Watchers on the name and description fields recompute validity;
 * when validity changes, the menu is invalidated, and onPrepareOptionsMenu then enables or greys
 * out the create button. The public section depends on the admin role. Org and district admins
 * pick a scope from a popup, which sets institutionType and institutionId, while other users are
 * fixed to their own school. Pressing create validates the fields, calls the private or open
 * creation endpoint on the IO dispatcher, then either opens the navigation tab screen or returns
 * the new group's id and type as the activity result before finishing.
 */
package com.edmodo.app.page.group.enterprise

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.fragment
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.base.setResult
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.groups.InstitutionGroupSimple
import com.edmodo.app.model.datastructure.planner.EventOptionItem
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.launch.NavigationTabActivity
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.ClassColorUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.isEnterpriseDistrictAdmin
import com.edmodo.app.util.isEnterpriseOrgAdmin
import com.edmodo.app.page.group.obtainMainType
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.popupwindow.OptionPopupWindow
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CreateEnterpriseGroupFragment : BaseFragment() {

    /**
     * The three TYPE_ values are the indexes given to EventOptionItem in the popup option lists,
     * and the popup click handlers switch on them.
     */
    companion object {
        const val TYPE_PUBLIC_TO_EVERYONE_AT_INSTITUTION = 1
        const val TYPE_PUBLIC_TO_SPECIFIC_DISTRICT = 2
        const val TYPE_PUBLIC_TO_SPECIFIC_SCHOOL = 3

        @JvmStatic
        fun newInstance(groupUserType: Int, creatingFirstGroup: Boolean, trackAnalytics: Boolean): CreateEnterpriseGroupFragment {
            return CreateEnterpriseGroupFragment().applyArguments {
                putInt("group_user_type", groupUserType)
                putBoolean("creating_first_group", creatingFirstGroup)
                putBoolean("track_analytics", trackAnalytics)
            }
        }
    }

    /**
     * Compared with Group.GROUP_USER_TYPE_TEACHER when building mGroup, and passed to
     * Group.groupOrClassRes to pick the title string.
     */
    private var mGroupUserType = 0

    private var mGroup: Group? = null

    private var mCreatingFirstGroup = false

    private var mTrackAnalytics = false

    /**
     * Cached result of isCreateGroupFieldsValid. It is changed only in validCreationMenu and read
     * in onPrepareOptionsMenu to decide whether the create button is clickable.
     */
    private var isValidToSchedule = false

    private var listener: OnPublicInstitutionClickListener? = null

    /**
     * Starts true, so creation goes through createOpenGroup unless the user taps the private
     * option.
     */
    private var isPublicOptionEnable = true

    /**
     * A value of 0 means no institution has been chosen yet, and isGroupTypeValid rejects it while
     * the public option is selected.
     */
    internal var institutionId: Long = 0L

    /**
     * Stays null until the role branch in onViewCreated or a popup choice sets it to "enterprise",
     * "district" or "school". It is sent to createOpenGroup unchanged.
     */
    internal var institutionType: String? = null


    private val publicOptionClick = View.OnClickListener {
        publicOptionSelected()
    }

    private val privateOptionClick = View.OnClickListener {
        privateOptionSelected()
    }

    /**
     * Selects public first, so the radio state matches the institution picker, then hands the
     * current institutionType to the host listener, if one is attached.
     */
    private val publicInstitutionSelectClick = View.OnClickListener {
        publicOptionSelected()
        listener?.onPublicInstitutionClick(selectedInstitutionType)
    }

    /**
     * Built lazily because getString needs an attached context. The first entry embeds the
     * enterprise account name, and the list holds all three scopes.
     */
    internal val orgMenuOptions: List<EventOptionItem> by lazy {
        val everyOption = getString(R.string.enterprise_every_at_institution, Session.enterpriseAccountName)
        listOf(
            EventOptionItem(TYPE_PUBLIC_TO_EVERYONE_AT_INSTITUTION, everyOption),
            EventOptionItem(TYPE_PUBLIC_TO_SPECIFIC_DISTRICT, getString(R.string.enterprise_specific_district)),
            EventOptionItem(TYPE_PUBLIC_TO_SPECIFIC_SCHOOL, getString(R.string.enterprise_specific_school)),
        )
    }

    /**
     * Same as the org menu but without the specific-district scope, and the "everyone" entry names
     * the user's own district.
     */
    internal val districtMenuOptions: List<EventOptionItem> by lazy {
        val everyOption = getString(
            R.string.enterprise_every_at_institution, Session.currentUserDistrictName
        )
        listOf(
            EventOptionItem(TYPE_PUBLIC_TO_EVERYONE_AT_INSTITUTION, everyOption),
            EventOptionItem(TYPE_PUBLIC_TO_SPECIFIC_SCHOOL, getString(R.string.enterprise_specific_school)),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Saved state takes priority over the arguments, so values restored by onSaveInstanceState
        // win after recreation.
        val bundle = savedInstanceState ?: arguments
        bundle?.run {
            mGroupUserType = getInt("group_user_type")
            mCreatingFirstGroup = getBoolean("creating_first_group")
            mTrackAnalytics = getBoolean("track_analytics")
        }
        // mGroup is built only when arguments exist. Its second argument is 2 only when the AB
        // flag is on and the user type is teacher; otherwise it is 1.
        arguments?.run {
            mGroup = Group(mGroupUserType,
                if (ABTestUtils.isNewGroupUpdatesEnabled() && mGroupUserType == Group.GROUP_USER_TYPE_TEACHER) 2 else 1
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is kept only if the host context implements the interface; otherwise
        // institution clicks reach nobody.
        if (context is OnPublicInstitutionClickListener) {
            listener = context
        }
    }

    override fun getLayoutId() = R.layout.group_enterprise_create_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EditText>(R.id.etGroupName).setHint(R.string.group_name)
        requireView().findViewById<EditText>(R.id.etGroupName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validCreationMenu()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        requireView().findViewById<TextInputEditText>(R.id.etGroupDescription).apply {
            setHint(R.string.description)
            setHintTextColor(ContextCompat.getColor(view.context, R.color.gray9))
            gravity = Gravity.START or Gravity.TOP
            // Caps the description at 260 characters as it is typed.
            filters = arrayOf(InputFilter.LengthFilter(260))
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    validCreationMenu()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })
        }

        // Taps on the container select private. The public radio, title and tips each have their
        // own listener and select public instead.
        requireView().findViewById<ConstraintLayout>(R.id.layoutPublicPrivateOption).setOnClickListener(privateOptionClick)
        requireView().findViewById<ImageView>(R.id.ivPublicRadio).setOnClickListener(publicOptionClick)
        requireView().findViewById<TextView>(R.id.tvPublicTitle).setOnClickListener(publicOptionClick)
        requireView().findViewById<TextView>(R.id.tvPublicTips).setOnClickListener(publicOptionClick)
        requireView().findViewById<TextView>(R.id.tvPublicInstitution).setOnClickListener(publicInstitutionSelectClick)

        // The role decides whether the scope picker is shown. The org admin check comes first, so
        // a user passing both checks gets the org menu.
        when {
            isEnterpriseOrgAdmin() -> {
                requireView().findViewById<TextView>(R.id.tvPublicTips).text = getString(R.string.enterprise_public_group_tips)

                requireView().findViewById<TextView>(R.id.tvPublicTypes).apply {
                    visibility = View.VISIBLE
                }

                requireView().findViewById<TextView>(R.id.tvPublicInstitution).apply {
                    visibility = View.GONE
                }

                // Hides the keyboard, marks public as selected, then shows the three-scope popup
                // anchored to this view.
                requireView().findViewById<TextView>(R.id.tvPublicTypes).setOnClickListener {
                    DeviceUtil.hideVirtualKeyboard(activity)
                    publicOptionClick.onClick(it)
                    showOrgMenuPopupWindow()
                }
            }
            isEnterpriseDistrictAdmin() -> {
                requireView().findViewById<TextView>(R.id.tvPublicTips).text = getString(R.string.enterprise_public_group_tips)

                requireView().findViewById<TextView>(R.id.tvPublicTypes).apply {
                    visibility = View.VISIBLE
                }

                requireView().findViewById<TextView>(R.id.tvPublicInstitution).apply {
                    visibility = View.GONE
                }

                // Same flow as the org branch, but opens the district popup.
                requireView().findViewById<TextView>(R.id.tvPublicTypes).setOnClickListener {
                    DeviceUtil.hideVirtualKeyboard(activity)
                    publicOptionClick.onClick(it)
                    showDistrictMenuPopupWindow()
                }
            }
            else -> {

                requireView().findViewById<TextView>(R.id.tvPublicTypes).apply {
                    visibility = View.GONE
                }

                requireView().findViewById<TextView>(R.id.tvPublicInstitution).apply {
                    visibility = View.GONE
                }

                // Non-admins have no picker. The scope is fixed to the session's school, so
                // institutionId is non-zero from the start, assuming the session holds one.
                requireView().findViewById<TextView>(R.id.tvPublicTips).text = getString(
                    R.string.enterprise_public_group_school_tips, Session.currentUserSchoolName)
                institutionId = Session.currentUserSchoolId
                institutionType = "school"
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("group_user_type", mGroupUserType)
        outState.putBoolean("creating_first_group", mCreatingFirstGroup)
        outState.putBoolean("track_analytics", mTrackAnalytics)
        super.onSaveInstanceState(outState)
    }

    override fun getTitle(): String {
        return if (mCreatingFirstGroup) {
            getString(R.string.create_first_class)
        } else {
            // groupOrClassRes is given 0 as its fallback; a 0 result maps to an empty title rather
            // than a failed resource lookup.
            Group.groupOrClassRes(mGroupUserType, R.string.create_group, 0)
                .takeIf { it != 0 }?.let { getString(it) } ?: ""
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Every menu item must have an AppCompatTextView action view; the hard cast throws
        // ClassCastException otherwise.
        for (i in 0 until menu.size()) {
            val mnu = menu.getItem(i)
            val btn = mnu.actionView as AppCompatTextView
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_body))
            val padding = resources.getDimensionPixelOffset(R.dimen.guide_spacing_4)
            btn.setPadding(
                padding,
                padding,
                resources.getDimensionPixelOffset(R.dimen.guide_spacing_12),
                padding
            )
            // For example, with the name "Math" and an empty description, isValidToSchedule is
            // false, so the button is grey and has no click listener. Typing one description
            // character flips validity to true, invalidates the menu, and this pass attaches the
            // listener and turns the text black.
            if (isValidToSchedule) {
                btn.setOnClickListener {
                    DeviceUtil.hideVirtualKeyboard(activity)
                    // The action view replaces the default menu click, so it forwards to
                    // onOptionsItemSelected itself.
                    onOptionsItemSelected(mnu)
                }
                btn.setTextColor(Edmodo.getColorById(R.color.black1))
            } else {
                btn.setOnClickListener(null)
                btn.setTextColor(Edmodo.getColorById(R.color.gray11))
            }
            btn.text = mnu.title
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_enterprise_group_creation, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.mnuCreate) {
            // The radio selection picks the endpoint. Institution fields matter only on the open
            // path.
            if (isPublicOptionEnable) {
                createOpenGroup()
            } else {
                createPrivateGroup()
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Zero is the "not chosen" marker checked by isGroupTypeValid and setPublicInstitution.
     */
    internal fun resetInstitutionId() {
        institutionId = 0
    }

    private fun showOrgMenuPopupWindow() {
        runOnActivity { activity ->
            val popupWindow = OptionPopupWindow(activity)
            popupWindow.setOptions(orgMenuOptions)
                .setOnItemClickListener(object : OptionPopupWindow.OnItemClickListener {
                    override fun onItemClick(optionItem: EventOptionItem) {
                        // Shows the chosen scope label on the anchor before updating the
                        // institution fields.
                        requireView().findViewById<TextView>(R.id.tvPublicTypes).text = optionItem.value
                        when (optionItem.index) {
                            TYPE_PUBLIC_TO_EVERYONE_AT_INSTITUTION -> {
                                requireView().findViewById<TextView>(R.id.tvPublicInstitution).visibility = View.GONE
                                // "Everyone" needs no further choice. The enterprise account id is
                                // used directly, so validation can pass immediately.
                                institutionId = Session.enterpriseAccountId
                                institutionType = "enterprise"
                            }
                            TYPE_PUBLIC_TO_SPECIFIC_DISTRICT -> {
                                requireView().findViewById<TextView>(R.id.tvPublicInstitution).apply {
                                    text = getString(R.string.enterprise_select_district)
                                    visibility = View.VISIBLE
                                }
                                // A specific district needs a later pick through
                                // setPublicInstitution. Until then the id stays 0, and create
                                // shows the "who can find" toast.
                                resetInstitutionId()
                                institutionType = "district"
                            }
                            TYPE_PUBLIC_TO_SPECIFIC_SCHOOL -> {
                                requireView().findViewById<TextView>(R.id.tvPublicInstitution).apply {
                                    text = getString(R.string.enterprise_select_school)
                                    visibility = View.VISIBLE
                                }
                                resetInstitutionId()
                                institutionType = "school"
                            }
                        }
                        popupWindow.dismiss()
                    }
                })
                .showAsPopupGravity(requireView().findViewById<TextView>(R.id.tvPublicTypes), 514)
        }
    }

    private fun showDistrictMenuPopupWindow() {
        runOnActivity { activity ->
            val popupWindow = OptionPopupWindow(activity)
            popupWindow.setOptions(districtMenuOptions)
                .setOnItemClickListener(object : OptionPopupWindow.OnItemClickListener {
                    override fun onItemClick(optionItem: EventOptionItem) {
                        requireView().findViewById<TextView>(R.id.tvPublicTypes).text = optionItem.value
                        when (optionItem.index) {
                            TYPE_PUBLIC_TO_EVERYONE_AT_INSTITUTION -> {
                                requireView().findViewById<TextView>(R.id.tvPublicInstitution).visibility = View.GONE
                                // For a district admin, "everyone" means the user's own district,
                                // so its id comes straight from the session.
                                institutionId = Session.currentUserDistrictId
                                institutionType = "district"
                            }
                            TYPE_PUBLIC_TO_SPECIFIC_SCHOOL -> {
                                requireView().findViewById<TextView>(R.id.tvPublicInstitution).apply {
                                    text = getString(R.string.enterprise_select_school)
                                    visibility = View.VISIBLE
                                }
                                // Clears any institution picked earlier, so an id chosen under
                                // another scope cannot be sent with type "school".
                                resetInstitutionId()
                                institutionType = "school"
                            }
                        }
                        popupWindow.dismiss()
                    }
                })
                .showAsPopupGravity(requireView().findViewById<TextView>(R.id.tvPublicTypes), 514)
        }
    }

    /**
     * Stores the institution chosen from outside this fragment. A null argument clears the id to 0
     * and blanks the label.
     */
    fun setPublicInstitution(groupSimple: InstitutionGroupSimple?) {
        institutionId = groupSimple?.institutionId ?: 0L
        requireView().findViewById<TextView>(R.id.tvPublicInstitution).text = groupSimple?.institutionName ?: ""
    }

    /**
     * Passed to the host listener so it knows which kind of institution to offer.
     */
    private val selectedInstitutionType: String? get() = institutionType

    private fun publicOptionSelected() {
        isPublicOptionEnable = true
        requireView().findViewById<ImageView>(R.id.ivPrivateRadio).setImageResource(R.drawable.ic_blue_radio_unselected)
        requireView().findViewById<ImageView>(R.id.ivPublicRadio).setImageResource(R.drawable.ic_blue_radio_selected)
        DeviceUtil.hideVirtualKeyboard(activity)
    }

    private fun privateOptionSelected() {
        isPublicOptionEnable = false
        requireView().findViewById<ImageView>(R.id.ivPrivateRadio).setImageResource(R.drawable.ic_blue_radio_selected)
        requireView().findViewById<ImageView>(R.id.ivPublicRadio).setImageResource(R.drawable.ic_blue_radio_unselected)
        DeviceUtil.hideVirtualKeyboard(activity)
    }

    /**
     * Invalidates the menu only when validity actually flips, so typing inside an already valid
     * form does not rebuild the menu on every keystroke.
     */
    private fun validCreationMenu() {
        val isValid = isCreateGroupFieldsValid()
        if (isValid != isValidToSchedule) {
            isValidToSchedule = isValid
            runOnActivity { it.invalidateOptionsMenu() }
        }
    }

    private fun isCreateGroupFieldsValid(): Boolean {
        // Both fields must hold non-whitespace text; a description of only spaces keeps the button
        // disabled.
        return (requireView().findViewById<EditText>(R.id.etGroupName).text?.isNotBlank() == true
                && requireView().findViewById<TextInputEditText>(R.id.etGroupDescription).text?.isNotBlank() == true)
    }

    private fun isGroupTypeValid(): Boolean {
        // A null type always fails. Otherwise the id must be non-zero, so an org admin who chose
        // "everyone" passes with the enterprise account id. An org admin who chose a specific
        // school without picking one fails, because the id is 0; for org admins, a type of
        // "public" alone also passes.
        return institutionType != null && if (isEnterpriseOrgAdmin()) {
            institutionType == "public" || institutionId != 0L
        } else {
            institutionId != 0L
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast is shown: name, then
     * description, then scope.
     */
    private fun checkGroupCreationFieldValid(): Boolean {
        when {
            requireView().findViewById<EditText>(R.id.etGroupName).text.isNullOrBlank() -> {
                ToastUtil.showShort(R.string.please_enter_a_name)
                return false
            }
            requireView().findViewById<TextInputEditText>(R.id.etGroupDescription).text.isNullOrBlank() -> {
                ToastUtil.showShort(R.string.description_cannot_be_blank)
                return false
            }
            // The scope check applies only to open groups, so a private group never needs an
            // institution.
            isPublicOptionEnable && !isGroupTypeValid() -> {
                ToastUtil.showShort(R.string.enterprise_toast_who_can_find)
                return false
            }
            else -> return true
        }
    }

    private fun createPrivateGroup() {
        if (!checkGroupCreationFieldValid()) return
        showWaitIndicator(true)
        // Shows the wait indicator before the network call. The request runs on the IO dispatcher,
        // and navigation continues on the UI coroutine.
        fragment.launchUI {
            val group = withContext(Dispatchers.IO) {
                // Private creation uses fixed "teacher" and "read_write_member" values and takes
                // only the name and description from the form; institution fields are not sent.
                OneAPI.service.createGroup(
                    "teacher",
                    null,
                    requireView().findViewById<EditText>(R.id.etGroupName)?.text?.toString(),
                    requireView().findViewById<TextInputEditText>(R.id.etGroupDescription)?.text?.toString(),
                    null,
                    null,
                    null,
                    null,
                    "read_write_member",
                    false,
                    true,
                    false
                )
            }
            goToGroupDetailPage(group.id, group.obtainMainType())
        }
    }

    private fun createOpenGroup() {
        if (!checkGroupCreationFieldValid()) return
        showWaitIndicator(true)
        fragment.launchUI {
            // Creation and the colour update run one after the other, because the colour call
            // needs the membership id returned by creation.
            val groupMembership = withContext(Dispatchers.IO) {
                OneAPI.service.createOpenGroup(
                    requireView().findViewById<EditText>(R.id.etGroupName).text.toString(),
                    requireView().findViewById<TextInputEditText>(R.id.etGroupDescription).text.toString(),
                    institutionType,
                    // A group public to everyone carries no institution id.
                    if (institutionType == "public") null else institutionId.toString()
                )
            }
            val groupMemberId = groupMembership.id
            withContext(Dispatchers.IO) {
                // Colours are set per membership, so the membership id is used here, not the group
                // id.
                OneAPI.service.updateGroupMembershipColor(groupMemberId, ClassColorUtil.randomColor)
            }
            // If the response has no group, the id falls back to 0 and the main type is derived
            // from a null group.
            goToGroupDetailPage(groupMembership.group?.id ?: 0L, groupMembership.group.obtainMainType())
        }
    }

    internal fun goToGroupDetailPage(groupId: Long, groupType: String?) {
        // When creating the first group, the result is not returned to a caller; instead the
        // navigation tab activity is started, and only while the fragment is still added, so a
        // context is available.
        if (mCreatingFirstGroup) {
            if (isAdded) {
                ActivityUtil.startActivity(context, NavigationTabActivity.createIntent(101))
            }
        } else {
            val extras = Intent().apply {
                putExtra("group_id", groupId)
                putExtra("group_main_type", groupType)
            }
            // Non-first creation returns the new group's id and main type to the caller under the
            // "group_id" and "group_main_type" keys.
            setResult(Activity.RESULT_OK, extras)
        }
        // Runs in both branches, so this screen always closes after a successful creation.
        finish()
    }

    /**
     * Implemented by the host context and picked up in onAttach. It is called with the current
     * institutionType when the institution row is tapped.
     */
    interface OnPublicInstitutionClickListener {
        fun onPublicInstitutionClick(type: String?)
    }
}
