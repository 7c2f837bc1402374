package com.edmodo.androidlibrary.views;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;

/**
 * Represents a RecyclerView item that displays a section header.
 *
 */
public class SectionHeaderViewHolder extends RecyclerView.ViewHolder implements EdmodoViewHoldable<String> {

    /**
     * This is the layout the adapter should inflate for this holder, since the constructor looks
     * up text_view_section_header in it.
     */
    @LayoutRes
    public static final int LAYOUT_ID = R.layout.list_item_section_header;

    private TextView mSectionNameTextView;

    public SectionHeaderViewHolder(View itemView) {
        super(itemView);
        mSectionNameTextView = (TextView) itemView.findViewById(R.id.textViewSectionHeader);
    }

    /**
     * Binds the header text from a String. This does the same as setSectionName(String).
     */
    @Override
    public void setData(String data) {
        mSectionNameTextView.setText(data);
    }

    /**
     * Sets the section header name string using the specified resource id.
     *
     * @param resId The string resource id to be used for setting the section header name.
     */
    public void setSectionName(int resId) {
        // The resource id is resolved against the TextView's own context.
        mSectionNameTextView.setText(resId);
    }

    /**
     * Sets the section header name string using the specified String object.
     *
     * @param sectionName The String object to be used for setting the section header name.
     */
    public void setSectionName(String sectionName) {
        mSectionNameTextView.setText(sectionName);
    }
}
