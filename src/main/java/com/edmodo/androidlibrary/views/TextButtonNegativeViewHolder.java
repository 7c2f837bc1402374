/*
 * Binds a single text button drawn in red. The click listener is attached to the text view itself,
 * so the text is the click target. It uses the same layout as the neutral and positive text button
 * holders, which set a different text color.
 */
package com.edmodo.androidlibrary.views;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a RecyclerView item that displays a text button with negative connotations.
 * Use for actions like "Delete", "Remove", etc.
 */
public class TextButtonNegativeViewHolder extends RecyclerView.ViewHolder {


    @LayoutRes
    public static final int LAYOUT_ID = R.layout.list_item_text_button;

    private TextView mTextButtonTextView;

    public TextButtonNegativeViewHolder(View itemView) {
        super(itemView);

        mTextButtonTextView = (TextView) itemView.findViewById(R.id.textViewTextButton);
    }

    public void setViews(
            @StringRes int textButtonStringResId,
            @NotNull OnClickListener onClickListener
    ) {
        // Text and color are both set on every bind, overriding whatever color the shared layout
        // defines.
        mTextButtonTextView.setText(textButtonStringResId);
        mTextButtonTextView.setTextColor(ContextCompat.getColor(
                mTextButtonTextView.getContext(), R.color.core_red));
        // Replaces any listener from an earlier bind of this holder.
        mTextButtonTextView.setOnClickListener(onClickListener);
    }
}
