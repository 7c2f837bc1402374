/*
 * An edit text that notifies a listener when the back key is released before the input method
 * handles it. The listener receives this view and its current text. The key event is then passed
 * on through the view's normal key dispatch.
 */
package com.edmodo.app.widget;

import android.content.Context;
import androidx.appcompat.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * {@link android.widget.EditText} subclass which can notify interface containers of certain of its events.
 */
public class EdmodoEditText extends AppCompatEditText
{
    // ===========================================================
    // Fields
    // ===========================================================
    
    private EdmodoEditTextListener mListener;
    
    // ===========================================================
    // Constructors
    // ===========================================================

    public EdmodoEditText(Context context)
    {
        super(context);
    }

    public EdmodoEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EdmodoEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // ===========================================================
    // Public Methods
    // ===========================================================
    
    public void setEdmodoEditTextListener(EdmodoEditTextListener listener)
    {
        mListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        int actionType = event.getKeyCode();
        // Only the up action of the back key reports, so one press notifies once rather than on
        // both down and up; without a listener nothing is reported.
        if(actionType == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mListener != null)
        {
            mListener.onImeBack(this, getText().toString());
        }

        // Every key event, back or not, goes through dispatchKeyEvent, and that result is returned
        // as this method's result.
        return super.dispatchKeyEvent(event);
    }

    // ===========================================================
    // Inner/Anonymous Classes and Interfaces
    // ===========================================================

    public interface EdmodoEditTextListener
    {
        void onImeBack(EdmodoEditText customEditText, String currentText);
    }
}
