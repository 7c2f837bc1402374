/*
 * Row with a label and an edit text. setViews replaces the text watcher from the previous bind,
 * which is tracked in the edit text's tag.
 */
package com.edmodo.androidlibrary.views;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;

import org.jetbrains.annotations.NotNull;

public class LabelEditTextViewHolder extends RecyclerView.ViewHolder {
    public static final int LAYOUT_ID = R.layout.list_item_edit_text;

    private EditText mInputEditText;
    private TextView mLabelTextView;

    public LabelEditTextViewHolder(View itemView) {
        super(itemView);

        mLabelTextView = (TextView) itemView.findViewById(R.id.textViewLabel);
        mInputEditText = (EditText) itemView.findViewById(R.id.editTextInput);
    }

    public void setViews(int stringResId, String text, @NotNull TextWatcher textWatcher) {
        // Removing the watcher from the last bind first keeps only one watcher per row and stops
        // the old watcher from seeing the new text.
        TextWatcher editTextTag = (TextWatcher) mInputEditText.getTag();
        if (editTextTag != null) {
            mInputEditText.removeTextChangedListener(editTextTag);
        }

        mLabelTextView.setText(stringResId);
        // The text is set before the new watcher is attached, so the initial fill does not notify
        // it.
        mInputEditText.setText(text);
        mInputEditText.setTag(textWatcher);
        mInputEditText.addTextChangedListener(textWatcher);
    }
}
