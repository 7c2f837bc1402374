/*
 * RecyclerView holder for a single button row. Each call to setViews binds the text, an optional
 * background, an optional text color and the click listener.
 */
package com.edmodo.androidlibrary.views;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.edmodo.androidlibrary.R;

import org.jetbrains.annotations.NotNull;

public class ButtonViewHolder extends RecyclerView.ViewHolder {
    public static final int LAYOUT_ID = R.layout.list_item_button;

    private Button mActionButton;

    public ButtonViewHolder(View itemView) {
        super(itemView);

        mActionButton = (Button) itemView.findViewById(R.id.buttonAction);
    }

    public void setViews(@StringRes int textResId,
                         @DrawableRes int backgroundResId,
                         @ColorRes int textColorResId,
                         @NotNull View.OnClickListener onClickListener) {

        mActionButton.setText(textResId);

        // A zero id leaves the button's current background in place, including one set by an
        // earlier bind of this holder.
        if (backgroundResId != 0) {
            mActionButton.setBackgroundResource(backgroundResId);
        }

        if (textColorResId != 0) {
            // ContextCompat resolves the color resource against the button's context into a color
            // int.
            mActionButton.setTextColor(ContextCompat.getColor(mActionButton.getContext(), textColorResId));
        }

        mActionButton.setOnClickListener(onClickListener);
    }
}
