/*
 * Runs a suspending click handler, launched from the lifecycle owner or else from the view, and
 * ignores taps until the current run finishes.
 */
package com.edmodo.library.core.kotlin

import android.view.View
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Job

internal class OnSuspendClickListener(
    private val lifecycleOwner: LifecycleOwner?,
    private val listener: suspend (View) -> Unit
) : View.OnClickListener {
    private var job: Job? = null

    override fun onClick(v: View) {
        // Taps that arrive while a run is still active are dropped.
        if (job == null) {
            job = lifecycleOwner?.launchUI {
                try {
                    listener(v)
                } finally {
                    // Clearing the job in finally re-enables clicks even when the listener throws
                    // or is cancelled.
                    job = null
                }
            } ?: v.launchUI {
                try {
                    listener(v)
                } finally {
                    job = null
                }
            }
        }
    }
}
