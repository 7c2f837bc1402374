/*
 * Holds a flag reason from the server and gives its reason and examples texts in the app's
 * language when a matching string resource exists, else the server's wording.
 */
package com.edmodo.app.model.datastructure.flag

import android.os.Parcelable
import com.edmodo.app.model.datastructure.discover2.translationFallback
import com.fasterxml.jackson.annotation.JsonIgnore
import kotlinx.android.parcel.Parcelize

/**
 * A reason a user can give for flagging a discover resource, with examples of what it covers.
 * [isSelect] marks the one chosen in the picker.
 */
@Parcelize
data class FlagReason(
    val id: Long,
    val reason: String?,
    val reasonExamples: String?,
    val reasonTranslationKey: String? = null,
    val reasonExamplesTranslationKey: String? = null,
    @JsonIgnore
    var isSelect: Boolean = false
) : Parcelable {

    /**
     * A key that names no string resource returns reason as the server sent it.
     */
    fun getReasonTranslationFallback(): String? = translationFallback(reasonTranslationKey, reason)

    fun getReasonExamplesTranslationFallback(): String? =
        translationFallback(reasonExamplesTranslationKey, reasonExamples)
}
