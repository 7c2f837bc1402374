/*
 * Installs a process-wide uncaught-exception handler that writes Crashlytics custom keys
 * describing the UI state before passing the crash on to the handler installed earlier. The keys
 * cover the activity count, the current activity, the focused view, a recreate flag and one key
 * per fragment. init wraps the previous default handler, and uncaughtException records the keys,
 * then delegates. Screens supply the recreate flag by implementing ICrashInfo.
 */
package com.edmodo.app.crashlytics

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.edmodo.app.util.ActivityStackUtil
import com.edmodo.library.core.LogUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashExceptionHandler private constructor(val parent: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {

    companion object {
        const val ACTIVITY_SIZE = "activity_size"
        const val CURRENT_ACTIVITY = "activity"
        const val FOCUS_VIEW = "focus_view"
        const val CURRENT_FRAGMENT = "fragment_"
        const val RECREATE = "recreate"

        /**
         * Repeated calls do not stack handlers, because a call that finds this handler already set
         * as the default returns early.
         */
        fun init() {
            val parent = Thread.getDefaultUncaughtExceptionHandler()
            if (parent is CrashExceptionHandler) {
                // avoid repeat initialization !
                return
            }

            LogUtil.d { "init: parent=${parent} !" }
            Thread.setDefaultUncaughtExceptionHandler(CrashExceptionHandler(parent))
        }

        /**
         * Example output: "MyFragment#true#Rtrue#Hfalse#Dfalse#Atrue"; the second field is false
         * unless the fragment implements ICrashInfo.
         */
        private fun buildFragment(fragment: Fragment): String {
            val recreateState = if (fragment is CrashExceptionHandler.ICrashInfo) {
                fragment.isRecreate
            } else {
                false
            }

            return "${fragment::class.java.simpleName}#${recreateState}#R${fragment.isResumed}#H${fragment.isHidden}#D${fragment.isDetached}#A${fragment.isAdded}"
        }
    }

    /**
     * A failure while recording is caught and logged, so the crash still reaches the parent; with
     * no parent, recording is all that happens.
     */
    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            recordCustomData()
        } catch (e: Exception) {
            // don't break anything!
            LogUtil.e(e) { "CrashExceptionHandler#uncaughtException failed!" }
        }

        parent?.uncaughtException(t, e)
    }

    private fun recordCustomData() {
        val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
        val allActivity = ActivityStackUtil.listAllActivity()
        // Takes the first listed activity as the current one; if there is none, the activity and
        // focus keys hold the text "null".
        val curActivity = allActivity.firstOrNull()
        val focusedView = curActivity?.currentFocus

        LogUtil.d { "recordCustomData: curActivity=${curActivity}, focusedView=${focusedView}" }

        firebaseCrashlytics.setCustomKey(ACTIVITY_SIZE, allActivity.size)
        firebaseCrashlytics.setCustomKey(CURRENT_ACTIVITY, curActivity?.javaClass?.simpleName.toString())
        firebaseCrashlytics.setCustomKey(FOCUS_VIEW, focusedView.toString())

        if (curActivity is CrashExceptionHandler.ICrashInfo) {
            firebaseCrashlytics.setCustomKey(RECREATE, curActivity.isRecreate)
        }

        if (curActivity is FragmentActivity) {
            val fragments = curActivity.supportFragmentManager.fragments
            // iterate over a copy of the fragment list
            fragments
                .toList()
                .forEachIndexed { index, fragment ->
                    fragment?.let {
                        firebaseCrashlytics.setCustomKey(
                            CURRENT_FRAGMENT + index,
                            buildFragment(fragment)
                        )
                    }
                }
        }
    }

    interface ICrashInfo {
        val isRecreate: Boolean
    }

}
