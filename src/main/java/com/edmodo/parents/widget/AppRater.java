/*
 * Keeps three values in shared preferences: an on flag, the time the current count began and a
 * launch count. showIfDue adds at most one launch per process and shows the dialog only once both
 * the count and the elapsed time reach their thresholds. Showing the dialog restarts both values,
 * and once the flag is off, showIfDue returns at once on every later call.
 */
package com.edmodo.parents.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.edmodo.androidlibrary.util.SharedPrefUtil;
import com.edmodo.parents.R;

/**
 * Asks the user to rate the app once it has been launched often enough over a few days. "Rate
 * now" opens the store page and "never" stop asking; "later" starts the count again.
 */
public final class AppRater {

    private static final int LAUNCH_COUNT_THRESHOLD = 10;
    /** Three days, in milliseconds. */
    private static final long LAUNCH_TIME_THRESHOLD = 3L * 24 * 60 * 60 * 1000;

    /** A launch is counted once per process, however many screens start. */
    private static boolean sLaunchCounted = false;

    private AppRater() {
    }

    /**
     * Counts this launch and shows the rating dialog over the activity if it is due.
     */
    public static void showIfDue(final Activity activity) {
        if (!SharedPrefUtil.getBoolean(SharedPrefUtil.SharedPrefsKey.APP_RATER_ON, true)) {
            return;
        }
        long now = System.currentTimeMillis();
        long firstLaunchTime = SharedPrefUtil.getLong(SharedPrefUtil.SharedPrefsKey.FIRST_LAUNCH_TIME, 0);
        // Zero means no start time is stored yet, so the first call records now and the time
        // window starts from this launch.
        if (firstLaunchTime == 0) {
            firstLaunchTime = now;
            SharedPrefUtil.putLong(SharedPrefUtil.SharedPrefsKey.FIRST_LAUNCH_TIME, now);
        }
        int launchCount = SharedPrefUtil.getInt(SharedPrefUtil.SharedPrefsKey.LAUNCH_COUNT, 0);
        if (!sLaunchCounted) {
            sLaunchCounted = true;
            launchCount++;
            SharedPrefUtil.putInt(SharedPrefUtil.SharedPrefsKey.LAUNCH_COUNT, launchCount);
        }
        // For example, 10 counted launches within 2 days still return here; the dialog needs at
        // least 10 launches and 259,200,000 ms since the start. A finishing activity gets no
        // dialog because its window is about to go away.
        if (launchCount < LAUNCH_COUNT_THRESHOLD || now - firstLaunchTime < LAUNCH_TIME_THRESHOLD
                || activity.isFinishing()) {
            return;
        }
        // Counting starts again now, so a dialog left with "later" comes back only after another
        // round of launches and days.
        resetCount();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag goes off before the store opens, so the dialog does not come
                        // back even when no store app is found.
                        turnOff();
                        openStorePage(activity);
                    }
                })
                .setNeutralButton(R.string.rate_later, null)
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        turnOff();
                    }
                })
                .show();
    }

    /**
     * Stores now rather than zero, so the next window starts at once and the zero check in
     * showIfDue does not have to set it again.
     */
    private static void resetCount() {
        SharedPrefUtil.putLong(SharedPrefUtil.SharedPrefsKey.FIRST_LAUNCH_TIME,
                System.currentTimeMillis());
        SharedPrefUtil.putInt(SharedPrefUtil.SharedPrefsKey.LAUNCH_COUNT, 0);
    }

    private static void turnOff() {
        SharedPrefUtil.putBoolean(SharedPrefUtil.SharedPrefsKey.APP_RATER_ON, false);
    }

    private static void openStorePage(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // No store app on the device: there is nothing to rate with.
        }
    }
}
