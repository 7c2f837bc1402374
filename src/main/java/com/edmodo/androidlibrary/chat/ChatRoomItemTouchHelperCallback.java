/*
 * Turns chat room rows into swipe-to-hide rows. Swiping toward the start edge reports the row's
 * adapter position to a ChatRoomSwipeListener. While the swipe is in progress, a colored strip
 * with a Hide or Unhide label is painted into the space the row leaves. Dragging to reorder is
 * off, and the adapter's footer row, whose item is null, is held in place by zeroing its swipe
 * offset before anything is drawn.
 */
package com.edmodo.androidlibrary.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.View;

import com.edmodo.androidlibrary.R;
import com.edmodo.library.ui.util.UiUtil;
import com.edmodo.androidlibrary.views.ChatRoomViewHolder;

/**
 * Used on chat room recycler views to implement ability to swipe an item to hide or unhide it.
 */
public class ChatRoomItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final Context mContext;
    /**
     * Receives the adapter position of each completed swipe and decides what hiding or unhiding
     * that row means.
     */
    private final ChatRoomSwipeListener mListener;

    public ChatRoomItemTouchHelperCallback(Context context, ChatRoomSwipeListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // No drag directions and only START as a swipe direction, so rows can be swiped one way
        // and never reordered.
        return makeMovementFlags(0, ItemTouchHelper.START);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDirection) {
        // The position is read from the holder at swipe time, so it matches the adapter's current
        // layout.
        mListener.onSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        ChatRoomsAdapter chatRoomsAdapter = (ChatRoomsAdapter) recyclerView.getAdapter();
        // A null item marks the footer. Zeroing dX stops it moving, and since the reveal branch
        // below needs dX below zero, it also keeps the footer out of the ChatRoomViewHolder cast.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE
                && chatRoomsAdapter.getItem(viewHolder.getAdapterPosition()) == null) {
            // This is the footer item. Prevent the swipe.
            dX = 0;
        }

        boolean swipeToHide = actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0;
        if (swipeToHide) {
            // Set any translation, etc. for the ChatRoomViewHolder that will be revealed when
            // the ChatRoomViewHolder is swiped over.
            View itemView = viewHolder.itemView;

            Paint paint = new Paint();
            paint.setColor(ContextCompat.getColor(mContext, R.color.highlight_blue));

            // The strip spans from the row's shifted right edge back to its resting right edge.
            // For example, right 1080 and dX -200 fill x from 880 to 1080.
            canvas.drawRect(itemView.getRight() + dX, itemView.getTop(),
                    itemView.getRight(), itemView.getBottom(), paint);

            paint = new Paint();
            paint.setColor(ContextCompat.getColor(mContext, R.color.white));
            paint.setTextSize(UiUtil.INSTANCE.getDimenInPixels(mContext, R.dimen.font_label));

            Rect r = new Rect();
            ChatRoomViewHolder chatRoomViewHolder = (ChatRoomViewHolder) viewHolder;
            // A room that is visible offers Hide and a hidden one offers Unhide.
            String hideButtonText = mContext.getString(chatRoomViewHolder.getChatRoom().isVisible()
                    ? R.string.hide
                    : R.string.unhide);
            paint.getTextBounds(hideButtonText, 0, hideButtonText.length(), r);

            int width = r.width();
            int height = r.height();
            // The label is right-aligned inside a spacing margin, and adding its height before
            // halving centers it vertically. For example, top 0, bottom 200 and text height 30
            // give a baseline at 115.
            canvas.drawText(hideButtonText,
                    itemView.getRight() - UiUtil.INSTANCE.convertDpToPx(mContext,
                            (int) mContext.getResources().getDimension(R.dimen.guide_spacing_16)
                    ) - width,
                    (itemView.getTop() + itemView.getBottom() + height) / 2f,
                    paint);

            // The row is moved here directly because this branch skips super.onChildDraw, which
            // would otherwise apply the translation.
            itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    /**
     * A callback for when an view item has been swiped.
     */
    public interface ChatRoomSwipeListener {
        void onSwiped(int position);
    }
}
