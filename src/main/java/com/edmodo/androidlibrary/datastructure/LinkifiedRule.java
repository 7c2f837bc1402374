/*
 * Describes one linkify rule: a regex whose matches are styled with a color resource, optional
 * bold and underline, and reported to a click listener. The constructors chain down to the
 * five-argument one. The shortest adds LinkUtil.COLOR_LINK with bold on, and the four-argument one
 * turns underline off. Only the color can be changed after construction.
 */
package com.edmodo.androidlibrary.datastructure;

import androidx.annotation.ColorRes;
import android.view.View;

import com.edmodo.androidlibrary.util.LinkUtil;

import java.util.regex.Pattern;

/**
 * A simple class for automatically linkifying regular expressions within a string.
 */

public class LinkifiedRule {

    private final Pattern mPattern;
    private final OnTextClickClickListener mOnClickListener;
    private final boolean mBold;
    private final boolean mUnderline;
    @ColorRes
    private int mLinkColorRes;

    /**
     * Defaults: color LinkUtil.COLOR_LINK, bold true, underline false.
     */
    public LinkifiedRule(final Pattern pattern,
                         final OnTextClickClickListener onClickListener) {

        this(pattern, LinkUtil.COLOR_LINK, true, onClickListener);
    }

    public LinkifiedRule(final Pattern pattern,
                         @ColorRes final int linkColorRes,
                         final boolean bold,
                         final OnTextClickClickListener onClickListener) {

        // Underline is fixed to false here.
        this(pattern, linkColorRes, bold, false, onClickListener);
    }

    public LinkifiedRule(final Pattern pattern,
                         @ColorRes final int linkColorRes,
                         final boolean bold,
                         final boolean underline,
                         final OnTextClickClickListener onClickListener) {

        mPattern = pattern;
        mLinkColorRes = linkColorRes;
        mBold = bold;
        mUnderline = underline;
        mOnClickListener = onClickListener;
    }

    public Pattern getPattern() {
        return mPattern;
    }

    public int getLinkColorRes() {
        return mLinkColorRes;
    }

    public void setLinkColorRes(@ColorRes final int linkColorRes) {
        mLinkColorRes = linkColorRes;
    }

    public boolean isBold() {
        return mBold;
    }

    public boolean isUnderline() {
        return mUnderline;
    }

    public OnTextClickClickListener getOnTextClickClickListener() {
        return mOnClickListener;
    }

    /**
     * Receives the clicked view and the exact substring the pattern matched.
     */
    public interface OnTextClickClickListener {
        void onTextClick(final View view, final String match);
    }
}
