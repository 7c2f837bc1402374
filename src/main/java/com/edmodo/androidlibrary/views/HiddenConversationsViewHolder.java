/*
 * Row that shows how many conversations are hidden. A click anywhere on the row calls the listener
 * given at construction.
 */
package com.edmodo.androidlibrary.views;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.R;

public class HiddenConversationsViewHolder extends RecyclerView.ViewHolder {
    public static final int LAYOUT_ID = R.layout.hidden_conversations_list_item;

    // UI Views
    private final TextView mHiddenCountTextView;


    public interface HiddenConversationsViewHolderListener {
        void goToHiddenConversations();
    }

    public HiddenConversationsViewHolder(final View itemView, final HiddenConversationsViewHolderListener listener) {
        super(itemView);

        mHiddenCountTextView = (TextView) itemView.findViewById(R.id.textviewHiddenCount);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is captured at construction. A null listener throws here when the
                // row is clicked.
                listener.goToHiddenConversations();
            }
        });
    }

    public void setHiddenCount(int hiddenCount) {
        // The plural resource picks its quantity form from the count, so a count of 1 and a count
        // of 3 give different wording.
        String hiddenCountMessage = BaseEdmodoContext.getPluralString(R.plurals.x_hidden_conversations, hiddenCount);
        mHiddenCountTextView.setText(hiddenCountMessage);
    }
}
