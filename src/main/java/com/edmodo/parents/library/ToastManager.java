/*
 * Shows short toast messages from string resources; showLoadingToast is showTextToast with the
 * fixed loading text, so every message shares one duration and one way of being shown.
 */
package com.edmodo.parents.library;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.edmodo.parents.R;

/**
 * Short messages of the parents app's screens.
 */
public final class ToastManager {

    private ToastManager() {
    }

    public static void showTextToast(Context context, @StringRes int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tells the user that something is being loaded (for example an item opened from a link).
     */
    public static void showLoadingToast(Context context) {
        showTextToast(context, R.string.loading);
    }
}
