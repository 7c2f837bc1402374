/*
 * Supplies the rows for a popup list of sharing audiences, picking one of four fixed option sets
 * by the type constant passed at construction. The constructor fills popupOption once through the
 * matching init method. getView then binds each entry into a reused share_option_item row through
 * PopupOptionViewHolder. For the public, school and district sets, each row's checkbox state is
 * asked from PopupOptionsAdapterListener on every bind, while the sharing set always shows
 * unchecked boxes. Which school and district entries appear depends on the Session's admin
 * institution string, read only at construction.
 */
package com.edmodo.app.page.stream.composer

import android.content.Context
import android.database.DataSetObserver
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.hasJoinedNormalSchool
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.util.Check
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.library.core.kotlin.inflate

class PopupOptionsAdapter(context: Context, private val type: Int, private val listener: PopupOptionsAdapterListener) : ListAdapter {

    private val popupOption: MutableList<PopupOption> = mutableListOf()

    init {
        // An unknown type is only logged, not thrown, so the adapter is created with an empty list
        // and getCount returns 0.
        when (type) {
            TYPE_PUBLIC_OPTIONS -> initPublicOptions(context)
            TYPE_SHARING_OPTIONS -> initShareOptions(context)
            TYPE_SCHOOL_OPTIONS -> initSchoolOptions(context)
            TYPE_DISTRICT_OPTIONS -> initDistrictOptions(context)
            else -> ExceptionLogUtil.log(IllegalArgumentException("${PopupOptionsAdapter::class.java.name} Invalid type: $type"))
        }
    }

    override fun getCount(): Int {
        return popupOption.size
    }

    override fun getItem(position: Int): PopupOption {
        return popupOption[position]
    }

    /**
     * Ids are the positions; they hold steady because popupOption is only filled during
     * construction.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Rows are recycled: an existing convertView keeps the holder stored in its tag, so
        // findViewById runs only when a row is first inflated.
        val convertViewP = convertView ?: parent.inflate(PopupOptionViewHolder.LAYOUT_ID)
        var viewHolder = convertViewP.tag as? PopupOptionViewHolder

        if (viewHolder == null) {
            viewHolder = PopupOptionViewHolder(convertViewP)
            convertViewP.tag = viewHolder
        }

        val item = getItem(position)
        // The selection is not stored here but fetched from the listener at bind time, so a
        // redrawn row shows whatever the listener reports then.
        when (type) {
            TYPE_PUBLIC_OPTIONS, TYPE_SCHOOL_OPTIONS, TYPE_DISTRICT_OPTIONS ->
                viewHolder.setShareOption(item, listener.isPublicOptionSelected(item))
            TYPE_SHARING_OPTIONS -> viewHolder.setShareOption(item)
        }

        return convertViewP
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isEmpty(): Boolean {
        return false
    }

    override fun areAllItemsEnabled(): Boolean {
        return true
    }

    override fun isEnabled(position: Int): Boolean {
        return true
    }

    override fun registerDataSetObserver(observer: DataSetObserver) {
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
    }

    private fun initSchoolOptions(context: Context) {
        // A null admin institution becomes an empty string and matches none of the prefixes below.
        // For example, a value beginning with schools/ yields three entries, while any value
        // without one of the three prefixes leaves only the school staff entry.
        popupOption.clear()

        popupOption.add(PopupOption(ShareType.SCHOOL, 5, context.getString(R.string.my_school_staff), null))

        val userInstitutionResource = Session.getCurrentUserAdminInstitution().orEmpty()
        if (userInstitutionResource.startsWith("enterprise_accounts/")
                || userInstitutionResource.startsWith("districts/")
                || userInstitutionResource.startsWith("schools/")) {

            popupOption.add(PopupOption(ShareType.PUBLIC_SCHOOL, 6, context.getString(R.string.staff_students_and_parents), null))
            popupOption.add(PopupOption(ShareType.PARENT_SCHOOL, 7, context.getString(R.string.parents), null))
        }
    }

    private fun initDistrictOptions(context: Context) {
        popupOption.clear()

        popupOption.add(PopupOption(ShareType.DISTRICT, 2, context.getString(R.string.my_district_staff), null))

        // Unlike the school set, a schools/ prefix does not qualify here, so a school-level admin
        // gets only the district staff entry.
        val userInstitutionResource = Session.getCurrentUserAdminInstitution().orEmpty()
        if (userInstitutionResource.startsWith("enterprise_accounts/")
                || userInstitutionResource.startsWith("districts/")) {

            popupOption.add(PopupOption(ShareType.PUBLIC_DISTRICT, 3, context.getString(R.string.staff_students_and_parents), null))
            popupOption.add(PopupOption(ShareType.PARENT_DISTRICT, 4, context.getString(R.string.parents), null))
        }
    }

    private fun initPublicOptions(context: Context) {
        popupOption.clear()

        // Entries are added in display order: teachers_on_edmodo first, then the optional school
        // and district rows, and connections last, giving two to four rows.
        popupOption.add(PopupOption(ShareType.PUBLIC_ALL_EDMODO, context.getString(R.string.teachers_on_edmodo), R.drawable.ic_globe_small_black, R.drawable.ic_globe_tiny_gray50))

        // The school row requires hasJoinedNormalSchool(); when the session has no school name,
        // the generic my_school string is shown instead.
        if (hasJoinedNormalSchool()) {

            val schoolName = Session.getCurrentUserSchoolName()
            popupOption.add(PopupOption(ShareType.SCHOOL,
                    5,
                    if (!schoolName.isNullOrEmpty()) schoolName else context.getString(R.string.my_school),
                    R.drawable.ic_school_small_black,
                    R.drawable.ic_school_tiny_gray50))
        }

        val userInstitutionResource = Session.getCurrentUserAdminInstitution().orEmpty()
        // This is a substring test, not the prefix test used by the other sets, so any institution
        // string containing district, such as one starting with districts/, adds the district row.
        if (userInstitutionResource.contains("district")) {

            val districtName = Session.getCurrentUserDistrictName()
            popupOption.add(PopupOption(ShareType.DISTRICT,
                    2,
                    if (!districtName.isNullOrEmpty()) districtName else context.getString(R.string.my_district),
                    R.drawable.svg_ic_district_small,
                    R.drawable.ic_district_tiny_gray50))
        }

        popupOption.add(PopupOption(ShareType.CONNECTIONS, context.getString(R.string.my_connections), R.drawable.ic_network_small_black, R.drawable.ic_network_tiny_gray50))
    }

    private fun initShareOptions(context: Context) {
        popupOption.clear()
        // A fixed set of three entries, each with a name and a description line.
        popupOption.add(PopupOption(ShareType.PUBLIC, context.getString(R.string.public_sharing), context.getString(R.string.share_to_connections_schools_district)))
        popupOption.add(PopupOption(ShareType.CLASS, context.getString(R.string.post_to_class), context.getString(R.string.post_to_any_of_your_classes)))
        popupOption.add(PopupOption(ShareType.GROUP, context.getString(R.string.post_to_group), context.getString(R.string.post_to_any_of_your_groups)))
    }

    private class PopupOptionViewHolder(itemView: View) {

        private val ivAudience: ImageView = itemView.findViewById(R.id.audienceIcon)
        private val tvName: TextView = itemView.findViewById(R.id.textViewName)
        private val tvDescription: TextView = itemView.findViewById(R.id.textViewDescription)
        private val checkBox: AppCompatCheckBox = itemView.findViewById(R.id.checkBox)

        fun setShareOption(shareOption: PopupOption) {
            setShareOption(shareOption, false)
        }

        /**
         * Text and visibility are set on every bind because the view is reused; the description
         * collapses with GONE when it is null or empty.
         */
        fun setShareOption(shareOption: PopupOption, isSelected: Boolean) {
            val description = shareOption.description

            tvName.text = shareOption.name
            tvDescription.text = description
            tvDescription.visibility = if (Check.isNullOrEmpty(description)) View.GONE else View.VISIBLE

            // The checkbox is always shown; its state is the isSelected argument, which is false
            // for the one-argument overload.
            checkBox.visibility = View.VISIBLE
            checkBox.isChecked = isSelected

            // An icon id of 0 leaves ivAudience as it was, so only options with an icon change it.
            if (shareOption.audienceIcon != 0) {
                ivAudience.visibility = View.VISIBLE
                ivAudience.setImageResource(shareOption.audienceIcon)
            }
        }

        companion object {
            val LAYOUT_ID = R.layout.share_option_item
        }
    }

    /**
     * Implemented by the popup's owner to report which option is chosen; called from getView for
     * every public, school or district row.
     */
    interface PopupOptionsAdapterListener {
        fun isPublicOptionSelected(popupOption: PopupOption): Boolean
    }

    companion object {
        /**
         * Values accepted by the constructor's type argument; any other value yields an empty
         * adapter.
         */
        const val TYPE_PUBLIC_OPTIONS = 0
        const val TYPE_SHARING_OPTIONS = 1
        const val TYPE_SCHOOL_OPTIONS = 2
        const val TYPE_DISTRICT_OPTIONS = 3
    }
}
