/*
 * Draws the standard divider between RecyclerView items but none after the item at the last
 * adapter position. getItemOffsets withholds the divider's space from that item. onDraw clips that
 * item's area out of the canvas before the superclass draws, so its divider is neither laid out
 * nor painted.
 */
package com.edmodo.androidlibrary.widget.itemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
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

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        // With 5 items the last position is 4, and the view bound to position 4 keeps the offsets
        // it came in with.
        if (parent.getChildAdapterPosition(view) != (state.getItemCount() - 1)) {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int lastPosition = state.getItemCount() - 1;
        c.save();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == lastPosition) {
                Rect bounds = new Rect();
                parent.getDecoratedBoundsWithMargins(child, bounds);
                // The translation is added so the clipped area follows the item while it is
                // animating.
                bounds.offset(Math.round(child.getTranslationX()), Math.round(child.getTranslationY()));
                // DIFFERENCE removes this rectangle from the drawable area. The surrounding save
                // and restore keep that clip from outlasting this draw.
                c.clipRect(bounds, Region.Op.DIFFERENCE);
            }
        }
        super.onDraw(c, parent, state);
        c.restore();
    }
}
