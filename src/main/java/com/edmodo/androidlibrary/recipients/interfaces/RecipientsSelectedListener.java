/*
 * Single query a view can ask about one recipient to show whether it is currently selected.
 */
package com.edmodo.androidlibrary.recipients.interfaces;

import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;

/**
 * Tells whether a recipient is currently selected by the user.
 */
public interface RecipientsSelectedListener {

    boolean isRecipientSelected(BaseRecipient recipient);
}
