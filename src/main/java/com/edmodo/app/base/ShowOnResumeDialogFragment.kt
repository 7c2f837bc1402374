/*
 * Defers showing a dialog fragment to the host's next resume through LifecycleUtil, with overloads
 * for an activity host or a parent fragment host.
 */
package com.edmodo.app.base

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.edmodo.app.util.LifecycleUtil

/**
 * Dialog fragment that is shown once its host is resumed, so showing it never fails because the
 * host's state is already saved.
 */
open class ShowOnResumeDialogFragment : AppCompatDialogFragment() {

    /**
     * Shows this dialog over [activity] (nothing when null), tagged [tag].
     */
    @JvmOverloads
    fun showOnResume(activity: FragmentActivity?, tag: String = javaClass.name) {
        activity ?: return
        // With the default tag, a ProgressDialogFragment is tagged with its class name, the tag
        // ActivityExtension looks for.
        showOnResume(this, activity, activity.supportFragmentManager, tag)
    }

    /**
     * Shows this dialog as a child of [fragment] (nothing when null), which then is its parent
     * fragment.
     */
    @JvmOverloads
    fun showOnResume(fragment: Fragment?, tag: String = javaClass.name) {
        fragment ?: return
        showOnResume(this, fragment, fragment.childFragmentManager, tag)
    }

    companion object {
        /**
         * Shows [dialog] with [fragmentManager] at the next resume of [host], unless it was added
         * in the meantime.
         */
        @JvmStatic
        fun showOnResume(dialog: DialogFragment, host: LifecycleOwner, fragmentManager: FragmentManager, tag: String) {
            LifecycleUtil.runOnResume(host, Runnable {
                // isAdded skips a dialog already shown by an earlier queued call; the saved-state
                // check skips showing when the state was saved again before this ran, where show
                // would throw.
                if (!dialog.isAdded && !fragmentManager.isStateSaved) {
                    dialog.show(fragmentManager, tag)
                }
            })
        }
    }
}
