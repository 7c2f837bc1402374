/*
 * A LinearLayout that lets the user mark a group as private or public and, for public groups, pick
 * the institution level it is shared at. It keeps the choice in a mutable
 * GroupInstitutionLevelStatus and reports taps to an OnGroupInstitutionLevelListener. Callers call
 * attach and then init(status); init draws the radio state and, depending on whether the user is
 * an org admin, a district admin or neither, the public-type label and the institution line. Taps
 * on the radio areas write newGroupMainType. The type label opens an option popup whose choice
 * writes newInstitutionType and newInstitutionId. Before init, taps only swap radio images and
 * notify the listener, because every status write is null-safe.
 */
package com.edmodo.app.page.group.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ViewGroupInstitutionLevelBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.planner.EventOptionItem
import com.edmodo.app.page.group.enterprise.CreateEnterpriseGroupFragment
import com.edmodo.app.util.isEnterpriseDistrictAdmin
import com.edmodo.app.util.isEnterpriseOrgAdmin
import com.edmodo.app.widget.popupwindow.OptionPopupWindow

class GroupInstitutionLevelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Callbacks are fired from the view's click handlers; onSearchInstitution receives the current
     * newInstitutionType, which may be null.
     */
    interface OnGroupInstitutionLevelListener {
        fun onPublicOptionSelected()
        fun onPrivateOptionSelected()
        fun onPublicTypeClicked()
        fun onSearchInstitution(institutionType: String?)
    }

    /**
     * Holds the constructor values as a fixed baseline next to editable new* copies; the view
     * writes only the new* fields, so the pair can be compared later.
     */
    class GroupInstitutionLevelStatus(
        private val initGroupMainType: String?,
        private val initInstitutionType: String?,
        private val initInstitutionId: Long,
        institutionName: String?
    ) {
        var newGroupMainType: String? = initGroupMainType
        var newInstitutionType: String? = initInstitutionType
        var newInstitutionId: Long = initInstitutionId
        var newInstitutionName: String? = institutionName

        /**
         * The name is left out of the comparison, so changing only newInstitutionName still
         * returns false. Example: baseline type "district_type", id 5; picking the specific-school
         * option makes the type "school_type" and the id 0, so this returns true.
         */
        fun hasChanged(): Boolean {
            return newGroupMainType != initGroupMainType
                    || newInstitutionType != initInstitutionType
                    || newInstitutionId != initInstitutionId
        }

        fun hasGroupMainTypeChanged() = newGroupMainType != initGroupMainType

        /**
         * Public means exactly the enterprise main-type string; any other value, null included, is
         * treated as private.
         */
        fun isPublicOptionEnable(): Boolean {
            return newGroupMainType == "main_type_enterprise_group"
        }

        /**
         * Sets id and display name together; newInstitutionType is left as it is.
         */
        fun updateInstitution(id: Long, name: String?) {
            newInstitutionId = id
            newInstitutionName = name
        }

        internal fun hasInstitutionType(): Boolean {
            // Both null and "" count as no type.
            return !newInstitutionType.isNullOrEmpty()
        }

        /**
         * 0 stands for no institution chosen; isValidInstitutionId stays false until a positive id
         * is set again.
         */
        internal fun resetInstitutionId() {
            newInstitutionId = 0
        }

        /**
         * Only strictly positive ids count, so 0 and negative ids are invalid.
         */
        internal fun isValidInstitutionId() = newInstitutionId > 0
    }

    /**
     * The binding is inflated with this view as parent, so the layout's widgets become children of
     * this LinearLayout.
     */
    private val binding: ViewGroupInstitutionLevelBinding = ViewGroupInstitutionLevelBinding.inflate(
        LayoutInflater.from(context),
        this
    )

    /**
     * Options for org admins. The index picks the branch in the popup handler, the key is what
     * gets stored as newInstitutionType, and the value is the label. Lazy, so the string lookups
     * run only on first use.
     */
    private val orgMenuOptions by lazy {
        listOf(
            EventOptionItem(
                CreateEnterpriseGroupFragment.TYPE_PUBLIC_TO_EVERYONE_AT_INSTITUTION,
                "enterprise_type",
                Edmodo.getStringById(R.string.enterprise_every_at_institution, Session.getEnterpriseAccountName())
            ),
            EventOptionItem(
                CreateEnterpriseGroupFragment.TYPE_PUBLIC_TO_SPECIFIC_DISTRICT,
                "district_type",
                Edmodo.getStringById(R.string.enterprise_specific_district)
            ),
            EventOptionItem(
                CreateEnterpriseGroupFragment.TYPE_PUBLIC_TO_SPECIFIC_SCHOOL,
                "school_type",
                Edmodo.getStringById(R.string.enterprise_specific_school)
            )
        )
    }

    /**
     * Options for district admins. The first entry reuses the everyone-at-institution index but
     * carries the key "district_type".
     */
    private val districtMenuOptions by lazy {
        listOf(
            EventOptionItem(
                CreateEnterpriseGroupFragment.TYPE_PUBLIC_TO_EVERYONE_AT_INSTITUTION,
                "district_type",
                Edmodo.getStringById(R.string.enterprise_every_at_district)
            ),
            EventOptionItem(
                CreateEnterpriseGroupFragment.TYPE_PUBLIC_TO_SPECIFIC_SCHOOL,
                "school_type",
                Edmodo.getStringById(R.string.enterprise_specific_school)
            )
        )
    }

    /**
     * Stays null until attach; every call goes through ?. so a missing listener is skipped.
     */
    private var listener: OnGroupInstitutionLevelListener? = null
    /**
     * Stays null until init, and every update to it is null-safe.
     */
    private var status: GroupInstitutionLevelStatus? = null
    /**
     * Kept as fields so the type-label handler can reuse publicOptionClick and mark the group
     * public before opening its popup.
     */
    private var publicOptionClick: OnClickListener? = null
    private var privateOptionClick: OnClickListener? = null
    private var publicInstitutionSelectClick: OnClickListener? = null

    /**
     * The container is wired to the private handler; the public radio, title and tips are wired to
     * the public handler.
     */
    init {
        publicOptionClick = OnClickListener {
            publicOptionSelected()
        }
        privateOptionClick = OnClickListener {
            privateOptionSelected()
        }
        // Tapping the institution line selects public first, so the listener's search request sees
        // the public main type already stored.
        publicInstitutionSelectClick = OnClickListener {
            publicOptionSelected()
            listener?.onSearchInstitution(status?.newInstitutionType)
        }

        binding.layoutPublicPrivateOption.setOnClickListener(privateOptionClick)
        binding.ivPublicRadio.setOnClickListener(publicOptionClick)
        binding.tvPublicTitle.setOnClickListener(publicOptionClick)
        binding.tvPublicTips.setOnClickListener(publicOptionClick)
        binding.tvPublicInstitution.setOnClickListener(publicInstitutionSelectClick)
    }

    fun attach(groupInstitutionLevelListener: OnGroupInstitutionLevelListener?) {
        this.listener = groupInstitutionLevelListener
    }

    /**
     * Rendering happens only here; calling init again redraws and, for users who are neither kind
     * of admin, rewrites the status institution fields again.
     */
    fun init(status: GroupInstitutionLevelStatus?) {
        this.status = status
        showGroupInstitution()
    }

    /**
     * The radio is drawn with the enable* helpers, which change only images, so no listener
     * callback fires during rendering.
     */
    private fun showGroupInstitution() {
        val institutionName = status?.newInstitutionName
        if (status?.isPublicOptionEnable() == true) {
            enablePublicOptionSelected()
        } else {
            enablePrivateOptionSelected()
        }

        if (isEnterpriseOrgAdmin()) {
            binding.tvPublicTips.text = Edmodo.getStringById(R.string.enterprise_public_group_tips)
            binding.tvPublicTypes.visibility = VISIBLE

            // All four checks must pass to restore the saved label and name. Example: public, id
            // 12, type "school_type", name set gives the specific-school label and shows the name.
            // If any check fails, the institution line is hidden and the label keeps its layout
            // text.
            if (status?.isPublicOptionEnable() == true && status?.isValidInstitutionId() == true && status?.hasInstitutionType() == true && !institutionName.isNullOrEmpty()) {
                val publicTypeOption =
                    retrieveMenuOption(orgMenuOptions, status?.newInstitutionType)
                publicTypeOption?.let {
                    binding.tvPublicTypes.text = it.value
                }
                // For "enterprise_type" and "public_type" the line is not made visible here, so it
                // keeps its current visibility. "public_type" matches no org option, so the label
                // is also left unchanged.
                if (status?.newInstitutionType != "enterprise_type" && status?.newInstitutionType != "public_type") {
                    binding.tvPublicInstitution.visibility = VISIBLE
                    binding.tvPublicInstitution.text = institutionName
                }
            } else {
                binding.tvPublicInstitution.visibility = GONE
            }

            // A new click handler is set on each init, replacing the earlier one. It notifies the
            // listener, marks the group public, then opens the popup.
            binding.tvPublicTypes.setOnClickListener {
                listener?.onPublicTypeClicked()
                publicOptionClick?.onClick(it)
                showOrgMenuPopupWindow()
            }
        } else if (isEnterpriseDistrictAdmin()) {
            binding.tvPublicTips.text = Edmodo.getStringById(R.string.enterprise_public_group_tips)
            binding.tvPublicTypes.visibility = VISIBLE
            if (status?.isPublicOptionEnable() == true && status?.isValidInstitutionId() == true && status?.hasInstitutionType() == true && !institutionName.isNullOrEmpty()) {
                val publicTypeOption =
                    retrieveMenuOption(districtMenuOptions, status?.newInstitutionType)
                publicTypeOption?.let {
                    binding.tvPublicTypes.text = it.value
                }
                // For district admins only "district_type" covers the whole district; any other
                // saved type shows the institution name.
                if (status?.newInstitutionType != "district_type") {
                    binding.tvPublicInstitution.visibility = VISIBLE
                    binding.tvPublicInstitution.text = institutionName
                }
            } else {
                binding.tvPublicInstitution.visibility = GONE
            }

            binding.tvPublicTypes.setOnClickListener {
                listener?.onPublicTypeClicked()
                publicOptionClick?.onClick(it)
                showDistrictMenuPopupWindow()
            }
        } else {
            // Users who are neither kind of admin get no type choice. The status is forced to
            // their own school id with type "school_type", so hasChanged can be true right after
            // init if the baseline differed.
            binding.tvPublicTypes.visibility = GONE
            binding.tvPublicInstitution.visibility = GONE
            binding.tvPublicTips.text = Edmodo.getStringById(
                R.string.enterprise_public_group_school_tips,
                Session.getCurrentUserSchoolName()
            )
            status?.newInstitutionId = Session.getCurrentUserSchoolId()
            status?.newInstitutionType = "school_type"
        }
    }

    private fun retrieveMenuOption(
        optionItems: List<EventOptionItem>,
        institutionType: String?
    ): EventOptionItem? {
        // Returns the first option whose key equals the type. None of the keys here is null, so a
        // null type gives null.
        return optionItems.firstOrNull { it.getKey() == institutionType }
    }

    /**
     * The whole-institution choice takes the enterprise account id and hides the institution line.
     * The specific district and school choices reset the id to 0 and show a select prompt, so the
     * status stays invalid until an institution is supplied through updateInstitution.
     */
    private fun showOrgMenuPopupWindow() {
        val popupWindow = OptionPopupWindow(context)
        popupWindow.setOptions(orgMenuOptions)
            .setOnItemClickListener(object : OptionPopupWindow.OnItemClickListener {
                override fun onItemClick(optionItem: EventOptionItem) {
                    binding.tvPublicTypes.text = optionItem.getValue()
                    when (optionItem.getIndex()) {
                        CreateEnterpriseGroupFragment.TYPE_PUBLIC_TO_EVERYONE_AT_INSTITUTION -> {
                            binding.tvPublicInstitution.visibility = GONE
                            status?.newInstitutionId = Session.getEnterpriseAccountId()
                            status?.newInstitutionType = optionItem.getKey()
                        }

                        CreateEnterpriseGroupFragment.TYPE_PUBLIC_TO_SPECIFIC_DISTRICT -> {
                            binding.tvPublicInstitution.text = Edmodo.getStringById(R.string.enterprise_select_district)
                            binding.tvPublicInstitution.visibility = VISIBLE
                            status?.resetInstitutionId()
                            status?.newInstitutionType = optionItem.getKey()
                        }

                        CreateEnterpriseGroupFragment.TYPE_PUBLIC_TO_SPECIFIC_SCHOOL -> {
                            binding.tvPublicInstitution.text = Edmodo.getStringById(R.string.enterprise_select_school)
                            binding.tvPublicInstitution.visibility = VISIBLE
                            status?.resetInstitutionId()
                            status?.newInstitutionType = optionItem.getKey()
                        }
                    }
                    popupWindow.dismiss()
                }
            }).showAsPopupGravity(
                binding.tvPublicTypes,
                514
            )
    }

    /**
     * Same flow as the org popup, but the whole-district choice takes the current user's district
     * id.
     */
    private fun showDistrictMenuPopupWindow() {
        val popupWindow = OptionPopupWindow(context)
        popupWindow.setOptions(districtMenuOptions)
            .setOnItemClickListener(object : OptionPopupWindow.OnItemClickListener {
                override fun onItemClick(optionItem: EventOptionItem) {
                    binding.tvPublicTypes.text = optionItem.getValue()
                    when (optionItem.getIndex()) {
                        CreateEnterpriseGroupFragment.TYPE_PUBLIC_TO_EVERYONE_AT_INSTITUTION -> {
                            binding.tvPublicInstitution.visibility = GONE
                            status?.newInstitutionId = Session.getCurrentUserDistrictId()
                            status?.newInstitutionType = optionItem.getKey()
                        }

                        CreateEnterpriseGroupFragment.TYPE_PUBLIC_TO_SPECIFIC_SCHOOL -> {
                            binding.tvPublicInstitution.text = Edmodo.getStringById(R.string.enterprise_select_school)
                            binding.tvPublicInstitution.visibility = VISIBLE
                            status?.resetInstitutionId()
                            status?.newInstitutionType = optionItem.getKey()
                        }
                    }
                    popupWindow.dismiss()
                }
            }).showAsPopupGravity(
                binding.tvPublicTypes,
                514
            )
    }

    /**
     * The status is updated before the listener is called, so the callback can read the new main
     * type.
     */
    private fun publicOptionSelected() {
        status?.newGroupMainType = "main_type_enterprise_group"
        enablePublicOptionSelected()
        listener?.onPublicOptionSelected()
    }

    /**
     * Swaps only the radio images; the status and the listener are not touched.
     */
    private fun enablePublicOptionSelected() {
        binding.ivPrivateRadio.setImageResource(R.drawable.ic_blue_radio_unselected)
        binding.ivPublicRadio.setImageResource(R.drawable.ic_blue_radio_selected)
    }

    /**
     * Mirrors publicOptionSelected with the private main-type string.
     */
    private fun privateOptionSelected() {
        status?.newGroupMainType = "main_type_private_group"
        enablePrivateOptionSelected()
        listener?.onPrivateOptionSelected()
    }

    private fun enablePrivateOptionSelected() {
        binding.ivPrivateRadio.setImageResource(R.drawable.ic_blue_radio_selected)
        binding.ivPublicRadio.setImageResource(R.drawable.ic_blue_radio_unselected)
    }
}
