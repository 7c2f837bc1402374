package com.edmodo.androidlibrary.recipients.views;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;

/**
 * A ViewHolder designed for showing a {@link BaseRecipient} in a token view.
 */
public class RecipientTokenViewHolder extends RecyclerView.ViewHolder {

    //
    // Constants
    //

    public static final int LAYOUT_ID = R.layout.recipient_token_item;

    //
    // Attributes
    //

    private final TextView mRecipientNameTextView;

    //
    // Constructors
    //

    public RecipientTokenViewHolder(View itemView) {
        super(itemView);

        mRecipientNameTextView = (TextView) itemView.findViewById(R.id.textViewRecipientName);
    }

    //
    // Public Methods
    //

    /**
     * Set the recipient content.
     *
     * @param recipient The recipient to set.
     */
    public void setRecipient(BaseRecipient recipient) {
        // Shows only the name; a recycled holder is fully reset because this is the only view it
        // sets.
        mRecipientNameTextView.setText(recipient.getName());
    }
}
