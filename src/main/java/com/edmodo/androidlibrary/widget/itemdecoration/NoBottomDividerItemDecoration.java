package com.edmodo.androidlibrary.widget.itemdecoration;

import android.content.Context;
import android.graphics.Rect;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * Divider between RecyclerView list items excluding the last item.
 *
 * see {@link BottomSpacingItemDecoration} for adding space after the last item
 */
public class NoBottomDividerItemDecoration extends DividerItemDecoration {

    public NoBottomDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    /**
     * The last adapter item gets no offset, so no divider is drawn after it. A view with no
     * adapter position (-1) still gets the normal offset.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) != (state.getItemCount() - 1)) {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
