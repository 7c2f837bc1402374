/*
 * Footer button showing the comment icon, with the comment count as its text, set through
 * setCommentCount. All three constructors chain to the base, which applies the icon.
 */
package com.edmodo.androidlibrary.stream.list.views;

import android.content.Context;
import android.util.AttributeSet;

import com.edmodo.androidlibrary.R;

/**
 * Footer button that opens a message's comments and shows how many there are.
 */
public class CommentButton extends BaseMessageFooterButton {

    public CommentButton(Context context) {
        this(context, null);
    }

    public CommentButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A count of 0 or less shows no number, only the icon.
     */
    public void setCommentCount(int count) {
        // For example, 3 shows "3", while 0 or -1 leave the text empty so only the icon shows.
        setText(count > 0 ? String.valueOf(count) : "");
    }

    @Override
    protected int getIconResId() {
        return R.drawable.comment_button;
    }
}
