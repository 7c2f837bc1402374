/*
 * Models a user read from JSON and derives its role, display names, avatars and time zone from the
 * raw fields. userType turns the "user_type" string, or "type" when that is null, into a TYPE_*
 * code through getUserTypeInt, and isTeacher, isStudent and isParent compare that code. Every
 * derived getter carries JsonIgnore, so only the constructor fields take part in JSON. Parcelling
 * is delegated to JsonParcelCreator for both writing and CREATOR, so the two must stay paired. The
 * TYPE_* codes are shared with UserType, which maps them back to server strings.
 */
package com.edmodo.app.model.datastructure.recipients

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.District
import com.edmodo.app.model.datastructure.JsonParcelCreator
import com.edmodo.app.model.datastructure.School
import com.edmodo.app.model.datastructure.profile.CareerGoal
import com.edmodo.app.model.datastructure.profile.EnterpriseAccountPermission
import com.edmodo.app.model.datastructure.profile.LearningStyle
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize
import java.util.TimeZone

/**
 * A user: teacher, student, parent or administrator. The server names the role in "user_type"
 * (older payloads in "type"); [userType] is its TYPE_* code. Only the fields of a short profile
 * (id, names, avatars) are always present.
 */
@JsonDeserialize
data class User(
        override val id: Long,
        val firstName: String? = null,
        val lastName: String? = null,
        @JsonProperty("email_verified")
        val isEmailVerified: Boolean = false,
        val avatars: UserAvatars? = null,
        val type: String? = null,
        @JsonProperty("user_type")
        val userTypeString: String? = null,
        val username: String? = null,
        val userTitle: String? = null,
        val email: String? = null,
        val parentEmail: String? = null,
        val secondaryEmail: String? = null,
        @JsonProperty("parent_email_verified")
        val isParentEmailVerified: Boolean = false,
        @JsonProperty("secondary_email_verified")
        val isSecondaryEmailVerified: Boolean = false,
        val countryId: String? = null,
        val userCountry: String? = null,
        val location: String? = null,
        val vanity: String? = null,
        val timeZone: String? = null,
        val startLevel: String? = null,
        val endLevel: String? = null,
        val createdAt: String? = null,
        val dateOfBirth: String? = null,
        val school: School? = null,
        val schoolId: Long = 0,
        val schoolName: String? = null,
        val schoolVerificationStatus: String? = null,
        val joinSchoolRequestStatus: String? = null,
        val district: District? = null,
        val districtId: Long = 0,
        val districtName: String? = null,
        val enterpriseAccount: EnterpriseAccount? = null,
        val enterpriseFeatures: EnterpriseFeatures? = null,
        @JsonProperty("verified_institution_member")
        val isVerifiedInstitutionMember: Boolean = false,
        val adminRightsInstitution: String? = null,
        val adminRightsInstitutionType: String? = null,
        val adminRightsInstitutionRefId: Long = -1,
        @JsonProperty("coppa_verified")
        val isCoppaVerified: Boolean = false,
        @JsonProperty("sync_enabled")
        val isSyncEnabled: Boolean = false,
        @JsonProperty("ads_eligible")
        val isAdsEligible: Boolean = false,
        @JsonProperty("display_onboarding")
        val isDisplayOnboarding: Boolean = false,
        /** The organisation that made the account asks for a new password (the "reset_password" onboarding step). */
        @JsonProperty("password_reset_required")
        val isPasswordResetRequired: Boolean = false,
        val subjectEnums: List<String?>? = null,
        val parentCode: String? = null,
        val representativeUserType: String? = null,
        val abTestPlacements: ABTestPlacements? = null,
        val learningStyle: LearningStyle? = null,
        @JsonProperty("career")
        val careerGoal: CareerGoal? = null
) : BaseRecipient, LongIdentifiable {

    /**
     * The short profile the app keeps of the signed-in user, or of a message's author. (The
     * primary constructor has a flag in fourth place, so five nulls pick this one.)
     */
    constructor(id: Long, firstName: String?, lastName: String?, smallAvatar: String?, largeAvatar: String?)
            : this(id, firstName, lastName, avatars = UserAvatars(smallAvatar, largeAvatar))

    // A fixed code marking this recipient as a user.
    override val recipientType: Int
        @JsonIgnore get() = BaseRecipient.USER

    // Only a null userTypeString falls back to type, so an empty "user_type" is not replaced and
    // gives TYPE_UNKNOWN. Example: userTypeString null and type "parent" give 3.
    val userType: Int
        @JsonIgnore get() = getUserTypeInt(userTypeString ?: type)

    // These compare the derived code, so a user whose role strings are missing or unrecognised is
    // none of teacher, student or parent.
    val isTeacher: Boolean
        @JsonIgnore get() = userType == TYPE_TEACHER

    val isStudent: Boolean
        @JsonIgnore get() = userType == TYPE_STUDENT

    val isParent: Boolean
        @JsonIgnore get() = userType == TYPE_PARENT

    /**
     * The id of the user's institution account; 0 when the user has none.
     */
    val enterpriseAccountId: Long
        // Also 0 when an account is present but has no id, since its id defaults to 0.
        @JsonIgnore get() = enterpriseAccount?.id ?: 0

    // Null when avatars is missing, and likewise for largeAvatar and so avatarUrl.
    val smallAvatar: String?
        @JsonIgnore get() = avatars?.small

    val largeAvatar: String?
        @JsonIgnore get() = avatars?.large

    /**
     * The picture shown for the user: the large avatar.
     */
    val avatarUrl: String?
        @JsonIgnore get() = largeAvatar

    /**
     * "Title. First Last", leaving out the parts that are missing.
     */
    override val name: String
        // Empty parts are dropped like null ones, so no double spaces appear. Example: title "Ms",
        // first "Ana" and no last name give "Ms. Ana". All parts missing give "".
        @JsonIgnore get() = listOfNotNull(
                userTitle?.takeIf { it.isNotEmpty() }?.let { "$it." },
                firstName?.takeIf { it.isNotEmpty() },
                lastName?.takeIf { it.isNotEmpty() }
        ).joinToString(" ")

    /**
     * "Title. Last" when the user has a title and a last name, otherwise the full name.
     */
    val formalName: String
        // Example: title "Dr" and last name "Lee" give "Dr. Lee". With a title but no last name,
        // it falls back to name, such as "Dr. Ana".
        @JsonIgnore get() = if (!userTitle.isNullOrEmpty() && !lastName.isNullOrEmpty()) "$userTitle. $lastName" else name

    /**
     * The canonical id of the user's time zone; an id Java does not know gives "GMT", and no zone
     * gives "".
     */
    val timeZoneId: String
        // Only a null zone gives "". An empty or unknown string still goes through getTimeZone.
        @JsonIgnore get() = timeZone?.let { TimeZone.getTimeZone(it).id } ?: ""

    override fun describeContents() = 0

    // The whole object goes to JsonParcelCreator.writeJson, and CREATOR below is the matching
    // reader.
    override fun writeToParcel(dest: Parcel, flags: Int) = JsonParcelCreator.writeJson(this, dest)

    /**
     * The institution (school district or organisation) account a user belongs to, with the
     * permissions it grants.
     */
    @JsonDeserialize
    data class EnterpriseAccount(
            val id: Long = 0,
            val name: String? = null,
            val code: String? = null,
            val country: String? = null,
            val enterpriseAccountPermission: List<EnterpriseAccountPermission?>? = null
    )

    /**
     * The features the user's institution has turned on.
     */
    @Parcelize
    @JsonDeserialize
    data class EnterpriseFeatures(
            val liveClass: Boolean = false,
            val zoom: Boolean = false,
            val licensedZoom: Boolean = false,
            val teams: Boolean = false,
            val announcement: Boolean = false
    ) : Parcelable

    // These codes are what getUserTypeInt returns, what getUserTypeLocalizedString takes and what
    // UserType.getUserTypeString maps back. A new role needs all three updated.
    companion object {
        const val TYPE_UNKNOWN = 0
        const val TYPE_TEACHER = 1
        const val TYPE_STUDENT = 2
        const val TYPE_PARENT = 3
        const val TYPE_SCHOOL_ADMIN = 4
        const val TYPE_DISTRICT_ADMIN = 5
        const val TYPE_ADMINISTRATOR = 6

        /**
         * Built for User's class, reading back what writeToParcel wrote through JsonParcelCreator.
         */
        @JvmField
        val CREATOR = JsonParcelCreator(User::class.java)

        /**
         * Matches whole, case-sensitive strings, so null, "Teacher" or any other value gives
         * TYPE_UNKNOWN. For codes 1 to 6 it is the inverse of UserType.getUserTypeString.
         */
        @JvmStatic
        fun getUserTypeInt(userType: String?): Int = when (userType) {
            "teacher" -> TYPE_TEACHER
            "student" -> TYPE_STUDENT
            "parent" -> TYPE_PARENT
            "school_admin" -> TYPE_SCHOOL_ADMIN
            "district_admin" -> TYPE_DISTRICT_ADMIN
            "administrator" -> TYPE_ADMINISTRATOR
            else -> TYPE_UNKNOWN
        }

        /**
         * The role's name in the user's language; an unknown role gives "".
         */
        @JvmStatic
        fun getUserTypeLocalizedString(userType: Int): String = when (userType) {
            // Each role has its own string resource, looked up through Edmodo.getStringById on
            // every call rather than kept. TYPE_ADMINISTRATOR uses the admin resource.
            TYPE_TEACHER -> Edmodo.getStringById(R.string.teacher)
            TYPE_STUDENT -> Edmodo.getStringById(R.string.student)
            TYPE_PARENT -> Edmodo.getStringById(R.string.parent)
            TYPE_SCHOOL_ADMIN -> Edmodo.getStringById(R.string.school_admin)
            TYPE_DISTRICT_ADMIN -> Edmodo.getStringById(R.string.district_admin)
            TYPE_ADMINISTRATOR -> Edmodo.getStringById(R.string.admin)
            else -> ""
        }
    }
}
