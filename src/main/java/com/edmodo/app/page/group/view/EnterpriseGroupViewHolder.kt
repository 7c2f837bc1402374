/*
 * Fills one enterprise-group row: colour, title, new-posts badge, a subtitle and an optional
 * description. The two flags come from the adapter and decide whether the description and the
 * member's role are shown. setData sets every view on each call, either visible or hidden, so a
 * recycled row keeps nothing from the group it showed before. The subtitle joins up to three parts
 * (role, listing type, member count) with a format string that depends on how many parts are
 * present.
 */
package com.edmodo.app.page.group.view

import android.widget.TextView

import androidx.core.view.isVisible

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.EnterpriseGroupListItemBinding
import com.edmodo.app.model.datastructure.recipients.EnterpriseGroup
import com.edmodo.app.util.ClassColorUtil
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.adapter.getString

class EnterpriseGroupViewHolder(
    override val binding: EnterpriseGroupListItemBinding,
    private val listener: EnterpriseGroupListAdapter.EnterpriseGroupAdapterListener,
    private val shouldShowDescription: Boolean = false,
    private val shouldShowRoleInGroup: Boolean = true
) : BaseViewHolder(binding) {

    fun setData(group: EnterpriseGroup?) {
        // The listener is set again on each bind, so a recycled row reports its current group.
        itemView.setOnClickListener { listener.onGroupClick(group) }
        ClassColorUtil.setColor(binding.classColorView, group)

        // Group Name
        binding.textViewGroupName.text = group?.title

        val newPostsCountString = group?.newPostsCount.orEmpty()
        val newPostsCount = group?.newPostsCount?.toIntOrNull()
        // The badge shows for the exact string "99+" or a positive integer. "5" shows "5", while
        // "0", a non-numeric string or null hides it.
        val shouldShow99PlusBadge = group?.newPostsCount == "99+"

        // Badge visibility and text
        val badge = binding.textViewBadgeCount

        if (shouldShow99PlusBadge || (newPostsCount != null && newPostsCount > 0)) {
            badge.isVisible = true
            badge.text = newPostsCountString
        } else {
            badge.isVisible = false
        }

        // Group info and description
        setGroupInfoSubTitle(group)

        val groupDescription: TextView = binding.textViewGroupDescription
        // The description needs the flag to be on and a non-blank text; otherwise the view is
        // hidden.
        if (shouldShowDescription &&
            group != null && !group.description.isNullOrBlank()) {
            groupDescription.isVisible = true
            groupDescription.text = group.description
        } else {
            groupDescription.isVisible = false
        }
    }

    private fun setGroupInfoSubTitle(group: EnterpriseGroup?) {

        val subTitleList = ArrayList<String>()

        // Role
        if (shouldShowRoleInGroup) {
            // Status values outside 0 to 4 give an empty role, so no role part is added.
            val role: String = when (EnterpriseGroup.getMemberStatusInt(group?.membershipStatus)) {
                0 -> getString(R.string.member_owner)
                1 -> getString(R.string.admin)
                2, 3, 4 -> getString(R.string.member)
                else -> ""
            }

            if (role.isNotBlank()) {
                subTitleList.add(role)
            }
        }

        // Group Listing / Privacy Status
        var listing: String = ""

        // When groupListing is null, or the group is null, the private label is used. An empty
        // list adds nothing. Only the first entry's type counts, and an unrecognised type also
        // adds nothing. The let block returns Unit, so the run block runs only in the null case.
        group?.groupListing?.let { list ->
            if (list.isNotEmpty()) {
                listing = when (list.first().listingType) {
                    "public_type" -> getString(R.string.public_type)
                    "district_type" -> getString(R.string.district)
                    "enterprise_type" -> getString(R.string.org)
                    "school_type" -> getString(R.string.school)
                    else -> ""
                }
            }
        } ?: run {
            listing = getString(R.string.enterprise_group_type_private)
        }
        if (listing.isNotBlank()) {
            subTitleList.add(listing)
        }

        // Members
        val members: String = (group?.numMembers ?: 0).let { numMembers ->
            itemView.resources.getQuantityString(R.plurals.x_members_plural, numMembers, numMembers)
        }
        if (members.isNotBlank()) {
            subTitleList.add(members)
        }

        // Display info
        binding.textViewGroupInfo.text = when (subTitleList.size) {
            1 -> subTitleList[0]
            2 -> getString(R.string.x_in_y, subTitleList[0], subTitleList[1])
            3 -> getString(R.string.x_dot_y_dot_z, subTitleList[0], subTitleList[1], subTitleList[2])
            else -> ""
        }
    }
}
