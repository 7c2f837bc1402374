/*
 * Every start method checks its arguments, then passes the real start call as a lambda to the
 * private start helper. That helper is the one place where ActivityNotFoundException is caught and
 * logged through ExceptionLogUtil. Fragment variants return early when the fragment is not added.
 * The context variant adds FLAG_ACTIVITY_NEW_TASK for non-activity contexts. getActivity stands
 * apart: it resolves a wrapped context to its FragmentActivity.
 */
package com.edmodo.app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Starts activities from whatever the caller holds. A null starter or intent starts nothing, and
 * an intent that no activity handles is reported instead of crashing the screen.
 */
object ActivityUtil {

    /**
     * The activity behind [context], unwrapping context wrappers; null when there is none.
     */
    @JvmStatic
    fun getActivity(context: Context?): FragmentActivity? {
        // Walks the chain of base contexts. An activity is itself a ContextWrapper, so the loop
        // reaches it before the chain ends.
        var current = context
        // The loop ends at the first context that wraps nothing, such as the application's base
        // context.
        while (current is ContextWrapper) {
            if (current is FragmentActivity) {
                return current
            }
            // A plain Activity that is no FragmentActivity is passed over here, so it also yields
            // null.
            current = current.baseContext
        }
        return null
    }

    /**
     * Starts [intent] from [context]; a context that is no activity starts it in a new task.
     */
    @JvmStatic
    fun startActivity(context: Context?, intent: Intent?) {
        // Nothing starts without both a context and an intent.
        if (context == null || intent == null) return
        // Android requires a new task when an activity is started from a non-activity context such
        // as the application. The flag is added to the caller's intent object itself.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        start(intent) { context.startActivity(intent) }
    }

    /**
     * Starts through the fragment, so the start is tied to its host activity.
     */
    @JvmStatic
    fun startActivity(fragment: Fragment?, intent: Intent?) {
        // Fragment.startActivity throws IllegalStateException when the fragment is not attached,
        // so a detached fragment starts nothing.
        if (fragment == null || intent == null || !fragment.isAdded) return
        start(intent) { fragment.startActivity(intent) }
    }

    /**
     * The result comes back to [activity]'s onActivityResult with [requestCode].
     */
    @JvmStatic
    fun startActivityForResult(activity: Activity?, intent: Intent?, requestCode: Int) {
        if (activity == null || intent == null) return
        start(intent) { activity.startActivityForResult(intent, requestCode) }
    }

    /**
     * The result comes back to [fragment]'s onActivityResult.
     */
    @JvmStatic
    fun startActivityForResult(fragment: Fragment?, intent: Intent?, requestCode: Int) {
        // As above, a fragment that is not added starts nothing.
        if (fragment == null || intent == null || !fragment.isAdded) return
        // Fragment.startActivityForResult is deprecated in AndroidX.
        @Suppress("DEPRECATION")
        start(intent) { fragment.startActivityForResult(intent, requestCode) }
    }

    // Used by the older Java classes.

    /** Opens [uri] in the browser (or whatever app views it). */
    @JvmStatic
    fun launchInBrowser(context: Context?, uri: Uri?) {
        // A null uri opens nothing. A null context is caught inside startActivity, and a
        // non-activity context gets a new task there.
        if (uri != null) startActivity(context, Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * Inline, so the starter lambda is not allocated and runs in the caller's frame.
     */
    private inline fun start(intent: Intent, starter: () -> Unit) {
        // Only ActivityNotFoundException is caught; any other exception from the start goes to the
        // caller.
        try {
            starter()
        } catch (e: ActivityNotFoundException) {
            // The intent's text goes into the message so the log shows what had no handler.
            ExceptionLogUtil.log(IllegalStateException("No activity for $intent", e))
        }
    }
}
