package com.edmodo.androidlibrary.views;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.edmodo.androidlibrary.R;

/**
 * Represents a RecyclerView item that puts spacing between items in the RecyclerView.
 *
 */
public class SpacerViewHolder extends RecyclerView.ViewHolder {

    /**
     * This is an empty row whose spacing comes entirely from the spacer_item layout. It has no
     * data to bind.
     */
    @LayoutRes
    public static final int LAYOUT_ID = R.layout.spacer_item;

    public SpacerViewHolder(View itemView) {
        super(itemView);
    }
}
