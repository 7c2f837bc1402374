/*
 * An edit text that turns typed emoji codes into rendered spans. A text watcher checks the token
 * at the cursor after each edit. When that token is a complete code and the edit did not delete
 * text, insertEdmoji swaps the token for the span plus a trailing space. Outside callers can also
 * use insertEdmoji, which replaces either the token being typed or the current selection. Each
 * selection change reports the selected text, or the token at the cursor, to an optional listener.
 */
package com.edmodo.androidlibrary.widget;

import android.content.Context;
import androidx.appcompat.widget.AppCompatEditText;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;

import com.edmodo.app.model.datastructure.chat.Edmoji;
import com.edmodo.androidlibrary.util.EdmojiUtil;
import com.edmodo.app.util.TextTokenizerUtil;

/**
 * A {@link android.widget.EditText} which listens to keyboard events and
 * replaces Edmoji codes automatically.
 */
public class EdmojiEditText extends AppCompatEditText
{
    private TextWatcher mTextWatcher;

    private CurrentTokenChangedListener mListener;

    public EdmojiEditText(Context context)
    {
        this(context, null);
    }

    public EdmojiEditText(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public EdmojiEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init();
    }

    public void setTokenChangedListener(CurrentTokenChangedListener listener)
    {
        mListener = listener;
    }

    public void insertEdmoji(Edmoji edmoji)
    {
        Editable currentText = getText();

        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();

        // The selection can run backwards, with start past end, and this pair becomes the replace
        // range, so its first value must not exceed its second.
        Pair<Integer, Integer> selectionBounds = TextTokenizerUtil.INSTANCE.getOrderedSelectionBounds(selectionStart, selectionEnd);

        CharSequence selectedText
                = TextTokenizerUtil.INSTANCE.getSelectionOrCurrentToken(currentText, selectionStart, selectionEnd);

        CharSequence edmojiCode = edmoji.getEdmojiCode();
        SpannableStringBuilder edmojiCodeSpannable
                = EdmojiUtil.edmojifyIndividualCode(getContext(), edmojiCode, true);

        // Append a space so we can continue typing normally
        edmojiCodeSpannable = edmojiCodeSpannable.append(" ");

        int lengthOfReplacement = edmojiCodeSpannable.length();

        int rangeStart;
        int rangeEnd;

        // Both token bounds are found from selectionStart alone, so this branch replaces the whole
        // token around the cursor rather than the selected range.
        if(EdmojiUtil.looksLikeStartOfEdmojiCode(selectedText))
        {
            // If the selected text is currently being edited,
            // Replace from the start...
            rangeStart = TextTokenizerUtil.INSTANCE.getCurrentTokenStart(currentText, selectionStart);
            // to the end of the token
            rangeEnd = TextTokenizerUtil.INSTANCE.getCurrentTokenEnd(currentText, selectionStart);
        }
        else
        {
            // Else, just replace what's selected
            rangeStart = selectionBounds.first;
            rangeEnd = selectionBounds.second;
        }

        // The watcher is detached while the text is replaced; otherwise setText would fire
        // afterTextChanged again and the watcher could call insertEdmoji from inside itself.
        removeTextChangedListener(mTextWatcher);
        setText(currentText.replace(rangeStart, rangeEnd, edmojiCodeSpannable, 0, lengthOfReplacement));
        // The cursor lands just past the inserted span and its space: a range starting at 4,
        // replaced by text of length L, leaves the cursor at 4 + L.
        setSelection(rangeStart + lengthOfReplacement);
        addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd)
    {
        super.onSelectionChanged(selStart, selEnd);

        if(mListener != null)
        {
            mListener.onCurrentTokenChanged(
                    TextTokenizerUtil.INSTANCE.getSelectionOrCurrentToken(
                            getText(),
                            selStart,
                            selEnd));
        }
    }

    private void init()
    {
        mTextWatcher = new TextWatcher()
        {
            // Records whether the pending edit removes text; beforeTextChanged sets it and
            // afterTextChanged reads it for the same edit.
            private boolean mErasing;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // An edit that replaces count characters with fewer characters counts as erasing.
                // For example, backspace gives count 1 and after 0, so backspacing into a finished
                // code does not convert it again.
                mErasing = after < count;
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The token is read at the cursor, which after normal typing sits right after the
                // last typed character.
                CharSequence tokenFullyTyped = TextTokenizerUtil.INSTANCE.getCurrentToken(s, getSelectionStart());

                if(!mErasing && EdmojiUtil.isEdmojiCode(tokenFullyTyped))
                {
                    // The Edmoji 'code' has been entered;
                    // replace it with the appropriate Spannable span
                    insertEdmoji(EdmojiUtil.getEdmojiForCode(tokenFullyTyped.toString()));
                }
            }
        };

        addTextChangedListener(mTextWatcher);
    }
    
    public interface CurrentTokenChangedListener
    {
        void onCurrentTokenChanged(CharSequence token);
    }
}
