/*
 * Shows or collapses a single "view previous" row above a comment or reply list. The constructor
 * looks up the row's views and forwards taps on the text to the listener. setButton is then called
 * on each bind to either collapse the row to zero height or size it to its content. When shown, it
 * also picks the padding and text for the comment or reply variant and toggles the loading
 * indicator.
 */
package com.edmodo.androidlibrary.stream.detail.views;

import android.content.res.Resources;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;

public class ViewPreviousViewHolder extends RecyclerView.ViewHolder {

    /**
     * Item types accepted by setButton; any other value makes it throw, but only when the row is
     * shown.
     */
    public static final int TYPE_COMMENT = 0;
    public static final int TYPE_REPLY = 1;

    @LayoutRes public static final int LAYOUT_ID = R.layout.view_previous_item;

    private final View mRootView;
    private final TextView mViewPreviousTextView;
    private final View mLoadingView;

    public ViewPreviousViewHolder(View itemView, final ViewPreviousViewHolderListener listener) {
        super(itemView);

        mRootView = itemView.findViewById(R.id.rootView);
        mViewPreviousTextView = (TextView) itemView.findViewById(R.id.textViewViewPrevious);
        mViewPreviousTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onViewPreviousButtonClick();
            }
        });

        mLoadingView = itemView.findViewById(R.id.loadingView);
    }

    /**
     * With isShow false the row is collapsed by a zero height plus GONE, and itemType is never
     * checked, so any value passes. The root view's params must be RecyclerView.LayoutParams or
     * the cast fails; they are edited in place rather than reassigned.
     */
    public void setButton(int itemType, boolean isShow, boolean isLoading) {
        final RecyclerView.LayoutParams itemViewLayoutParams =
                (RecyclerView.LayoutParams) mRootView.getLayoutParams();

        if (isShow) {
            itemViewLayoutParams.height =  RecyclerView.LayoutParams.WRAP_CONTENT;
            mRootView.setVisibility(View.VISIBLE);

            final Resources resources = mRootView.getContext().getResources();

            final int spacing8 = resources.getDimensionPixelSize(R.dimen.guide_spacing_8);
            final int spacing16 = resources.getDimensionPixelSize(R.dimen.guide_spacing_16);

            final int stringResId;

            switch (itemType) {
                case TYPE_COMMENT:
                    mRootView.setPadding(spacing16, spacing8, spacing16, spacing8);
                    stringResId = R.string.lib_view_previous_comments;
                    break;
                case TYPE_REPLY:
                    // Replies are indented: the left padding uses comment_reply_margin_left, while
                    // top, right and bottom match the comment case.
                    final int leftPadding = resources.getDimensionPixelSize(R.dimen.comment_reply_margin_left);
                    mRootView.setPadding(leftPadding, spacing8, spacing16, spacing8);
                    stringResId = R.string.lib_view_previous_replies;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: " + itemType);
            }

            mViewPreviousTextView.setText(stringResId);

            if (isLoading) {
                mLoadingView.setVisibility(View.VISIBLE);
            } else {
                mLoadingView.setVisibility(View.GONE);
            }

        } else {
            itemViewLayoutParams.height = 0;
            mRootView.setVisibility(View.GONE);
        }
    }

    public interface ViewPreviousViewHolderListener {
        public void onViewPreviousButtonClick();
    }
}
