/*
 * Wraps the three Android measure-spec modes as enum constants, each holding the framework's mode
 * value.
 */
package com.edmodo.rangebar;

import android.view.View;

public enum MeasureSpecMode {
    AT_MOST(View.MeasureSpec.AT_MOST),
    EXACTLY(View.MeasureSpec.EXACTLY),
    UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);

    private final int mModeValue;

    MeasureSpecMode(int mode) {
        mModeValue = mode;
    }

    public int getModeValue() {
        return mModeValue;
    }

    public static MeasureSpecMode getMode(int measureSpec) {
        // Masks the mode bits out of a packed measure spec, then returns the constant with that
        // value, or null when none matches.
        int specMode = View.MeasureSpec.getMode(measureSpec);
        for (MeasureSpecMode mode : MeasureSpecMode.values()) {
            if (mode.getModeValue() == specMode) {
                return mode;
            }
        }
        return null;
    }
}
