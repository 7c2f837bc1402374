/*
 * Shows toast messages from string resources or plain text, in short or long duration. Every
 * overload either resolves its text through BaseEdmodoContext.getStringById or takes it directly,
 * then ends in one private helper. That helper builds the toast on the app-wide context.
 */
package com.edmodo.androidlibrary.util;

import android.content.Context;
import android.widget.Toast;

import com.edmodo.androidlibrary.BaseEdmodoContext;

public final class ToastUtil {

    public static void showShort(int stringId) {
        String message = BaseEdmodoContext.getStringById(stringId);
        showShort(message);
    }

    public static void showShort(int stringId, Object... formatArgs) {
        String message = BaseEdmodoContext.getStringById(stringId, formatArgs);
        showShort(message);
    }

    public static void showShort(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    public static void showLong(int stringId) {
        String message = BaseEdmodoContext.getStringById(stringId);
        showLong(message);
    }

    public static void showLong(int stringId, Object... formatArgs) {
        String message = BaseEdmodoContext.getStringById(stringId, formatArgs);
        showLong(message);
    }

    public static void showLong(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    /**
     * The context comes from BaseEdmodoContext rather than from the caller, so callers need none.
     * Toast must be created and shown on a thread with a Looper, normally the main thread.
     */
    private static void showToast(String message, int length) {
        Context context = BaseEdmodoContext.getInstance();
        Toast.makeText(context, message, length).show();
    }

}
