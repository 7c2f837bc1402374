/*
 * Gives ChatFragment a constant error string about deleting a chat message.
 */
package com.edmodo.app.page.chat

internal val ChatFragment.deleteChatMessageErrorMessage
        get() = "Error deleting chat message."
