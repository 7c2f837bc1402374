/*
 * Wraps the message body text view and forwards the message, keyword rules, body click listener
 * and collapse setting to it. BaseMessageViewHolder sets the listener and the collapse option once
 * at construction and calls setBody on every bind.
 */
package com.edmodo.androidlibrary.stream.list.views;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.LinkifiedRule;
import com.edmodo.androidlibrary.datastructure.stream.Message;
import com.edmodo.androidlibrary.widget.StreamContentTextView;

class MessageBodyViewHolder extends RecyclerView.ViewHolder {

    @LayoutRes public static final int LAYOUT_ID = R.layout.lib_message_body;

    private final StreamContentTextView mMessageBodyTextView;

    MessageBodyViewHolder(View itemView) {
        super(itemView);

        mMessageBodyTextView = (StreamContentTextView) itemView.findViewById(R.id.text_view_message_body);
    }

    void setBody(Message message) {
        mMessageBodyTextView.setMessage(message);

        // Tag the body text view with the id of the message it shows.
        mMessageBodyTextView.setTag(message.getId());
    }

    /**
     * Forwards to addBodyTextRule; BaseMessageViewHolder calls this only when the row has a body
     * part.
     */
    void setKeywordRule(LinkifiedRule rule) {
        mMessageBodyTextView.addBodyTextRule(rule);
    }

    void setStreamItemBodyTextClickListener(StreamContentTextView.StreamItemBodyTextClickListener
                                            streamItemBodyTextClickListener) {
        mMessageBodyTextView.setStreamItemBodyTextClickListener(streamItemBodyTextClickListener);
    }

    /**
     * Set once, from the COLLAPSE_TOO_LONG_BODY_TEXT bit of the owning holder's view status.
     */
    void setCollapseTooLongBodyText(boolean isCollapseBodyText) {
        mMessageBodyTextView.setCollapseTooLongBodyText(isCollapseBodyText);
    }
}
