package com.edmodo.app.page.stream.recipients.interfaces

import com.edmodo.app.model.datastructure.recipients.BaseRecipient

/**
 * An object that takes in a recipient and tells whether or not it is selected by the user.
 */
interface RecipientsSelectedListener {
    /**
     * Answers per call with no stored state, so the same recipient can give different answers as
     * the selection changes.
     */
    fun isRecipientSelected(recipient: BaseRecipient?): Boolean
}
