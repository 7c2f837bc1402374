/*
 * Answers feature-access questions for the signed-in user by reading the user type, email
 * verification, creation time, birthday, enterprise permissions and integration flags from
 * Session, along with the device locale and an A/B flag. No state is kept between calls, so every
 * check reads Session afresh. The only shared data are the release-time constant and the admin
 * role map. Both public teacher-follow overloads feed one private rule, and the primary-email
 * check is built on the filtered permission list.
 */
package com.edmodo.app.util

import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.profile.EnterpriseAccountPermission
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.recipients.UserType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic

object UserPermissionUtil {

    // Accounts created before this time (epoch millis) may follow without a verified email.
    private const val FOLLOW_RELEASE_DATE = 1559779200000L

    @JvmStatic
    fun hasDiscover(): Boolean {
        val userType = Session.getCurrentUserType()
        return userType == User.TYPE_TEACHER ||
            userType == User.TYPE_STUDENT
    }

    @JvmStatic
    fun hasHnpShare(): Boolean {
        return Session.getCurrentUserType() == User.TYPE_TEACHER
    }

    @JvmStatic
    fun hasHashtag(): Boolean {
        return Session.getCurrentUserType() == User.TYPE_TEACHER
    }

    @JvmStatic
    fun hasMyRewards() : Boolean {
        return Session.getCurrentUserType() == User.TYPE_TEACHER &&
            ABTestUtils.isEdmodoRewardsProgramEnabled()
    }

    @JvmStatic
    fun hasTeacherFollow(user: User?): Boolean {
        return if (user != null) {
            hasTeacherFollow(user.isEmailVerified, user.createdAt)
        } else false
    }

    @JvmStatic
    fun hasTeacherFollow(): Boolean {
        return hasTeacherFollow(
            Session.isCurrentUserEmailVerified(),
            Session.getCurrentUserCreatedAt()
        )
    }

    /**
     * Follow is granted when the email is verified, or when createdAt parses to a time strictly
     * before FOLLOW_RELEASE_DATE; an unverified user whose createdAt is null or unparseable gets
     * false.
     */
    private fun hasTeacherFollow(isEmailVerified: Boolean, createdAt: String?): Boolean {
        val date = DateUtil.getDateFromUTCString(createdAt)
        val timeStampFromCreateAtStr = date?.time
        return isEmailVerified ||
            (timeStampFromCreateAtStr != null && timeStampFromCreateAtStr < FOLLOW_RELEASE_DATE)
    }

    @JvmStatic
    fun hasUSLocale(): Boolean {
        // The device country and the US country code are compared ignoring case.
        return DeviceUtil.deviceLocale.country.equals(Locale.US.country, true)
    }

    @JvmStatic
    fun hasEnLanguage(): Boolean {
        return DeviceUtil.deviceLanguage.equals("en", true)
    }

    @JvmStatic
    fun canPostToCommunity(): Boolean {
        return Session.getCurrentUserType() != User.TYPE_STUDENT &&
            Session.isCurrentUserVerifiedInstitutionMember()
    }

    @JvmStatic
    fun getCurrentUserPermission(onlyAdmin: Boolean): List<EnterpriseAccountPermission>? {
        val currentUserType = Session.getCurrentUserType()
        val currentAdminInstitution = Session.getCurrentUserAdminInstitution()
        // Yields null when Session has no permissions or every entry is null. When onlyAdmin is
        // false, a permission matches if its lowercased role equals the current user type string.
        // Otherwise it must map through adminTypeMap to the current admin institution, so
        // "school_admin" matches an institution of "schools" even when onlyAdmin is true.
        return Session.getEnterpriseAccountPermissions()?.filterNotNull()?.let { permissions ->
            if (permissions.isNotEmpty()) {
                permissions.filter {
                    val role = it.role
                    return@filter if (!onlyAdmin && (role != null &&
                            role.toLowerCase(Locale.ENGLISH) == UserType.getUserTypeString(
                                currentUserType
                            ))
                    ) {
                        true
                    } else {
                        adminTypeMap[it.role] == currentAdminInstitution
                    }
                }
            } else {
                null
            }
        }
    }

    @JvmStatic
    fun getCurrentUserCanChangePrimaryEmail(onlyAdmin: Boolean): Boolean {
        val currentUserPermission = getCurrentUserPermission(onlyAdmin)

        // A null or empty filtered list defaults to allowing the change; otherwise a single
        // permission granting it is enough.
        return if (currentUserPermission != null && currentUserPermission.isNotEmpty()) {
            currentUserPermission.any { it.canChangePrimaryEmail }
        } else {
            true
        }
    }

    /**
     * The default birthday is the session birthday parsed as yyyy-MM-dd. A null birthday gives
     * false; otherwise the result depends on whether birthday plus 13 years is judged before now,
     * so someone born ten years ago is covered.
     */
    @JvmStatic
    @JvmOverloads
    fun isCoveredByCOPPA(
        birthday: Date? = DateUtil.getDateFromString(
            Session.getCurrentUserBirthday(),
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        )
    ) =
        birthday != null && !DateUtil.isBeforeCurrentDate(DateUtil.addYears(birthday, 13))

    @JvmStatic
    fun hasZoom() : Boolean {
        return isEnterpriseUser() && (Session.hasZoomEnabled() || Session.licensedZoomEnabled())
    }

    @JvmStatic
    fun hasTeams() : Boolean {
        return isEnterpriseUser() && Session.hasTeamsEnabled()
    }

    /**
     * Roles missing from this map look up as null, so they compare equal only when the session's
     * admin institution is also null.
     */
    private val adminTypeMap =
        mapOf(
            "enterprise_admin" to "enterprise_accounts",
            "district_admin" to "districts",
            "school_admin" to "schools"
        )
}
