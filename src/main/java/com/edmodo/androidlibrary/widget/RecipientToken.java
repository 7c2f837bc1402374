/*
 * Abstract base for the tappable view standing for a post's recipients. Subclasses build the look
 * in init, which the constructor calls, and read mListener to report taps.
 */
package com.edmodo.androidlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that stands for the chosen recipients of a post; tapping it lets the user change
 * them. Subclasses set up the look in {@link #init()}.
 */
public abstract class RecipientToken extends AppCompatTextView {

    /**
     * Told when the token is tapped.
     */
    public interface RecipientTokenListener {
        void onRecipientTokenClick();
    }

    /**
     * Null until setRecipientTokenListener is called, so code that notifies it has to allow for
     * null.
     */
    protected RecipientTokenListener mListener;

    public RecipientToken(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs while the superclass constructor chain is still going. A subclass's field
        // initializers therefore run after its init and can overwrite fields that init set.
        init();
    }

    public void setRecipientTokenListener(RecipientTokenListener listener) {
        mListener = listener;
    }

    /**
     * Sets up the token's look and click handling; called from the constructor.
     */
    protected abstract void init();

    /**
     * Shows or hides the arrow that marks the token as a drop-down.
     */
    public abstract void toggleDropDownArrow(boolean showDropDownArrow);
}
