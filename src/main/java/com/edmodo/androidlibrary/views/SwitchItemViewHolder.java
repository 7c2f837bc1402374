/*
 * Binds a row with a label and a switch, where tapping anywhere on the row toggles the switch.
 * Each setViews call rebinds the checked state and the listener for a row that may be recycled.
 */
package com.edmodo.androidlibrary.views;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;

import org.jetbrains.annotations.NotNull;

public class SwitchItemViewHolder extends RecyclerView.ViewHolder {

    @LayoutRes
    public static final int LAYOUT_ID = R.layout.list_item_switch;

    private View mRootView;
    private TextView mLabelTextView;
    private SwitchCompat mToggleSwitch;

    public SwitchItemViewHolder(View itemView) {
        super(itemView);

        mRootView = itemView.findViewById(R.id.rootView);
        mLabelTextView = (TextView) itemView.findViewById(R.id.textViewLabel);
        mToggleSwitch = (SwitchCompat) itemView.findViewById(R.id.switchToggle);
    }

    public void setViews(
            @StringRes int labelStringResId,
            boolean isChecked,
            @NotNull CompoundButton.OnCheckedChangeListener onCheckedChangeListener
    ) {
        // Detached first so that setChecked below does not report the bound state to a listener
        // left over from a previous bind.
        mToggleSwitch.setOnCheckedChangeListener(null);

        mLabelTextView.setText(labelStringResId);
        mToggleSwitch.setChecked(isChecked);
        // Attached only after the state is set, so it hears changes made after binding, not the
        // bind itself.
        mToggleSwitch.setOnCheckedChangeListener(onCheckedChangeListener);

        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the switch, which then calls the listener attached above.
                mToggleSwitch.performClick();
            }
        });
    }
}
