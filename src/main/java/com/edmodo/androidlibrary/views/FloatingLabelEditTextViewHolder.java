/*
 * Holder for an edit text inside a TextInputLayout with a floating hint. setViews swaps the text
 * watcher and uses the edit text's tag to remember which watcher is attached.
 */
package com.edmodo.androidlibrary.views;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.View;

import com.edmodo.androidlibrary.R;

import org.jetbrains.annotations.NotNull;

public class FloatingLabelEditTextViewHolder extends RecyclerView.ViewHolder {
    public static final int LAYOUT_ID = R.layout.list_item_floating_label_edit_text;

    private final TextInputLayout mTextInputLayout;
    private final TextInputEditText mEditText;

    public FloatingLabelEditTextViewHolder(View itemView) {
        super(itemView);

        mTextInputLayout = (TextInputLayout) itemView.findViewById(R.id.textInputLayout);
        mEditText = (TextInputEditText) itemView.findViewById(R.id.editText);
    }

    public void setViews(int hintResId, String text, @NotNull TextWatcher textWatcher) {
        // The tag holds the watcher from the last bind so that it can be removed. Without this, a
        // recycled row would pile up watchers and report edits into other rows' data.
        TextWatcher editTextTag = (TextWatcher) mEditText.getTag();
        if (editTextTag != null) {
            mEditText.removeTextChangedListener(editTextTag);
        }

        mTextInputLayout.setHint(mTextInputLayout.getContext().getString(hintResId));

        // The text is set before the new watcher is added, so filling in the text does not trigger
        // that watcher.
        mEditText.setText(text);
        mEditText.setTag(textWatcher);
        mEditText.addTextChangedListener(textWatcher);
    }
}
