package com.edmodo.app.page.stream.recipients.interfaces

import com.edmodo.app.model.datastructure.recipients.BaseRecipient

/**
 * Listener for group, section(s), and student selections
 */
interface SelectRecipientsListener {
    /**
     * Receives the whole current selection on each change, not only the recipient that was added
     * or removed.
     */
    fun onRecipientsChanged(recipients: List<BaseRecipient>?)
}
