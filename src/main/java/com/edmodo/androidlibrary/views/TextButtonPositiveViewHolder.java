/*
 * Binds a single text button drawn in the highlight blue. The click listener goes on the text view
 * itself, and the layout is shared with the negative and neutral holders. A static inflate factory
 * builds the holder directly from a parent view group.
 */
package com.edmodo.androidlibrary.views;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.util.ViewUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a RecyclerView item that displays a text button with positive connotations.
 * Use for confirm/accept actions, e.g. a "Done" button.
 */
public class TextButtonPositiveViewHolder extends RecyclerView.ViewHolder {

    @LayoutRes
    public static final int LAYOUT_ID = R.layout.list_item_text_button;

    /**
     * Wraps the view that ViewUtil.inflateView builds for LAYOUT_ID within parent, so callers need
     * not pass the layout id themselves.
     */
    public static TextButtonPositiveViewHolder inflate(ViewGroup parent) {
        return new TextButtonPositiveViewHolder(ViewUtil.inflateView(LAYOUT_ID, parent));
    }

    private TextView mTextButtonTextView;

    public TextButtonPositiveViewHolder(View itemView) {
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
        mTextButtonTextView.setTextColor(
                ContextCompat.getColor(mTextButtonTextView.getContext(), R.color.highlight_blue));
        // Replaces any listener from an earlier bind of this holder.
        mTextButtonTextView.setOnClickListener(onClickListener);
    }
}
