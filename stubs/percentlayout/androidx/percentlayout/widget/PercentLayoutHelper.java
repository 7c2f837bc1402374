/*
 * Stand-in for androidx.percentlayout (the percent layout library, which no registry serves here):
 * holds the per-child percent sizes that PercentRelativeLayout applies when it measures.
 */
package androidx.percentlayout.widget;

import android.view.ViewGroup;

/**
 * Percent sizes of a child of a {@link PercentRelativeLayout}.
 */
public class PercentLayoutHelper {

    private PercentLayoutHelper() {
    }

    /**
     * A child's width and height as fractions (0..1) of its parent's inner size; a negative value
     * leaves that dimension as the layout params give it.
     */
    public static class PercentLayoutInfo {

        public float widthPercent = -1f;
        public float heightPercent = -1f;

        private int mSavedWidth;
        private int mSavedHeight;

        /**
         * Sets the params' width and height from the parent's inner size, keeping the values they
         * had. A negative available size leaves that dimension alone.
         */
        void apply(ViewGroup.LayoutParams params, int availableWidth, int availableHeight) {
            // Only width and height are applied; the library's info also takes margin percentages
            // and an aspect ratio.
            mSavedWidth = params.width;
            mSavedHeight = params.height;
            if (widthPercent >= 0 && availableWidth >= 0) {
                params.width = Math.round(availableWidth * widthPercent);
            }
            if (heightPercent >= 0 && availableHeight >= 0) {
                params.height = Math.round(availableHeight * heightPercent);
            }
        }

        /**
         * Puts back the width and height the params had before {@link #apply}.
         */
        void restore(ViewGroup.LayoutParams params) {
            params.width = mSavedWidth;
            params.height = mSavedHeight;
        }
    }
}
