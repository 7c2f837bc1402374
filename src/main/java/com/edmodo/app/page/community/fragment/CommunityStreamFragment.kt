/*
 * Shows the post stream of a single community on top of StreamFragment. The community arrives as a
 * Parcelable under the key "community", which newInstance writes into the arguments. On recreation
 * it is read back from saved state instead. Its type decides the share type, who may create polls,
 * whether the create-message item appears, and which query parameters the private getPageResult
 * sends to getCommunityStreamItems. Cached and live page loads both go through that helper and
 * differ only in passing OneAPI.cache or OneAPI.service; with no community, both return null.
 */
package com.edmodo.app.page.community.fragment

import android.os.Bundle
import android.os.Parcelable
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.stream.StreamItem
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.stream.list.StreamFragment
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.track.TrackCommunity
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.UserPermissionUtil
import com.edmodo.app.util.isDistrictAdmin
import com.edmodo.app.util.isOrgAdmin
import com.edmodo.app.util.isSchoolAdmin
import com.edmodo.library.core.kotlin.applyArguments

class CommunityStreamFragment : StreamFragment<Parcelable>() {

    private var community: Community? = null

    override fun getLayoutId(): Int {
        return R.layout.community_stream_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over the arguments, so a recreated fragment keeps the community it
        // saved. If both are missing, community stays null and every type-based check falls to its
        // default branch.
        community = if (savedInstanceState != null) {
            savedInstanceState.getParcelable("community")
        } else arguments?.getParcelable("community")

        // Community type 5 is a school, type 2 is a district.
        when (community?.type) {
            // Only school and district communities send a display tracking event; any other type,
            // or a null community, sends nothing.
            Community.TYPE_SCHOOL -> {
                TrackCommunity.TrackSchoolStreamDisplay().send()
            }
            Community.TYPE_DISTRICT -> {
                TrackCommunity.TrackDistrictStreamDisplay().send()
            }
        }
    }

    override fun getNormalViewSwipeLayoutId(): Int {
        return getNormalViewId()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The community is written under the same "community" key that onCreate reads back.
        outState.putParcelable("community", community)
        super.onSaveInstanceState(outState)
    }

    override fun getRecipient(): BaseRecipient? {
        return community
    }

    override fun getShareType(): ShareType {
        // A null community or any type other than school or district maps to ShareType.COMMUNITY.
        return when (community?.type) {
            Community.TYPE_SCHOOL -> ShareType.SCHOOL
            Community.TYPE_DISTRICT -> ShareType.DISTRICT
            else -> ShareType.COMMUNITY
        }
    }

    override fun arePollsAllowed(): Boolean {
        // School communities also admit school admins, while district communities admit only org
        // and district admins; every other type, and a null community, gets no polls.
        return when (community?.type) {
            Community.TYPE_SCHOOL -> {
                // Polls are allowed for admins.
                isOrgAdmin() || isDistrictAdmin() || isSchoolAdmin()
            }
            Community.TYPE_DISTRICT -> {
                // Polls are allowed for admins.
                isOrgAdmin() || isDistrictAdmin()
            }
            else -> false
        }
    }

    override fun doesNewMessageRequireEmailVerification(): Boolean {
        return true
    }

    override fun isSingleSelectRecipient(): Boolean {
        return true
    }

    override fun checkPostAsAdmin(): Boolean {
        return Session.isCurrentUserAdmin()
    }

    override fun shouldIncludeCreateMessageItem(): Boolean {
        // For example, a non-admin whose school id equals a school community's entityId passes
        // this role check. The create-message item then still needs canPostToCommunity and the
        // base class check to be true as well.
        val emailConfirmed = when (community?.type) {
            Community.TYPE_SCHOOL -> {
                // Only admins and users of this school can post messages.
                isOrgAdmin() || isDistrictAdmin() || isSchoolAdmin() || isCurrentUserBelongSchool
            }
            Community.TYPE_DISTRICT -> {
                // Only admins can post messages.
                isOrgAdmin() || isDistrictAdmin()
            }
            else -> false
        }

        // Check the community setting allow teachers to post.
        return emailConfirmed && UserPermissionUtil.canPostToCommunity() && super.shouldIncludeCreateMessageItem()
    }

    /**
     * An empty stream keeps the normal view rather than switching to a no-data state.
     */
    override fun showNoDataView() {
        showNormalView()
    }

    /**
     * Both page loaders delegate to the private helper below, so the query parameters chosen per
     * type are identical for cache and network.
     */
    override suspend fun getCachedPageResult(page: Int): PageResult<StreamItem>? {
        return community?.let { getPageResult(OneAPI.cache, it, page) }
    }

    override suspend fun getPageResult(page: Int): PageResult<StreamItem>? {
        return community?.let { getPageResult(OneAPI.service, it, page) }
    }

    private val isCurrentUserBelongSchool: Boolean
        get() = Session.getCurrentUserSchoolId() == community?.entityId

    /**
     * Requests the stream of the community, with the query parameters its type needs.
     */
    private fun getPageResult(
        service: OneAPI.AllServices,
        community: Community, page: Int
    ): PageResult<StreamItem>? {
        // The admin institution and verified-member flags are read once per request and shared by
        // the district and school branches.
        val id = community.entityId
        val currentUserAdminId = Session.getCurrentUserAdminInstitution()
        val isVerifiedMember = Session.isCurrentUserVerifiedInstitutionMember()

        return when (community.type) {
            Community.TYPE_PUBLISHER_COMMUNITY -> service.getCommunityStreamItems(
                page = page,
                publisherId = id
            )
            Community.TYPE_SUBJECT_COMMUNITY -> service.getCommunityStreamItems(
                page = page,
                groupId = id
            )
            // The district id is always sent. For a teacher whose admin institution is
            // "districts/42" and an id of 42, publicDistrictId is also 42, and districtTeacherId
            // is added only when the teacher is a verified member.
            Community.TYPE_DISTRICT -> service.getCommunityStreamItems(
                page = page,
                districtTeacherId = if (Session.isTeacher() && isVerifiedMember) id else null,
                publicDistrictId = if (Session.isTeacher() && (currentUserAdminId == "districts/$id" || currentUserAdminId.orEmpty().startsWith(
                        "enterprise_accounts/"
                    ))
                ) id else null,
                districtId = id
            )
            Community.TYPE_PUBLIC_DISTRICT -> service.getCommunityStreamItems(
                page = page,
                districtId = id
            )
            Community.TYPE_PARENT_DISTRICT -> service.getCommunityStreamItems(
                page = page,
                publicDistrictId = id
            )
            // Because && binds tighter than ||, the same-school condition applies only to the
            // "enterprise_accounts/" prefix. So a teacher whose admin institution starts with
            // "districts/" gets publicSchoolId for any school id, while an enterprise admin gets
            // it only for their own school.
            Community.TYPE_SCHOOL -> service.getCommunityStreamItems(
                page = page,
                schoolTeacherId = if (Session.isTeacher() && isVerifiedMember) id else null,
                publicSchoolId = if (Session.isTeacher() && (currentUserAdminId == "schools/$id" || currentUserAdminId.orEmpty().startsWith(
                        "districts/"
                    )
                            || currentUserAdminId.orEmpty().startsWith(
                        "enterprise_accounts/"
                    ) && id == Session.getCurrentUserSchoolId())
                ) id
                else null,
                schoolId = id
            )
            Community.TYPE_PUBLIC_SCHOOL -> service.getCommunityStreamItems(
                page = page,
                schoolId = id
            )
            Community.TYPE_PARENT_SCHOOL -> service.getCommunityStreamItems(
                page = page,
                publicSchoolId = id
            )
            else -> {
                // An unrecognised type is logged, no request is made, and the page result is null.
                ExceptionLogUtil.log(
                    IllegalArgumentException(
                        "Attempted to access an unknown community stream of type: ${community.type}"
                    )
                )
                null
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(community: Community?): CommunityStreamFragment {
            // The argument key must match the "community" key read in onCreate.
            return CommunityStreamFragment().applyArguments {
                putParcelable("community", community)
            }
        }

    }
}
