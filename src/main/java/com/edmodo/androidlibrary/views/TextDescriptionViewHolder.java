/*
 * Binds a row that shows a main text and a description text. The constructor is protected, so
 * instances come from the inflate factory or from subclasses. Subclasses can also reach the
 * description view directly.
 */
package com.edmodo.androidlibrary.views;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a RecyclerView row that displays a single line of text as well as some additional
 * description string.
 */
public class TextDescriptionViewHolder extends RecyclerView.ViewHolder {

    @LayoutRes
    public static final int LAYOUT_ID = R.layout.list_item_text_description;

    protected final TextView mDescriptionTextView;
    private final TextView mItemTextView;

    protected TextDescriptionViewHolder(View itemView) {
        super(itemView);

        mItemTextView = (TextView) itemView.findViewById(R.id.text_view);
        mDescriptionTextView = (TextView) itemView.findViewById(R.id.text_view_description);
    }

    /**
     * Inflates with attachToRoot false. The parent only supplies layout params, and RecyclerView
     * attaches the item view itself.
     */
    public static @NotNull TextDescriptionViewHolder inflate(
            LayoutInflater inflater,
            ViewGroup parent
    ) {
        return new TextDescriptionViewHolder(inflater.inflate(LAYOUT_ID, parent, false));
    }

    /**
     * Overwrites both texts on every bind, so a recycled row keeps nothing from its previous item.
     */
    public void setText(String text, String description) {
        mItemTextView.setText(text);
        mDescriptionTextView.setText(description);
    }
}
