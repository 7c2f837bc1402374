package com.edmodo.androidlibrary.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.util.AnimUtil;

import org.jetbrains.annotations.NotNull;

/**
 * This {@link android.support.v7.widget.AppCompatTextView} indicates to the user that there are
 * latest posts.
 */
public class LatestPostsView
        extends AppCompatTextView {
    /**
     * Callbacks fire on click before hiding, and on every hide, including the hide after a click.
     */
    public interface LatestPostsViewListener {
        void onLatestPostsViewClick();

        void onLatestPostsViewHidden();
    }

    private static final int TEXT_RES_ID = R.string.latest_posts;

    @Nullable
    private LatestPostsViewListener mListener;

    public LatestPostsView(final Context context) {
        this(context, null);
    }

    public LatestPostsView(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LatestPostsView(final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setListener(@NotNull LatestPostsViewListener listener) {
        mListener = listener;
    }

    /**
     * Links this view to the specified {@code recyclerView} so it can listen to {@code recyclerView}'s
     * scroll events to hide itself.
     */
    public void linkToRecyclerView(final RecyclerView recyclerView) {
        // Listener to implement link all its own functionality
        final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Hide it if the user is at the top and the view is visible
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && getVisibility() == View.VISIBLE
                        && ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {

                    // Reaching the top by scrolling already reveals the newest posts, so the
                    // indicator dismisses itself.
                    hide();
                }
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };

        // Set-up click listener
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Scroll back to the top before hiding
                recyclerView.smoothScrollToPosition(0);
                defaultClickBehavior();
            }
        });

        // Call this listener for scroll changes
        recyclerView.addOnScrollListener(onScrollListener);
    }

    // Simple method that shows the view as a pop-in
    public void show() {
        AnimUtil.popIn(this);
        // Visibility is set after starting the animation; AnimUtil behavior is not shown here.
        setVisibility(View.VISIBLE);
    }

    // Simple method that hides the view as a pop-out
    public void hide() {
        AnimUtil.popOut(this);
        // hide() always notifies onLatestPostsViewHidden, even when the view was already gone.
        setVisibility(View.GONE);
        onHidden();
    }

    private void init() {
        // Add an up arrow icon on the left
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_up_white_24dp, 0, 0, 0);

        setGravity(Gravity.CENTER_VERTICAL);
        final Resources resources = getResources();
        final int fourDp = resources.getDimensionPixelSize(R.dimen.guide_spacing_4);
        setPadding(fourDp, fourDp, resources.getDimensionPixelSize(R.dimen.guide_spacing_16), fourDp);
        setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        // Pixel units because getDimensionPixelSize already converted the dimension; passing SP
        // would scale it twice.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_body_micro));
        setTypeface(null, Typeface.BOLD);
        setText(TEXT_RES_ID);
        setBackgroundResource(R.drawable.new_posts_btn);

        // Default click behavior used until linkToRecyclerView installs a listener that scrolls
        // first.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                defaultClickBehavior();
            }
        });
    }

    private void defaultClickBehavior() {
        if (mListener != null) {
            mListener.onLatestPostsViewClick();
        }
        hide();
    }

    private void onHidden() {
        if (mListener != null) {
            mListener.onLatestPostsViewHidden();
        }
    }
}
