/*
 * Keeps the signed-in user's session and profile in SharedPref and reads it back: API tokens and
 * their expiry, identity and role, school and district membership, enterprise account, phone
 * numbers and ad settings. Data enters through saveCurrentUser, saveCurrentUserProfile,
 * updateUserSchoolState, the phone setters and saveAdMetadata. Each of these copies fields from a
 * response object into separate SharedPref keys, and the many getters later read those keys back
 * one at a time. Because every value lives in SharedPref and nothing is cached here, a write is
 * seen by the next read, and deleteSession is the one place that wipes the stored files. Some
 * checks depend on keys written by another method, so the save methods must run before those
 * checks give meaningful answers. For example, saveAdMetadata and the role checks read the stored
 * user type, and the community builders read the school and district keys.
 */
package com.edmodo.app.model

import android.webkit.CookieManager
import com.edmodo.app.model.datastructure.District
import com.edmodo.app.model.datastructure.School
import com.edmodo.app.model.datastructure.ads.Ads
import com.edmodo.app.model.datastructure.profile.EnterpriseAccountPermission
import com.edmodo.app.model.datastructure.profile.UserMobileNumbersItem
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.recipients.UserAvatars
import com.edmodo.app.model.datastructure.recipients.UserSchool
import com.edmodo.app.model.datastructure.recipients.UserSchoolState
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.track.saveUserProperties
import com.edmodo.app.track.setAnonymousPropertiesIfNeeded
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.AdsUtil
import com.edmodo.app.util.isEnterpriseUser
import com.edmodo.library.util.JsonUtil
import com.fasterxml.jackson.core.type.TypeReference
import kotlin.jvm.JvmStatic

object Session {
    /**
     * Safety margin, in seconds, subtracted from the server's token lifetime in
     * isAccessTokenExpired. The token is treated as expired 30 × 60 = 1800 seconds before the
     * server would reject it.
     */
    private const val ONE_API_EXPIRE_THRESHOLD_IN_SECOND = 30 * 60

    /**
     * Ends the local session by clearing both SharedPref files and the WebView cookies, then
     * calling setAnonymousPropertiesIfNeeded. The anonymous call comes last so that it runs after
     * the user and A/B test data are gone.
     */
    fun deleteSession() {
        SharedPref.clearUserFile()
        SharedPref.clearAbTestFile()
        clearCookies()
        setAnonymousPropertiesIfNeeded()
    }

    /**
     * Removes every cookie held by the platform CookieManager, which WebViews share. Passing null
     * as the callback means the caller is not told when the removal finishes.
     */
    fun clearCookies() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
    }


    /**
     * The access token stored in SharedPref. Writing it also stamps accessTokenLastUpdatedAt,
     * which starts the expiry clock that isAccessTokenExpired measures against.
     */
    var accessToken: String?
        get() = SharedPref[SharedPrefKey.ONE_API_ACCESS_TOKEN]
        set(value) {
            // Null is stored as an empty string, so setting the token to null makes
            // isAccessTokenExpired return true on its isNullOrEmpty test.
            SharedPref[SharedPrefKey.ONE_API_ACCESS_TOKEN] = value ?: ""
            // The timestamp is taken at write time, not when the server issued the token. The
            // lifetime in expireInSecond is therefore counted from the moment this setter ran.
            accessTokenLastUpdatedAt = System.currentTimeMillis()
        }

    /**
     * True only when a non-empty refresh token is stored. Because the setter turns null into an
     * empty string, clearing the token makes this return false.
     */
    fun hasRefreshToken() = !refreshToken.isNullOrEmpty()

    /**
     * Unlike accessToken, writing this does not touch the update timestamp, so replacing only the
     * refresh token leaves the access-token expiry clock unchanged.
     */
    var refreshToken: String?
        get() = SharedPref[SharedPrefKey.ONE_API_REFRESH_TOKEN]
        set(value) {
            SharedPref[SharedPrefKey.ONE_API_REFRESH_TOKEN] = value ?: ""
        }

    /**
     * Token lifetime in seconds as given with the access token. isAccessTokenExpired reads it at
     * check time, so setting it before or after accessToken gives the same result as long as both
     * are set before the next check.
     */
    var expireInSecond: Int
        get() = SharedPref[SharedPrefKey.ONE_API_ACCESS_TOKEN_EXPIRES_IN]
        set(value) {
            SharedPref[SharedPrefKey.ONE_API_ACCESS_TOKEN_EXPIRES_IN] = value
        }

    /**
     * Expired if no token is stored, or if the time since the token was set exceeds its lifetime
     * minus the 1800-second margin. With expireInSecond = 3600 the allowed window is (3600 − 1800)
     * × 1000 = 1,800,000 ms, so the token counts as expired after 30 minutes. With expireInSecond
     * at or below 1800 the window is zero or negative, and any elapsed time greater than that
     * counts as expired.
     */
    val isAccessTokenExpired: Boolean
        get() {
            // The margin difference is an Int but is multiplied by 1000L, so the milliseconds are
            // computed as a Long and the product cannot overflow Int.
            return accessToken.isNullOrEmpty()
                    || System.currentTimeMillis() - accessTokenLastUpdatedAt > (expireInSecond - ONE_API_EXPIRE_THRESHOLD_IN_SECOND) * 1000L
        }


    /**
     * Epoch milliseconds of the last accessToken write. It is private because only the accessToken
     * setter updates it and only isAccessTokenExpired reads it.
     */
    private var accessTokenLastUpdatedAt: Long
        get() = SharedPref[SharedPrefKey.ONE_API_ACCESS_TOKEN_UPDATED_AT]
        set(value) {
            SharedPref[SharedPrefKey.ONE_API_ACCESS_TOKEN_UPDATED_AT] = value
        }

    /**
     * Stores a full profile response. Compared with saveCurrentUser it also writes the user
     * country, the A/B test placements, school city, state and cover image, district details from
     * the nested district object, and the school verification status. It does not write username,
     * formal name, subjects, sync, ads eligibility, admin institution or the enterprise feature
     * flags, so those keys keep whatever was stored earlier.
     */
    fun saveCurrentUserProfile(user: User?) {
        // A null user writes nothing, and every previously stored value stays as it was.
        if (user == null) return

        // A/B placements are saved before any other field, ahead of the SharedPref writes for this
        // user.
        ABTestUtils.saveABTestPlacements(user.abTestPlacements)

        saveUserProperties(user.id, user.userType)

        // USER_COUNTRY is written only here, and isUSCountry reads it. A user saved only through
        // saveCurrentUser keeps any earlier country value.
        SharedPref[SharedPrefKey.USER_COUNTRY] = user.userCountry
        SharedPref[SharedPrefKey.CURRENT_USER_ID] = user.id
        SharedPref[SharedPrefKey.CURRENT_USER_TYPE] = user.userType
        SharedPref[SharedPrefKey.CURRENT_USER_TITLE] = user.userTitle
        SharedPref[SharedPrefKey.CURRENT_USER_FIRST_NAME] = user.firstName
        SharedPref[SharedPrefKey.CURRENT_USER_LAST_NAME] = user.lastName
        SharedPref[SharedPrefKey.CURRENT_USER_AVATAR_SMALL_URL] = user.smallAvatar
        SharedPref[SharedPrefKey.CURRENT_USER_AVATAR_LARGE_URL] = user.largeAvatar
        SharedPref[SharedPrefKey.CURRENT_USER_EMAIL] = user.email
        SharedPref[SharedPrefKey.CURRENT_USER_PARENT_EMAIL] = user.parentEmail
        SharedPref[SharedPrefKey.CURRENT_USER_SECONDARY_EMAIL] = user.secondaryEmail
        SharedPref[SharedPrefKey.CURRENT_USER_COUNTRY_ID] = user.countryId
        // Writes the school id, name, city, state and cover image. A null school stores id 0 and
        // nulls, which clears the previous school.
        this.saveCurrentUserSchool(user.school)
        SharedPref[SharedPrefKey.CURRENT_USER_DISTRICT_ID] = user.districtId

        // District name, avatar, city and state come from the nested district object, while the
        // district id on the line above comes from the flat districtId field. A null district
        // writes nulls for all four.
        val district = user.district
        SharedPref[SharedPrefKey.CURRENT_USER_DISTRICT_NAME] = district?.name
        SharedPref[SharedPrefKey.CURRENT_USER_DISTRICT_AVATAR_URL] = district?.largeAvatar
        SharedPref[SharedPrefKey.CURRENT_USER_DISTRICT_CITY] = district?.city
        SharedPref[SharedPrefKey.CURRENT_USER_DISTRICT_STATE] = district?.state
        SharedPref[SharedPrefKey.CURRENT_USER_PARENT_CODE] = user.parentCode

        // The same enterprise block appears in saveCurrentUser and, without permissions, in
        // updateUserSchoolState. All three store 0L for a missing account so that
        // isCurrentUserSchoolEnterprise (id > 0) reads false.
        val enterpriseAccount: User.EnterpriseAccount? = user.enterpriseAccount
        // 0L rather than null because the id key is read back as a non-null Long.
        SharedPref[SharedPrefKey.CURRENT_USER_ENTERPRISE_ACCOUNT_ID] =
            enterpriseAccount?.id ?: 0L
        SharedPref[SharedPrefKey.CURRENT_USER_ENTERPRISE_ACCOUNT_NAME] =
            enterpriseAccount?.name
        SharedPref[SharedPrefKey.CURRENT_USER_ENTERPRISE_ACCOUNT_CODE] =
            enterpriseAccount?.code
        // Permissions are stored as JSON text, or null when there is no account.
        // enterpriseAccountPermissions parses this text back into a list.
        SharedPref[SharedPrefKey.CURRENT_USER_ENTERPRISE_ACCOUNT_PERMISSIONS] =
            enterpriseAccount?.let { JsonUtil.toJson(it.enterpriseAccountPermission) }

        SharedPref[SharedPrefKey.CURRENT_USER_LOCATION] = user.location
        SharedPref[SharedPrefKey.CURRENT_USER_START_LEVEL] = user.startLevel
        SharedPref[SharedPrefKey.CURRENT_USER_END_LEVEL] = user.endLevel
        SharedPref[SharedPrefKey.CURRENT_USER_CREATED_AT] = user.createdAt
        SharedPref[SharedPrefKey.CURRENT_USER_TIME_ZONE_ID] = user.timeZoneId
        SharedPref[SharedPrefKey.CURRENT_USER_TIME_ZONE] = user.timeZone
        SharedPref[SharedPrefKey.CURRENT_USER_IS_EMAIL_VERIFIED] = user.isEmailVerified
        SharedPref[SharedPrefKey.CURRENT_USER_IS_PARENT_EMAIL_VERIFIED] = user.isParentEmailVerified
        SharedPref[SharedPrefKey.CURRENT_USER_IS_SECONDARY_EMAIL_VERIFIED] =
            user.isSecondaryEmailVerified

        // Overwrites the onboarding flag each time a profile is saved, including any value set
        // earlier through isCurrentUserDisplayOnboarding.
        SharedPref[SharedPrefKey.CURRENT_USER_DISPLAY_ONBOARDING] = user.isDisplayOnboarding

        SharedPref[SharedPrefKey.CURRENT_USER_DATE_OF_BIRTH] = user.dateOfBirth
        SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_VERIFICATION_STATUS] =
            user.schoolVerificationStatus
        SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_JOIN_REQUEST_STATUS] =
            user.joinSchoolRequestStatus
        SharedPref[SharedPrefKey.CURRENT_USER_VERIFIED_INSTITUTION_MEMBER] =
            user.isVerifiedInstitutionMember
        SharedPref[SharedPrefKey.CURRENT_USER_INSTITUTION_TYPE] =
            user.adminRightsInstitutionType
        SharedPref[SharedPrefKey.CURRENT_USER_INSTITUTION_REF_ID] =
            user.adminRightsInstitutionRefId
        SharedPref[SharedPrefKey.CURRENT_USER_IS_COPPA_VERIFIED] = user.isCoppaVerified
        SharedPref[SharedPrefKey.CURRENT_USER_VANITY] = user.vanity
    }

    /**
     * Stores the current user from a user response. School and district come from the flat id and
     * name fields, and the school city, state and avatar keys are not written, so they keep their
     * earlier values. Unlike saveCurrentUserProfile, it also stores username, formal name,
     * subjects, sync, ads eligibility, admin institution and the enterprise feature flags.
     */
    fun saveCurrentUser(user: User?) {
        if (user == null) {
            return
        }

        // The user id and type are passed to saveUserProperties before the same values are stored
        // in SharedPref.
        saveUserProperties(user.id, user.userType)

        SharedPref[SharedPrefKey.CURRENT_USER_ID] = user.id
        SharedPref[SharedPrefKey.CURRENT_USER_TYPE] = user.userType
        SharedPref[SharedPrefKey.CURRENT_USER_USERNAME] = user.username
        SharedPref[SharedPrefKey.CURRENT_USER_TITLE] = user.userTitle
        SharedPref[SharedPrefKey.CURRENT_USER_FIRST_NAME] = user.firstName
        SharedPref[SharedPrefKey.CURRENT_USER_LAST_NAME] = user.lastName
        SharedPref[SharedPrefKey.CURRENT_USER_FORMAL_NAME] = user.formalName
        SharedPref[SharedPrefKey.CURRENT_USER_AVATAR_SMALL_URL] = user.smallAvatar
        SharedPref[SharedPrefKey.CURRENT_USER_AVATAR_LARGE_URL] = user.largeAvatar
        SharedPref[SharedPrefKey.CURRENT_USER_EMAIL] = user.email
        SharedPref[SharedPrefKey.CURRENT_USER_PARENT_EMAIL] = user.parentEmail
        SharedPref[SharedPrefKey.CURRENT_USER_SECONDARY_EMAIL] = user.secondaryEmail
        SharedPref[SharedPrefKey.CURRENT_USER_COUNTRY_ID] = user.countryId
        // Only the school id and name are set here, not city, state or avatar, which
        // saveCurrentUserSchool and updateUserSchoolState set.
        SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_ID] = user.schoolId
        SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_NAME] = user.schoolName
        SharedPref[SharedPrefKey.CURRENT_USER_DISTRICT_ID] = user.districtId
        // The name comes from the flat districtName field, while saveCurrentUserProfile uses the
        // nested district object. Both write the same key.
        SharedPref[SharedPrefKey.CURRENT_USER_DISTRICT_NAME] = user.districtName
        SharedPref[SharedPrefKey.CURRENT_USER_PARENT_CODE] = user.parentCode
        // Subjects are stored as a set after nulls are dropped, so duplicates collapse and order
        // is lost. For example, ["a", null, "a", "b"] becomes {"a", "b"}.
        user.subjectEnums?.let {
            SharedPref[SharedPrefKey.CURRENT_USER_SUBJECTS] = HashSet(it.filterNotNull())
        } ?: run {
            // A null subject list removes the key instead of storing an empty set, leaving
            // currentUserSubjects to read whatever SharedPref yields for an absent key.
            SharedPref.remove(SharedPrefKey.CURRENT_USER_SUBJECTS)
        }

        SharedPref[SharedPrefKey.CURRENT_USER_DATE_OF_BIRTH] = user.dateOfBirth
        SharedPref[SharedPrefKey.CURRENT_USER_LOCATION] = user.location
        SharedPref[SharedPrefKey.CURRENT_USER_START_LEVEL] = user.startLevel
        SharedPref[SharedPrefKey.CURRENT_USER_END_LEVEL] = user.endLevel
        SharedPref[SharedPrefKey.CURRENT_USER_CREATED_AT] = user.createdAt
        SharedPref[SharedPrefKey.CURRENT_USER_TIME_ZONE_ID] = user.timeZoneId
        SharedPref[SharedPrefKey.CURRENT_USER_TIME_ZONE] = user.timeZone
        SharedPref[SharedPrefKey.CURRENT_USER_IS_EMAIL_VERIFIED] = user.isEmailVerified
        SharedPref[SharedPrefKey.CURRENT_USER_IS_PARENT_EMAIL_VERIFIED] = user.isParentEmailVerified
        SharedPref[SharedPrefKey.CURRENT_USER_IS_SECONDARY_EMAIL_VERIFIED] =
            user.isSecondaryEmailVerified
        SharedPref[SharedPrefKey.CURRENT_USER_IS_SYNC_ENABLED] = user.isSyncEnabled
        SharedPref[SharedPrefKey.CURRENT_USER_VERIFIED_INSTITUTION_MEMBER] =
            user.isVerifiedInstitutionMember
        SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_JOIN_REQUEST_STATUS] =
            user.joinSchoolRequestStatus
        SharedPref[SharedPrefKey.CURRENT_USER_INSTITUTION_TYPE] =
            user.adminRightsInstitutionType
        SharedPref[SharedPrefKey.CURRENT_USER_INSTITUTION_REF_ID] =
            user.adminRightsInstitutionRefId
        SharedPref[SharedPrefKey.CURRENT_USER_IS_COPPA_VERIFIED] = user.isCoppaVerified
        SharedPref[SharedPrefKey.CURRENT_USER_IS_ADS_ELIGIBLE] = user.isAdsEligible
        SharedPref[SharedPrefKey.CURRENT_USER_ADMIN_RIGHTS_INSTITUTION] =
            user.adminRightsInstitution
        SharedPref[SharedPrefKey.CURRENT_USER_DISPLAY_ONBOARDING] = user.isDisplayOnboarding
        SharedPref[SharedPrefKey.CURRENT_USER_VANITY] = user.vanity
        // Each feature flag is true only when enterpriseFeatures exists and the flag is exactly
        // true. A missing object or a null flag stores false.
        SharedPref[SharedPrefKey.CURRENT_USER_LIVE_CLASS] =
            user.enterpriseFeatures?.liveClass == true

        SharedPref[SharedPrefKey.CURRENT_USER_HAS_ZOOM] =
            user.enterpriseFeatures?.zoom == true

        SharedPref[SharedPrefKey.CURRENT_USER_LICENSED_ZOOM] =
            user.enterpriseFeatures?.licensedZoom == true

        SharedPref[SharedPrefKey.CURRENT_USER_HAS_TEAMS] =
            user.enterpriseFeatures?.teams == true

        SharedPref[SharedPrefKey.CURRENT_USER_ANNOUNCEMENT] =
            user.enterpriseFeatures?.announcement == true


        // Enterprise account fields are stored as in saveCurrentUserProfile: id 0L and null text
        // when the account is absent.
        val enterpriseAccount: User.EnterpriseAccount? = user.enterpriseAccount
        SharedPref[SharedPrefKey.CURRENT_USER_ENTERPRISE_ACCOUNT_ID] =
            enterpriseAccount?.id ?: 0L
        SharedPref[SharedPrefKey.CURRENT_USER_ENTERPRISE_ACCOUNT_NAME] =
            enterpriseAccount?.name
        SharedPref[SharedPrefKey.CURRENT_USER_ENTERPRISE_ACCOUNT_CODE] =
            enterpriseAccount?.code
        // With no account this writes null, and enterpriseAccountPermissions then returns null.
        SharedPref[SharedPrefKey.CURRENT_USER_ENTERPRISE_ACCOUNT_PERMISSIONS] =
            enterpriseAccount?.let { JsonUtil.toJson(it.enterpriseAccountPermission) }

    }

    /**
     * Replaces the stored school, district, enterprise and pending-school fields with those from a
     * school-state response. A null state clears them all to 0L and null. The enterprise
     * permissions key is not written here, so it keeps the value from the last user save.
     */
    fun updateUserSchoolState(userSchoolState: UserSchoolState?) {

        val belongsTo = userSchoolState?.belongsTo

        // belongsTo is the school the user is in. If it is absent, the school id becomes 0L.
        SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_ID] = belongsTo?.id ?: 0L
        SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_NAME] = belongsTo?.name
        SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_CITY] = belongsTo?.city
        SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_STATE] = belongsTo?.state
        // The school avatar is always cleared here, whatever the state holds, so
        // currentUserSchoolAvatarUrl reads null until a profile save sets it again.
        SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_AVATAR_URL] = null

        val district: District? = belongsTo?.district

        SharedPref[SharedPrefKey.CURRENT_USER_DISTRICT_ID] = district?.id ?: 0L
        SharedPref[SharedPrefKey.CURRENT_USER_DISTRICT_NAME] = district?.name
        SharedPref[SharedPrefKey.CURRENT_USER_DISTRICT_AVATAR_URL] = district?.largeAvatar
        SharedPref[SharedPrefKey.CURRENT_USER_DISTRICT_CITY] = district?.city
        SharedPref[SharedPrefKey.CURRENT_USER_DISTRICT_STATE] = district?.state

        // The joined school's enterprise account replaces the one stored from the user record.
        // isCurrentUserSchoolEnterprise and isCurrentUserBelongsToMoeUser read these keys.
        val currentUserEnterpriseAccount: User.EnterpriseAccount? =
            belongsTo?.enterpriseAccount

        SharedPref[SharedPrefKey.CURRENT_USER_ENTERPRISE_ACCOUNT_ID] =
            currentUserEnterpriseAccount?.id ?: 0L
        SharedPref[SharedPrefKey.CURRENT_USER_ENTERPRISE_ACCOUNT_NAME] =
            currentUserEnterpriseAccount?.name
        SharedPref[SharedPrefKey.CURRENT_USER_ENTERPRISE_ACCOUNT_CODE] =
            currentUserEnterpriseAccount?.code


        // The pending school has its own keys, so a user can have both a joined school and a
        // pending one. The community builders choose between them using isSchoolJoined().
        val pending: UserSchool? = userSchoolState?.pending

        SharedPref[SharedPrefKey.CURRENT_USER_PENDING_SCHOOL_ID] = pending?.id ?: 0L
        SharedPref[SharedPrefKey.CURRENT_USER_PENDING_SCHOOL_NAME] = pending?.name

        val pendingDistrict: District? = pending?.district

        SharedPref[SharedPrefKey.CURRENT_USER_PENDING_DISTRICT_ID] = pendingDistrict?.id ?: 0L
        SharedPref[SharedPrefKey.CURRENT_USER_PENDING_DISTRICT_NAME] = pendingDistrict?.name

        val pendingEnterpriseAccount: User.EnterpriseAccount? = pending?.enterpriseAccount

        SharedPref[SharedPrefKey.CURRENT_USER_PENDING_ENTERPRISE_ACCOUNT_ID] =
            pendingEnterpriseAccount?.id ?: 0L
        SharedPref[SharedPrefKey.CURRENT_USER_PENDING_ENTERPRISE_ACCOUNT_NAME] =
            pendingEnterpriseAccount?.name
        SharedPref[SharedPrefKey.CURRENT_USER_PENDING_ENTERPRISE_ACCOUNT_CODE] =
            pendingEnterpriseAccount?.code

        // The next action is written from the state even when it is null, which clears any earlier
        // value.
        SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_NEXT_ACTION] = userSchoolState?.nextAction
    }

    /**
     * Writes the five school keys from a School object, used by saveCurrentUserProfile. Null
     * stores id 0L and nulls, including the avatar, which comes from coverImageUrl.
     */
    private fun saveCurrentUserSchool(school: School?) {
        SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_ID] = school?.id ?: 0L
        SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_NAME] = school?.name
        SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_CITY] = school?.city
        SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_STATE] = school?.state
        SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_AVATAR_URL] = school?.coverImageUrl
    }

    /**
     * JvmStatic lets Java call this as a static method on Session, not only through the singleton
     * instance.
     */
    @JvmStatic
    val currentUserId: Long
        get() = SharedPref[SharedPrefKey.CURRENT_USER_ID]

    @JvmStatic
    val currentUserType: Int
        get() = SharedPref[SharedPrefKey.CURRENT_USER_TYPE]

    @JvmStatic
    val currentUsername: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_USERNAME]

    val currentUserTitle: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_TITLE]

    val currentUserFirstName: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_FIRST_NAME]

    val currentUserLastName: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_LAST_NAME]

    val currentUserFormalName: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_FORMAL_NAME]

    /**
     * Large avatar URL. The setter ignores null, so assigning null leaves the stored URL
     * unchanged. Clearing it requires storing a non-null value.
     */
    var currentUserAvatarLargeImageUrl: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_AVATAR_LARGE_URL]
        set(value) {
            // Only a non-null value reaches SharedPref. An empty string is stored as given.
            value?.let {
                SharedPref[SharedPrefKey.CURRENT_USER_AVATAR_LARGE_URL] = it
            }
        }

    @JvmStatic
    val currentUserEmail: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_EMAIL]

    val currentUserParentEmail: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_PARENT_EMAIL]

    val currentUserSecondaryEmail: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_SECONDARY_EMAIL]

    val currentUserCountryId: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_COUNTRY_ID]

    val isCurrentUserEmailVerified: Boolean
        get() = SharedPref[SharedPrefKey.CURRENT_USER_IS_EMAIL_VERIFIED]

    val isCurrentUserParentEmailVerified: Boolean
        get() = SharedPref[SharedPrefKey.CURRENT_USER_IS_PARENT_EMAIL_VERIFIED]

    val isCurrentUserSecondaryEmailVerified: Boolean
        get() = SharedPref[SharedPrefKey.CURRENT_USER_IS_SECONDARY_EMAIL_VERIFIED]

    /**
     * Written by saveCurrentUserProfile and by this setter. saveCurrentUser does not touch it.
     */
    var currentUserSchoolVerificationStatus: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_VERIFICATION_STATUS]
        set(value) {
            SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_VERIFICATION_STATUS] = value
        }

    val isCurrentUserSyncEnabled: Boolean
        get() = SharedPref[SharedPrefKey.CURRENT_USER_IS_SYNC_ENABLED]

    val currentUserStartLevel: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_START_LEVEL]

    val currentUserEndLevel: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_END_LEVEL]

    val currentUserCreatedAt: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_CREATED_AT]

    /**
     * 0L is the value written when there is no school. Callers check this value, not null, to tell
     * whether a school is stored.
     */
    val currentUserSchoolId: Long
        get() = SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_ID]

    @JvmStatic
    val currentUserSchoolName: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_NAME]

    val currentUserPendingSchoolId: Long
        get() = SharedPref[SharedPrefKey.CURRENT_USER_PENDING_SCHOOL_ID]

    val currentUserPendingSchoolName: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_PENDING_SCHOOL_NAME]

    val currentUserSchoolJoinRequestStatus: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_JOIN_REQUEST_STATUS]

    /**
     * Compares the stored enterprise account code with a fixed code, ignoring case. A null code
     * gives false.
     */
    val isCurrentUserBelongsToMoeUser: Boolean
        get() = "egmoe".equals(
            SharedPref[SharedPrefKey.CURRENT_USER_ENTERPRISE_ACCOUNT_CODE],
            true
        )

    /**
     * True when a positive enterprise id is stored. Every save path stores 0L for no account, so a
     * user without an account reads false.
     */
    val isCurrentUserSchoolEnterprise: Boolean
        get() = SharedPref[SharedPrefKey.CURRENT_USER_ENTERPRISE_ACCOUNT_ID] > 0

    val isCurrentUserPendingSchoolEnterprise: Boolean
        get() = SharedPref[SharedPrefKey.CURRENT_USER_PENDING_ENTERPRISE_ACCOUNT_ID] > 0

    val currentUserSchoolCity: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_CITY]

    val currentUserSchoolState: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_STATE]

    val currentUserSchoolAvatarUrl: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_AVATAR_URL]

    val currentUserVanity: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_VANITY]

    val currentUserDistrictId: Long
        get() = SharedPref[SharedPrefKey.CURRENT_USER_DISTRICT_ID]

    val currentUserPendingDistrictId: Long
        get() = SharedPref[SharedPrefKey.CURRENT_USER_PENDING_DISTRICT_ID]

    @JvmStatic
    val currentUserDistrictName: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_DISTRICT_NAME]

    @JvmStatic
    val currentUserPendingDistrictName: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_PENDING_DISTRICT_NAME]

    @JvmStatic
    val currentUserPendingEnterpriseName: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_PENDING_ENTERPRISE_ACCOUNT_NAME]

    val currentUserSchoolNextAction: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_SCHOOL_NEXT_ACTION]

    val currentUserDistrictCity: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_DISTRICT_CITY]

    val currentUserDistrictState: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_DISTRICT_STATE]

    private val currentUserDistrictAvatarUrl: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_DISTRICT_AVATAR_URL]

    val currentUserParentCode: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_PARENT_CODE]

    @JvmStatic
    val isCurrentUserVerifiedInstitutionMember: Boolean
        get() = SharedPref[SharedPrefKey.CURRENT_USER_VERIFIED_INSTITUTION_MEMBER]

    val currentUserInstitutionType: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_INSTITUTION_TYPE]

    val currentUserInstitutionRefId: Long
        get() = SharedPref[SharedPrefKey.CURRENT_USER_INSTITUTION_REF_ID]

    val isCurrentUserCoppaVerified: Boolean
        get() = SharedPref[SharedPrefKey.CURRENT_USER_IS_COPPA_VERIFIED]

    /**
     * Admin means a non-empty admin institution string. Both null and "" give false.
     */
    val isCurrentUserAdmin: Boolean
        get() = currentUserAdminInstitution.orEmpty().isNotEmpty()

    /**
     * Case-insensitive, so "us" and "US" both match. The key is written only by
     * saveCurrentUserProfile.
     */
    val isUSCountry: Boolean
        get() = SharedPref[SharedPrefKey.USER_COUNTRY].equals("US", true)

    @JvmStatic
    val currentUserAdminInstitution: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_ADMIN_RIGHTS_INSTITUTION]

    val isCurrentUserAdsEligible: Boolean
        get() = SharedPref[SharedPrefKey.CURRENT_USER_IS_ADS_ELIGIBLE]

    /**
     * Copies the stored set into a new list on each call. The order follows the set's iteration
     * order, not the original subject order.
     */
    val currentUserSubjects: List<String>
        get() {
            val userSubjects: Set<String> =
                SharedPref[SharedPrefKey.CURRENT_USER_SUBJECTS]
            return ArrayList(userSubjects)
        }

    val isLiveClassEnabled: Boolean
        get() = SharedPref[SharedPrefKey.CURRENT_USER_LIVE_CLASS]

    fun hasZoomEnabled() = SharedPref[SharedPrefKey.CURRENT_USER_HAS_ZOOM]

    fun hasTeamsEnabled() = SharedPref[SharedPrefKey.CURRENT_USER_HAS_TEAMS]

    fun licensedZoomEnabled() = SharedPref[SharedPrefKey.CURRENT_USER_LICENSED_ZOOM]

    /**
     * Requires both the stored announcement flag and isEnterpriseUser(). usersSchoolCommunity and
     * usersDistrictCommunity pass this result into each Community they build.
     */
    val isAnnouncementEnabled
        get() = SharedPref[SharedPrefKey.CURRENT_USER_ANNOUNCEMENT] && isEnterpriseUser()

    // User types: 1 teacher, 2 student, 3 parent
    @JvmStatic
    fun isStudent(): Boolean {
        return currentUserType == User.TYPE_STUDENT
    }

    @JvmStatic
    fun isTeacher(): Boolean {
        return currentUserType == User.TYPE_TEACHER
    }

    @JvmStatic
    fun isParent(): Boolean {
        return currentUserType == User.TYPE_PARENT
    }

    /**
     * True if the email ends with a fixed suffix (case-sensitive) or the country id equals "eg"
     * ignoring case. So "EG" matches on country, but an upper-case email suffix does not.
     */
    fun isEgyptUser() = currentUserEmail.orEmpty()
        .endsWith("moe.edu.eg") || currentUserCountryId.equals("eg", true)

    val enterpriseAccountId: Long
        get() = SharedPref[SharedPrefKey.CURRENT_USER_ENTERPRISE_ACCOUNT_ID]

    val enterpriseAccountName: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_ENTERPRISE_ACCOUNT_NAME]

    /**
     * Parses the JSON written by the save methods back into a list. A null or empty string gives
     * null rather than an empty list.
     */
    val enterpriseAccountPermissions: List<EnterpriseAccountPermission>?
        get() {
            val permissionJson =
                SharedPref[SharedPrefKey.CURRENT_USER_ENTERPRISE_ACCOUNT_PERMISSIONS]

            return if (permissionJson.isNullOrEmpty()) {
                null
            } else {
                // Jackson needs the anonymous TypeReference subclass to keep the
                // List<EnterpriseAccountPermission> element type at runtime. A plain class
                // argument would lose it to erasure.
                JsonUtil.fromJson(
                    permissionJson,
                    object : TypeReference<List<EnterpriseAccountPermission>>() {})
            }
        }

    /**
     * The getter swaps every "/" for "-", so a stored "a/b/c" reads as "a-b-c". The setter stores
     * the text unchanged, so the stored form can differ from what is read.
     */
    var currentUserBirthday: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_DATE_OF_BIRTH]?.replace("/", "-")
        set(value) {
            SharedPref[SharedPrefKey.CURRENT_USER_DATE_OF_BIRTH] = value
        }

    var currentUserLocation: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_LOCATION]
        set(value) {
            SharedPref[SharedPrefKey.CURRENT_USER_LOCATION] = value
        }

    val currentUserTimeZone: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_TIME_ZONE]

    val currentUserTimeZoneId: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_TIME_ZONE_ID]

    var isCurrentUserDisplayOnboarding: Boolean
        get() = SharedPref[SharedPrefKey.CURRENT_USER_DISPLAY_ONBOARDING]
        set(value) {
            SharedPref[SharedPrefKey.CURRENT_USER_DISPLAY_ONBOARDING] = value
        }

    var isFcmRegistered: Boolean
        get() = SharedPref[SharedPrefKey.FLAG_FCM_REGISTERED]
        set(value) {
            SharedPref[SharedPrefKey.FLAG_FCM_REGISTERED] = value
        }

    var office365AccessToken: String?
        get() = SharedPref[SharedPrefKey.OFFICE_ACCESS_TOKEN]
        set(value) {
            SharedPref[SharedPrefKey.OFFICE_ACCESS_TOKEN] = value
        }

    /**
     * Builds a new User from the stored id, names and large avatar URL on each read. The large URL
     * is passed for both of the last two arguments.
     */
    val compactUser: User
        get() = User(
            currentUserId,
            currentUserFirstName,
            currentUserLastName,
            currentUserAvatarLargeImageUrl,
            currentUserAvatarLargeImageUrl
        )

    /**
     * Builds the school community on each read. The string key always uses currentUserSchoolId,
     * while the numeric id is the joined school id when isSchoolJoined() is true and the pending
     * school id otherwise. For example, with joined id 0, pending id 42 and not joined, the key is
     * "school/0" and the id is 42.
     */
    val usersSchoolCommunity: Community
        get() {
            val schoolCommunity =
                Community(
                    Community.TYPE_SCHOOL,
                    "school/" + currentUserSchoolId,
                    if (isSchoolJoined()) currentUserSchoolId else currentUserPendingSchoolId,
                    currentUserSchoolName,
                    UserAvatars(null, currentUserSchoolAvatarUrl),
                    currentUserSchoolCity,
                    currentUserSchoolState,
                    isAnnouncementEnabled
                )
            return schoolCommunity
        }

    /**
     * Mirrors usersSchoolCommunity for the district. The key uses currentUserDistrictId, and the
     * numeric id falls back to currentUserPendingDistrictId when isSchoolJoined() is false. The
     * avatar comes from the private district avatar key.
     */
    val usersDistrictCommunity: Community
        get() {
            val districtCommunity =
                Community(
                    Community.TYPE_DISTRICT,
                    "district/" + currentUserDistrictId,
                    if (isSchoolJoined()) currentUserDistrictId else currentUserPendingDistrictId,
                    currentUserDistrictName,
                    UserAvatars(null, currentUserDistrictAvatarUrl),
                    currentUserDistrictCity,
                    currentUserDistrictState,
                    isAnnouncementEnabled
                )

            return districtCommunity
        }

    /**
     * Ad unit ids for each screen slot. saveAdMetadata fills them only from regions with a
     * non-empty key, so a region missing from a later response keeps its earlier id.
     */
    var classListAdUnitId: String?
        get() = SharedPref[SharedPrefKey.AD_UNIT_ID_CLASS_LIST]
        set(adUnitId) {
            SharedPref[SharedPrefKey.AD_UNIT_ID_CLASS_LIST] = adUnitId
        }

    var messagesAdUnitId: String?
        get() = SharedPref[SharedPrefKey.AD_UNIT_ID_MESSAGES]
        set(adUnitId) {
            SharedPref[SharedPrefKey.AD_UNIT_ID_MESSAGES] = adUnitId
        }

    var notificationsAdUnitId: String?
        get() = SharedPref[SharedPrefKey.AD_UNIT_ID_NOTIFICATIONS]
        set(adUnitId) {
            SharedPref[SharedPrefKey.AD_UNIT_ID_NOTIFICATIONS] = adUnitId
        }

    var streamAdUnitId: String?
        get() = SharedPref[SharedPrefKey.AD_UNIT_ID_STREAM]
        set(adUnitId) {
            SharedPref[SharedPrefKey.AD_UNIT_ID_STREAM] = adUnitId
        }

    var streamHeaderAdUnitId: String?
        get() = SharedPref[SharedPrefKey.AD_UNIT_ID_STREAM_HEADER]
        set(adUnitId) {
            SharedPref[SharedPrefKey.AD_UNIT_ID_STREAM_HEADER] = adUnitId
        }

    var dueAdUnitId: String?
        get() = SharedPref[SharedPrefKey.AD_UNIT_ID_DUE]
        set(adUnitId) {
            SharedPref[SharedPrefKey.AD_UNIT_ID_DUE] = adUnitId
        }

    var postHeaderAdUnitId: String?
        get() = SharedPref[SharedPrefKey.AD_UNIT_ID_POST_HEADER]
        set(adUnitId) {
            SharedPref[SharedPrefKey.AD_UNIT_ID_POST_HEADER] = adUnitId
        }

    var moreHeaderAdUnitId: String?
        get() = SharedPref[SharedPrefKey.AD_UNIT_ID_MORE_HEADER]
        set(adUnitId) {
            SharedPref[SharedPrefKey.AD_UNIT_ID_MORE_HEADER] = adUnitId
        }

    var badgesTopAdUnitId: String?
        get() = SharedPref[SharedPrefKey.AD_UNIT_ID_BADGES_TOP]
        set(adUnitId) {
            SharedPref[SharedPrefKey.AD_UNIT_ID_BADGES_TOP] = adUnitId
        }

    var membersTopAdUnitId: String?
        get() = SharedPref[SharedPrefKey.AD_UNIT_ID_MEMBERS_TOP]
        set(adUnitId) {
            SharedPref[SharedPrefKey.AD_UNIT_ID_MEMBERS_TOP] = adUnitId
        }

    var profileTopAdUnitId: String?
        get() = SharedPref[SharedPrefKey.AD_UNIT_ID_PROFILE_TOP]
        set(adUnitId) {
            SharedPref[SharedPrefKey.AD_UNIT_ID_PROFILE_TOP] = adUnitId
        }

    var adsAudienceType: String?
        get() = SharedPref[SharedPrefKey.ADS_AUDIENCE_TYPE]
        set(audienceType) {
            SharedPref[SharedPrefKey.ADS_AUDIENCE_TYPE] = audienceType
        }

    var adsCountry: String?
        get() = SharedPref[SharedPrefKey.ADS_COUNTRY]
        set(country) {
            SharedPref[SharedPrefKey.ADS_COUNTRY] = country
        }

    /**
     * Splits the stored comma list, trimming the spaces around each comma. "1, 2 ,3" gives ["1",
     * "2", "3"], null or "" gives null, and a trailing comma adds an empty last element.
     */
    val adsGrades: ArrayList<String>?
        get() {
            val grades = SharedPref[SharedPrefKey.ADS_GRADES]
            if (grades.isNullOrEmpty()) return null
            else return ArrayList(grades.split(Regex("\\s*,\\s*")))
        }

    /**
     * Stores the raw comma-separated text. adsGrades splits it on each read.
     */
    fun setAdsGrades(gradesString: String?) {
        SharedPref[SharedPrefKey.ADS_GRADES] = gradesString
    }

    /**
     * Works like adsGrades on the subjects key: split on commas with the surrounding spaces
     * trimmed, and null when nothing is stored.
     */
    val adsSubjects: ArrayList<String>?
        get() {
            val subjects = SharedPref[SharedPrefKey.ADS_SUBJECTS]
            if (subjects.isNullOrEmpty()) return null
            else return ArrayList(subjects.split(Regex("\\s*,\\s*")))
        }

    fun setAdsSubjects(subjectsString: String?) {
        SharedPref[SharedPrefKey.ADS_SUBJECTS] = subjectsString
    }

    var adsDistrict: String?
        get() = SharedPref[SharedPrefKey.ADS_DISTRICT]
        set(audienceType) {
            SharedPref[SharedPrefKey.ADS_DISTRICT] = audienceType
        }

    var adsTimeOfDay: String?
        get() = SharedPref[SharedPrefKey.ADS_TIME_OF_DAY]
        set(audienceType) {
            SharedPref[SharedPrefKey.ADS_TIME_OF_DAY] = audienceType
        }

    var isAbove13AdsServiceEnabled: Boolean
        get() = SharedPref[SharedPrefKey.ABOVE_13_ADS_SERVICE_ENABLED]
        set(boolean) {
            SharedPref[SharedPrefKey.ABOVE_13_ADS_SERVICE_ENABLED] = boolean
        }

    /**
     * Overwrites every primary-phone key. A null item, or one without a validated number, stores
     * empty strings and false, which clears the earlier number instead of keeping it.
     */
    fun setCurrentUserPrimaryMobileNumbers(userMobileNumbersItem: UserMobileNumbersItem?) {
        // Empty strings stand in for every missing part, so the stored phone keys get "" in place
        // of null.
        val userPhoneNumberId = userMobileNumbersItem?.id ?: ""

        val validatedMobileNumber = userMobileNumbersItem?.validatedMobileNumber
        val userPhoneNumber = validatedMobileNumber?.phoneNumber ?: ""
        val userPhoneNumberNationalFormat = validatedMobileNumber?.nationalFormat ?: ""
        val userCarrierName = validatedMobileNumber?.carrierName ?: ""
        val userCountryCode = validatedMobileNumber?.countryCode ?: ""
        val userIsPhoneVerified = userMobileNumbersItem?.verified ?: false

        SharedPref[SharedPrefKey.CURRENT_USER_PRIMARY_PHONE_NUMBER_ID] = userPhoneNumberId

        SharedPref[SharedPrefKey.CURRENT_USER_PRIMARY_PHONE_NUMBER] = userPhoneNumber
        SharedPref[SharedPrefKey.CURRENT_USER_PRIMARY_PHONE_NUMBER_NATIONAL_FORMAT] =
            userPhoneNumberNationalFormat
        SharedPref[SharedPrefKey.CURRENT_USER_PRIMARY_PHONE_NUMBER_CARRIER_NAME] = userCarrierName
        SharedPref[SharedPrefKey.CURRENT_USER_PRIMARY_PHONE_NUMBER_COUNTRY_CODE] = userCountryCode
        SharedPref[SharedPrefKey.CURRENT_USER_PRIMARY_PHONE_NUMBER_VERIFIED] = userIsPhoneVerified
    }

    /**
     * Same mapping as setCurrentUserPrimaryMobileNumbers, but into the parent-phone keys.
     * currentUserParentPhoneNumber and isCurrentUserParentPhoneVerified read these and can also be
     * set directly.
     */
    fun setCurrentUserParentPhone(userMobileNumbersItem: UserMobileNumbersItem?) {
        val userPhoneNumberId = userMobileNumbersItem?.id ?: ""

        val validatedMobileNumber = userMobileNumbersItem?.validatedMobileNumber
        val userPhoneNumber = validatedMobileNumber?.phoneNumber ?: ""
        val userPhoneNumberNationalFormat = validatedMobileNumber?.nationalFormat ?: ""
        val userCarrierName = validatedMobileNumber?.carrierName ?: ""
        val userCountryCode = validatedMobileNumber?.countryCode ?: ""
        val userIsPhoneVerified = userMobileNumbersItem?.verified ?: false

        SharedPref[SharedPrefKey.CURRENT_USER_PARENT_PHONE_ID] = userPhoneNumberId

        SharedPref[SharedPrefKey.CURRENT_USER_PARENT_PHONE] = userPhoneNumber
        SharedPref[SharedPrefKey.CURRENT_USER_PARENT_PHONE_NATIONAL_FORMAT] =
            userPhoneNumberNationalFormat
        SharedPref[SharedPrefKey.CURRENT_USER_PARENT_PHONE_CARRIER_NAME] = userCarrierName
        SharedPref[SharedPrefKey.CURRENT_USER_PARENT_PHONE_COUNTRY_CODE] = userCountryCode
        SharedPref[SharedPrefKey.CURRENT_USER_IS_PARENT_PHONE_VERIFIED] = userIsPhoneVerified
    }

    val currentUserPrimaryPhoneNumberId: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_PRIMARY_PHONE_NUMBER_ID]

    val currentUserPrimaryPhoneNumber: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_PRIMARY_PHONE_NUMBER]

    val currentUserPrimaryPhoneNumberNationalFormat: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_PRIMARY_PHONE_NUMBER_NATIONAL_FORMAT]

    val currentUserPrimaryPhoneNumberCarrierName: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_PRIMARY_PHONE_NUMBER_CARRIER_NAME]

    val currentUserPrimaryPhoneNumberCountryCode: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_PRIMARY_PHONE_NUMBER_COUNTRY_CODE]

    val currentUserPrimaryPhoneNumberVerified: Boolean
        get() = SharedPref[SharedPrefKey.CURRENT_USER_PRIMARY_PHONE_NUMBER_VERIFIED]

    fun saveLastLoginUsername(username: String?) {
        SharedPref[SharedPrefKey.LAST_LOGIN_USERNAME] = username
    }

    val lastLoginUsername: String?
        get() = SharedPref[SharedPrefKey.LAST_LOGIN_USERNAME]

    /**
     * Typed as non-null String. setCurrentUserParentPhone stores "" when there is no number.
     */
    var currentUserParentPhoneNumber: String
        get() = SharedPref[SharedPrefKey.CURRENT_USER_PARENT_PHONE]
        set(value) {
            SharedPref[SharedPrefKey.CURRENT_USER_PARENT_PHONE] = value
        }

    var isCurrentUserParentPhoneVerified: Boolean
        get() = SharedPref[SharedPrefKey.CURRENT_USER_IS_PARENT_PHONE_VERIFIED]
        set(value) {
            SharedPref[SharedPrefKey.CURRENT_USER_IS_PARENT_PHONE_VERIFIED] = value
        }

    var currentUserParentPhoneCountryCode: String?
        get() = SharedPref[SharedPrefKey.CURRENT_USER_PARENT_PHONE_COUNTRY_CODE]
        set(value) {
            SharedPref[SharedPrefKey.CURRENT_USER_PARENT_PHONE_COUNTRY_CODE] = value
        }

    /**
     * Copies ad region unit ids, targeting key-values and service flags from an ads response into
     * SharedPref, and sets AdsUtil's stream placement fields. The user type must already be saved,
     * because the parent check chooses the regions for messages, stream and due.
     */
    fun saveAdMetadata(ads: Ads) {
        // Read once from the stored user type, so a parent is detected only if saveCurrentUser or
        // saveCurrentUserProfile ran earlier.
        val isParent = isParent()
        // A missing regions map is treated as empty, so no unit id is overwritten.
        val adRegions = ads.regions ?: emptyMap()
        // Each region updates its unit id only when the region exists and its key is non-null and
        // non-empty. Otherwise the old id stays.
        adRegions["android-classlist-header"]?.let { region ->
            region.key?.takeIf { it.isNotEmpty() }?.let { classListAdUnitId = it }
        }
        // Parents and other users read messages ads from different region names but store the id
        // in the same messagesAdUnitId key.
        val messagesRegion =
            if (isParent) adRegions["android-parent-messaging"] else adRegions["android-messages-header"]

        messagesRegion?.let { region ->
            region.key?.takeIf { it.isNotEmpty() }?.let { messagesAdUnitId = it }
        }

        adRegions["android-notifications-header"]?.let { region ->
            region.key?.takeIf { it.isNotEmpty() }?.let { notificationsAdUnitId = it }
        }

        // The stream region also carries placement numbers. When adPositions is present it sets
        // AdsUtil's starting position and repeat interval, which are shared across the app.
        val streamRegion =
            if (isParent) adRegions["android-parent-stream-student"] else adRegions["android-stream-inline"]
        streamRegion?.let { region ->
            region.key?.takeIf { it.isNotEmpty() }?.let { streamAdUnitId = it }
            // The positions are applied even if the region's key was empty and the unit id was
            // therefore left unchanged.
            region.adPositions?.let { adPositions ->
                AdsUtil.AD_STARTING_POSITION = adPositions.fixed
                AdsUtil.AD_INTERVAL_REPEATING = adPositions.interval
            }
        }

        // Only parents store a due-screen unit id. For other users dueAdUnitId keeps any earlier
        // value.
        if (isParent) {
            adRegions["android-parent-due"]?.let { region ->
                region.key?.takeIf { it.isNotEmpty() }?.let { dueAdUnitId = it }
            }
        }
        adRegions["android-stream-header"]?.let { region ->
            region.key?.takeIf { it.isNotEmpty() }?.let { streamHeaderAdUnitId = it }
        }
        adRegions["android-post-header"]?.let { region ->
            region.key?.takeIf { it.isNotEmpty() }?.let { postHeaderAdUnitId = it }
        }
        adRegions["android-more-header"]?.let { region ->
            region.key?.takeIf { it.isNotEmpty() }?.let { moreHeaderAdUnitId = it }
        }
        adRegions["android-badges-top"]?.let { region ->
            region.key?.takeIf { it.isNotEmpty() }?.let { badgesTopAdUnitId = it }
        }
        adRegions["android-members-top"]?.let { region ->
            region.key?.takeIf { it.isNotEmpty() }?.let { membersTopAdUnitId = it }
        }
        adRegions["android-profile-top"]?.let { region ->
            region.key?.takeIf { it.isNotEmpty() }?.let { profileTopAdUnitId = it }
        }

        // When keyValues is present, all six targeting values are overwritten, and a missing entry
        // stores null. When keyValues itself is absent, nothing changes.
        ads.keyValues?.let { keyValues ->
            adsAudienceType = keyValues["audience_type"]
            adsCountry = keyValues["ck_country"]
            setAdsGrades(keyValues["grades"])
            setAdsSubjects(keyValues["subjects"])
            adsDistrict = keyValues["district"]
            adsTimeOfDay = keyValues["time_of_day"]
        }

        // The above-13 flag changes only when both adServices and its "above_13_ads" entry are
        // present.
        ads.adServices?.let { adServices ->
            adServices["above_13_ads"]?.let { service ->
                isAbove13AdsServiceEnabled = service.isServiceEnabled
            }
        }
    }

    /**
     * The user id as the text that outside systems (the meeting SDK) take as the user's id.
     */
    fun getSisUserId(): String = currentUserId.toString()

    /**
     * The JvmName gives this setter a distinct JVM name, so it does not share the name
     * setFcmRegistered with the isFcmRegistered property setter on the JVM.
     */
    @JvmName("fcmRegisteredValue")
    fun setFcmRegistered(registered: Boolean) {
        isFcmRegistered = registered
    }

    // The properties above in the call forms that callers use: getters, setters and
    // is-functions, and the role checks as properties.
    @JvmName("accessTokenValue") fun getAccessToken() = accessToken
    /**
     * Each forwarder has a JvmName because the property above already uses the plain JVM accessor
     * name. For example, accessToken compiles to getAccessToken, so the function getAccessToken is
     * emitted as accessTokenValue. Kotlin callers still call getAccessToken().
     */
    @JvmName("compactUserValue") fun getCompactUser() = compactUser
    @JvmName("currentUserAdminInstitutionValue") fun getCurrentUserAdminInstitution() = currentUserAdminInstitution
    @JvmName("currentUserAvatarLargeImageUrlValue") fun getCurrentUserAvatarLargeImageUrl() = currentUserAvatarLargeImageUrl
    @JvmName("currentUserBirthdayValue") fun getCurrentUserBirthday() = currentUserBirthday
    @JvmName("currentUserCreatedAtValue") fun getCurrentUserCreatedAt() = currentUserCreatedAt
    @JvmName("currentUserDistrictIdValue") fun getCurrentUserDistrictId() = currentUserDistrictId
    @JvmName("currentUserDistrictNameValue") fun getCurrentUserDistrictName() = currentUserDistrictName
    @JvmName("currentUserEmailValue") fun getCurrentUserEmail() = currentUserEmail
    @JvmName("currentUserFirstNameValue") fun getCurrentUserFirstName() = currentUserFirstName
    @JvmName("currentUserFormalNameValue") fun getCurrentUserFormalName() = currentUserFormalName
    @JvmName("currentUserIdValue") fun getCurrentUserId() = currentUserId
    @JvmName("currentUserInstitutionRefIdValue") fun getCurrentUserInstitutionRefId() = currentUserInstitutionRefId
    @JvmName("currentUserInstitutionTypeValue") fun getCurrentUserInstitutionType() = currentUserInstitutionType
    @JvmName("currentUserLastNameValue") fun getCurrentUserLastName() = currentUserLastName
    @JvmName("currentUserLocationValue") fun getCurrentUserLocation() = currentUserLocation
    @JvmName("currentUserParentCodeValue") fun getCurrentUserParentCode() = currentUserParentCode
    @JvmName("currentUserParentEmailValue") fun getCurrentUserParentEmail() = currentUserParentEmail
    @JvmName("currentUserParentPhoneCountryCodeValue") fun getCurrentUserParentPhoneCountryCode() = currentUserParentPhoneCountryCode
    @JvmName("currentUserParentPhoneNumberValue") fun getCurrentUserParentPhoneNumber() = currentUserParentPhoneNumber
    @JvmName("currentUserPendingEnterpriseNameValue") fun getCurrentUserPendingEnterpriseName() = currentUserPendingEnterpriseName
    @JvmName("currentUserPendingSchoolIdValue") fun getCurrentUserPendingSchoolId() = currentUserPendingSchoolId
    @JvmName("currentUserPendingSchoolNameValue") fun getCurrentUserPendingSchoolName() = currentUserPendingSchoolName
    @JvmName("currentUserPrimaryPhoneNumberValue") fun getCurrentUserPrimaryPhoneNumber() = currentUserPrimaryPhoneNumber
    @JvmName("currentUserPrimaryPhoneNumberCountryCodeValue") fun getCurrentUserPrimaryPhoneNumberCountryCode() = currentUserPrimaryPhoneNumberCountryCode
    @JvmName("currentUserPrimaryPhoneNumberVerifiedValue") fun getCurrentUserPrimaryPhoneNumberVerified() = currentUserPrimaryPhoneNumberVerified
    @JvmName("currentUserSchoolIdValue") fun getCurrentUserSchoolId() = currentUserSchoolId
    @JvmName("currentUserSchoolJoinRequestStatusValue") fun getCurrentUserSchoolJoinRequestStatus() = currentUserSchoolJoinRequestStatus
    @JvmName("currentUserSchoolNameValue") fun getCurrentUserSchoolName() = currentUserSchoolName
    @JvmName("currentUserSchoolNextActionValue") fun getCurrentUserSchoolNextAction() = currentUserSchoolNextAction
    @JvmName("currentUserSecondaryEmailValue") fun getCurrentUserSecondaryEmail() = currentUserSecondaryEmail
    @JvmName("currentUserTimeZoneValue") fun getCurrentUserTimeZone() = currentUserTimeZone
    @JvmName("currentUserTitleValue") fun getCurrentUserTitle() = currentUserTitle
    @JvmName("currentUserTypeValue") fun getCurrentUserType() = currentUserType
    @JvmName("currentUserVanityValue") fun getCurrentUserVanity() = currentUserVanity
    @JvmName("currentUsernameValue") fun getCurrentUsername() = currentUsername
    @JvmName("enterpriseAccountIdValue") fun getEnterpriseAccountId() = enterpriseAccountId
    @JvmName("enterpriseAccountNameValue") fun getEnterpriseAccountName() = enterpriseAccountName
    @JvmName("enterpriseAccountPermissionsValue") fun getEnterpriseAccountPermissions() = enterpriseAccountPermissions
    /**
     * The setters forward to the property setters, so their effects carry over. setAccessToken
     * also restarts the expiry clock, and setCurrentUserAvatarLargeImageUrl(null) is ignored.
     */
    @JvmName("accessTokenValue") fun setAccessToken(value: String?) { accessToken = value }
    @JvmName("currentUserAvatarLargeImageUrlValue") fun setCurrentUserAvatarLargeImageUrl(value: String?) { currentUserAvatarLargeImageUrl = value }
    @JvmName("currentUserLocationValue") fun setCurrentUserLocation(value: String?) { currentUserLocation = value }
    @JvmName("expireInSecondValue") fun setExpireInSecond(value: Int) { expireInSecond = value }
    @JvmName("office365AccessTokenValue") fun setOffice365AccessToken(value: String?) { office365AccessToken = value }
    @JvmName("refreshTokenValue") fun setRefreshToken(value: String?) { refreshToken = value }
    /**
     * Forwards to the property, so it applies the same 1800-second margin and empty-token rule.
     */
    @JvmName("accessTokenExpiredValue") fun isAccessTokenExpired() = isAccessTokenExpired
    @JvmName("currentUserEmailVerifiedValue") fun isCurrentUserEmailVerified() = isCurrentUserEmailVerified
    @JvmName("currentUserSecondaryEmailVerifiedValue") fun isCurrentUserSecondaryEmailVerified() = isCurrentUserSecondaryEmailVerified
    @JvmName("currentUserSyncEnabledValue") fun isCurrentUserSyncEnabled() = isCurrentUserSyncEnabled
    @JvmName("currentUserBelongsToMoeUserValue") fun isCurrentUserBelongsToMoeUser() = isCurrentUserBelongsToMoeUser
    @JvmName("currentUserSchoolEnterpriseValue") fun isCurrentUserSchoolEnterprise() = isCurrentUserSchoolEnterprise
    @JvmName("currentUserPendingSchoolEnterpriseValue") fun isCurrentUserPendingSchoolEnterprise() = isCurrentUserPendingSchoolEnterprise
    @JvmName("currentUserVerifiedInstitutionMemberValue") fun isCurrentUserVerifiedInstitutionMember() = isCurrentUserVerifiedInstitutionMember
    @JvmName("currentUserAdminValue") fun isCurrentUserAdmin() = isCurrentUserAdmin
    @JvmName("announcementEnabledValue") fun isAnnouncementEnabled() = isAnnouncementEnabled
    @JvmName("currentUserParentPhoneVerifiedValue") fun isCurrentUserParentPhoneVerified() = isCurrentUserParentPhoneVerified
    /**
     * These properties wrap the role functions. Their getters are renamed because a getter named
     * isTeacher would collide with the isTeacher() function on the JVM.
     */
    val isTeacher: Boolean @JvmName("teacherValue") get() = isTeacher()
    val isStudent: Boolean @JvmName("studentValue") get() = isStudent()
    val isParent: Boolean @JvmName("parentValue") get() = isParent()
    val isEgyptUser: Boolean @JvmName("egyptUserValue") get() = isEgyptUser()
}
