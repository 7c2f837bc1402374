/*
 * Links one literal piece of text by turning it into a quoted regex for LinkifiedRule. The object
 * also acts as that text: every CharSequence method and toString pass through to it. Color and
 * bold come from the parent's two-argument defaults.
 */
package com.edmodo.androidlibrary.datastructure;

import androidx.annotation.NonNull;
import android.view.View;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * A simple class for automatically linkifying specified text (NOT a regular expression) within a string.
 */

public class LinkifiedText extends LinkifiedRule implements CharSequence {

    private final CharSequence mTextToLink;

    public LinkifiedText(@NotNull final CharSequence text,
                         final View.OnClickListener onClickListener) {
        // Pattern.quote makes regex characters literal, so "a.b" matches only "a.b" and not "axb".
        // A null listener stays null; otherwise it is wrapped so the match string is ignored and
        // onClick gets only the view.
        super(
            Pattern.compile(Pattern.quote(text.toString())),
            onClickListener == null ? null :
                    (OnTextClickClickListener) new OnTextClickClickListener() {
                        @Override
                        public void onTextClick(View view, String match) {
                            onClickListener.onClick(view);
                        }
                    }
        );

        mTextToLink = text;
    }

    public CharSequence getTextToLink() {
        return mTextToLink;
    }

    @Override
    public int length() {
        return mTextToLink.length();
    }

    @Override
    public char charAt(int index) {
        return mTextToLink.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return mTextToLink.subSequence(start, end);
    }

    @NonNull
    @Override
    public String toString() {
        return mTextToLink.toString();
    }
}
