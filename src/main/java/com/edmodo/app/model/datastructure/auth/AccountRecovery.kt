/*
 * Carries a password-recovery lookup result from the server. The matched identity is compared
 * against the three constants to choose the recovery path, and the flags report what a chosen step
 * did. steps defaults to an empty list, and teachers and parents may be null or contain nulls.
 */
package com.edmodo.app.model.datastructure.auth

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize

/**
 * The state of a password recovery for an email or username: whose account it matched
 * ([matchedIdentity] "teacher", "student" or "parent"), the recovery [steps] offered
 * ("email_me_instructions", "text_me_instructions", "contact_my_teacher", "contact_my_parent")
 * and the teachers and parents who can help. [status] "identification_invalidated" means no
 * account matched. After a recovery step, the flags tell whether the instructions went out.
 */
@Parcelize
data class AccountRecovery(
    val id: String?,
    val status: String?,
    val matchedIdentity: String? = null,
    val steps: List<String> = emptyList(),
    val teachers: List<AccountRecoveryUser?>? = null,
    val parents: List<AccountRecoveryUser?>? = null,
    @JsonProperty("password_emailed_to_student")
    val isPasswordEmailedToStudent: Boolean = false,
    @JsonProperty("text_sent")
    val isTextSent: Boolean = false
) : Parcelable {

    /**
     * true only for the exact value "teacher"; null or any other value gives false.
     */
    fun isMatchedTeacherIdentity(): Boolean = matchedIdentity == IDENTITY_TEACHER

    fun isMatchedStudentIdentity(): Boolean = matchedIdentity == IDENTITY_STUDENT

    fun isMatchedParentIdentity(): Boolean = matchedIdentity == IDENTITY_PARENT

    /**
     * The possible values of matchedIdentity; the helpers above compare against these exactly.
     */
    companion object {
        const val IDENTITY_TEACHER = "teacher"
        const val IDENTITY_STUDENT = "student"
        const val IDENTITY_PARENT = "parent"
    }
}
