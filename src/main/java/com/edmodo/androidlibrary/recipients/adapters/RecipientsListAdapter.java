/*
 * Shows a flat list of recipients with a single row type. Each row is bound to its recipient and
 * to a selected flag that the listener decides at bind time. The adapter holds no selection state,
 * so whoever owns the selection must refresh the adapter when it changes for the rows to update.
 */
package com.edmodo.androidlibrary.recipients.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;
import com.edmodo.androidlibrary.recipients.views.RecipientViewHolder;
import com.edmodo.androidlibrary.util.ViewUtil;
import com.edmodo.androidlibrary.widget.BaseRecyclerAdapter;

public class RecipientsListAdapter extends BaseRecyclerAdapter<BaseRecipient> {

    public interface RecipientsListAdapterListener {
        /**
         * Called on every bind of a row, so it should answer quickly.
         */
        boolean isRecipientSelected(BaseRecipient recipient);
    }

    //===============================================================================================
    // Fields
    //===============================================================================================

    private final RecipientsListAdapterListener mListener;

    //===============================================================================================
    // Pseudo Constructors
    //===============================================================================================

    public RecipientsListAdapter(RecipientsListAdapterListener listener) {
        mListener = listener;
    }

    //===============================================================================================
    // Implements abstract parent class methods
    //===============================================================================================

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The viewType is ignored; every row uses the RecipientViewHolder layout.
        View itemView = ViewUtil.inflateView(RecipientViewHolder.LAYOUT_ID, parent);
        return new RecipientViewHolder(itemView);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseRecipient groupRecipient = getItem(position);
        boolean isSelected = mListener.isRecipientSelected(groupRecipient);

        RecipientViewHolder recipientViewHolder = (RecipientViewHolder) holder;
        // Taking the listener's answer at bind time lets a rebind reflect selection changes made
        // since the row was last drawn.
        recipientViewHolder.setRecipient(groupRecipient, isSelected);
    }
}
