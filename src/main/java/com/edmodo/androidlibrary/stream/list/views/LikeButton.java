/*
 * A footer button that shows a like count together with a liked or unliked look.
 */
package com.edmodo.androidlibrary.stream.list.views;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;

import com.edmodo.androidlibrary.R;

public class LikeButton extends BaseMessageFooterButton {

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A count of zero or less shows empty text rather than "0"; for example, 3 shows "3". The
     * liked flag alone picks both the text color and the left icon, and no other compound
     * drawables are set.
     */
    public void toggleLikeStatus(int numOfLikes, boolean isLiked) {
        if (numOfLikes > 0) {
            setText(String.valueOf(numOfLikes));
        } else {
            setText("");
        }

        Context context = getContext();

        if (isLiked) {
            setTextColor(ContextCompat.getColorStateList(context, COLOR_SELECTED));
            setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(getContext(), R.drawable.like_button_liked),
                    null, null, null);
        } else {
            setTextColor(ContextCompat.getColorStateList(context, COLOR_UNSELECTED));
            setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(getContext(), R.drawable.like_button_unliked),
                    null, null, null);
        }
    }

    /**
     * The default icon is the unliked drawable, the same one toggleLikeStatus uses when isLiked is
     * false.
     */
    @Override
    protected int getIconResId() {
        return R.drawable.like_button_unliked;
    }
}
