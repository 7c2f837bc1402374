/*
 * Binds a row showing a label and the currently selected value, and makes the whole row clickable.
 * Both setViews overloads end in the String version. That version writes both texts and replaces
 * the root view's click listener on every bind.
 */
package com.edmodo.androidlibrary.views;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;

import org.jetbrains.annotations.NotNull;

public class SelectItemViewHolder extends RecyclerView.ViewHolder {

    @LayoutRes
    public static final int LAYOUT_ID = R.layout.list_item_select_item;

    /**
     * Row container looked up by id. It receives the click listener and supplies the Context used
     * to resolve string resources.
     */
    private View mRootView;
    private TextView mLabelTextView;
    private TextView mSelectedItemTextView;

    public SelectItemViewHolder(View itemView) {
        super(itemView);
        mRootView = itemView.findViewById(R.id.rootView);
        mLabelTextView = (TextView) itemView.findViewById(R.id.textViewLabel);
        mSelectedItemTextView = (TextView) itemView.findViewById(R.id.textViewSelectedItem);
    }

    public void setViews(
            @StringRes int labelStringResId,
            @StringRes int selectedItemStringResId,
            @NotNull OnClickListener onClickListener
    ) {
        // Only the selected value is resolved to a String here. The label stays a resource id,
        // which the shared overload passes straight to setText.
        setViews(
                labelStringResId,
                mRootView.getContext().getString(selectedItemStringResId),
                onClickListener);
    }

    public void setViews(
            @StringRes int labelStringResId,
            String selectedItem,
            @NotNull OnClickListener onClickListener
    ) {
        mLabelTextView.setText(labelStringResId);
        mSelectedItemTextView.setText(selectedItem);
        mRootView.setOnClickListener(onClickListener);
    }
}
