package com.edmodo.app.widget.adapter.itemdecoration;

import android.content.Context;
import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * Itemdecoration to add spacing between items in a RecyclerView
 *
 * NOTE: This decoration will add spacing after the last item in
 * the list as well.
 */
public class BottomSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpacing;

    /**
     * spacingId is a dimension resource, converted once here to whole pixels.
     */
    public BottomSpacingItemDecoration(Context context, int spacingId) {
        mSpacing = context.getResources().getDimensionPixelSize(spacingId);
    }

    /**
     * Every item gets the same bottom offset, including the last one; nothing is added above the
     * first item.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = mSpacing;
    }
}
