package com.edmodo.app.page.stream.composer

import android.os.Parcelable
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.stream.recipients.ShareType
import kotlinx.android.parcel.Parcelize

/**
 * What the composer opens with: the post to edit (if any), whom it is shared with and the
 * recipients picked already, the text and attachments to start from, and which choices it offers.
 *
 * @param isMultipleSelect whether several recipients may be picked
 * @param isCheckAsAdmin whether the user is offered to post as the school or district admin
 * @param isTakePicture whether the camera opens at once
 * @param previousPage the page the composer was opened from, for tracking and the hint text
 * @param isFixedRecipient whether the recipients can't be changed (posting inside a group)
 * @param openKeyboard whether the keyboard opens at once
 */
@Parcelize
data class ComposerData(
    val messageToEdit: Message? = null,
    var type: ShareType? = null,
    val recipients: List<BaseRecipient>? = null,
    val isMultipleSelect: Boolean = false,
    val isCheckAsAdmin: Boolean = false,
    val messageBodyText: String? = null,
    val attachments: List<Attachable>? = null,
    val isPollAllowed: Boolean = false,
    val isTakePicture: Boolean = false,
    val hashtag: String? = null,
    val previousPage: String? = null,
    val isFixedRecipient: Boolean = false,
    val openKeyboard: Boolean = false
) : Parcelable
