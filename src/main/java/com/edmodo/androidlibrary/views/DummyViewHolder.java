/*
 * RecyclerView holder that only wraps its item view and binds nothing.
 */
package com.edmodo.androidlibrary.views;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class DummyViewHolder extends RecyclerView.ViewHolder {
    public DummyViewHolder(View itemView) {
        super(itemView);
    }
}
