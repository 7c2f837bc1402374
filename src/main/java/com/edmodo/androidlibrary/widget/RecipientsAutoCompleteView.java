/*
 * A TokenCompleteTextView for BaseRecipient objects. Suggestions start after two typed characters,
 * tokens stay expanded, only picked suggestions become tokens, and each token is drawn from the
 * recipient token layout. setIsSingleRecipient caps the count, and clearRecipients empties the
 * field one token at a time.
 */
package com.edmodo.androidlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;
import com.edmodo.androidlibrary.recipients.views.RecipientTokenViewHolder;
import com.edmodo.androidlibrary.util.ViewUtil;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;

/**
 * Token-entry field for recipients: each chosen recipient shows as a token, and suggestions start
 * once {@link #MIN_CHARACTERS} characters follow the last token. Tokens never collapse.
 */
public class RecipientsAutoCompleteView extends TokenCompleteTextView<BaseRecipient> {

    public static final int MIN_CHARACTERS = 2;

    public RecipientsAutoCompleteView(Context context) {
        this(context, null);
    }

    public RecipientsAutoCompleteView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.autoCompleteTextViewStyle);
    }

    public RecipientsAutoCompleteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setThreshold(MIN_CHARACTERS);
        // Keeps every token shown as its own view even when the field loses focus, instead of
        // folding them into a count.
        allowCollapse(false);
    }

    /**
     * With a single recipient only one token can be entered.
     */
    public void setIsSingleRecipient(boolean isSingleRecipient) {
        // -1 lifts the limit, so any number of tokens can be entered.
        setTokenLimit(isSingleRecipient ? 1 : -1);
    }

    /**
     * Removes every token, each through removeObject so the token listener hears of each one.
     */
    public void clearRecipients() {
        // Loops over a copy, so removing tokens cannot disturb the iteration.
        for (BaseRecipient recipient : new ArrayList<>(getObjects())) {
            removeObject(recipient);
        }
    }

    public String getCurrentCompletionText() {
        return currentCompletionText();
    }

    /**
     * Free text that matches no suggestion never becomes a token.
     */
    @Override
    protected BaseRecipient defaultObject(String completionText) {
        return null;
    }

    @Override
    protected View getViewForObject(BaseRecipient recipient) {
        // A fresh view is inflated for each token; the view holder only binds the recipient and is
        // not kept.
        View view = ViewUtil.inflateView(RecipientTokenViewHolder.LAYOUT_ID, (ViewGroup) getParent());
        new RecipientTokenViewHolder(view).setRecipient(recipient);
        return view;
    }
}
