package com.edmodo.androidlibrary.recipients.interfaces;

import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;

import java.util.List;

/**
 * Listener for group, section(s), and student selections.
 */
public interface SelectRecipientsListener {

    /**
     * Receives the whole current selection on each change, not only the recipient that was added
     * or removed.
     */
    void onRecipientsChanged(List<BaseRecipient> recipients);
}
