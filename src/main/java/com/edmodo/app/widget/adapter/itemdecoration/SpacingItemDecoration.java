package com.edmodo.app.widget.adapter.itemdecoration;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * Add equal spacing between items.
 * <p/>
 * This will add the specified spacing to the end and start of both
 * the horizontal and vertical directions (so double the provided space
 * will be added between each item).
 * <p/>
 * This is valid for both Linear and Grid LayoutManagers since it will just be
 * used to add offsets all around an item view.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int mHalfSpace;

    /**
     * Integer division rounds odd values down; space 5 gives 2 on each side, so 4 between items.
     */
    public SpacingItemDecoration(int space) {
        mHalfSpace = space / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // only modify the parent the first time
        if (parent.getPaddingLeft() != mHalfSpace) {
            // The parent gets the same half space as padding so outer items also end up with a
            // full space at the edges. Turning off clip-to-padding lets items scroll through that
            // padding.
            parent.setPadding(mHalfSpace, mHalfSpace, mHalfSpace, mHalfSpace);
            parent.setClipToPadding(false);
        }

        outRect.top = mHalfSpace;
        outRect.bottom = mHalfSpace;
        outRect.left = mHalfSpace;
        outRect.right = mHalfSpace;
    }
}
