/*
 * A stream row for note messages that reuses BaseMessageViewHolder's binding. It reports true for
 * all three content checks: body text, attachments and image preview.
 */
package com.edmodo.androidlibrary.stream.list.views;

import android.view.View;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.stream.detail.MessageCallback;

public class NoteViewHolder extends BaseMessageViewHolder {

    public static final int LAYOUT_ID = R.layout.lib_stream_layout_note;

    public NoteViewHolder(View itemView, MessageCallback callback, int position) {
        super(itemView, callback, position);
    }

    @Override
    protected boolean containsBodyText() {
        return true;
    }

    @Override
    protected boolean containsAttachments() {
        return true;
    }

    @Override
    protected boolean containsImagePreview() {
        return true;
    }

}
