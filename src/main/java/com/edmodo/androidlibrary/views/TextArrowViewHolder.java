package com.edmodo.androidlibrary.views;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;

/**
 * Represents a RecyclerView row that displays a single line of text alongside a right-facing arrow
 * to indicate that the row can be clicked to go to a new screen or configure the item.
 */
public class TextArrowViewHolder extends RecyclerView.ViewHolder {
    @LayoutRes
    public static final int LAYOUT_ID = R.layout.text_arrow_item;

    protected final TextView mTextView;
    private final View mRootView;

    public TextArrowViewHolder(View itemView) {
        super(itemView);
        mRootView = itemView.findViewById(R.id.rootView);
        mTextView = (TextView) itemView.findViewById(R.id.textView);
    }

    public void setText(@StringRes int resId, @Nullable View.OnClickListener onClickListener) {
        // Resolves the string resource here and then delegates to the String overload.
        setText(mRootView.getContext().getString(resId), onClickListener);
    }

    public void setText(String string, @Nullable View.OnClickListener onClickListener) {
        mTextView.setText(string);

        // When onClickListener is null, the root view keeps whatever click listener it already
        // had; a null value does not clear it.
        if (onClickListener != null) {
            mRootView.setOnClickListener(onClickListener);
        }
    }
}
