/*
 * Hooks into an activity so that every resume of it, and of every fragment in its manager (nested
 * ones included), sends one screen view. That view uses the page's path as both its path and its
 * title.
 */
package com.edmodo.app.track

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import org.matomo.sdk.extra.TrackHelper

/**
 * Sends a screen view each time a page of an activity comes to the front: the activity itself and
 * each of its fragments, under the page's own path. Pages without a path are not tracked.
 */
object MatomoLifecycleTracker {

    /**
     * Each call adds another observer and another set of callbacks, so calling it twice for one
     * activity sends every view twice.
     */
    fun track(activity: FragmentActivity) {
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) = trackScreen(activity)
        })
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(
            object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentResumed(fm: FragmentManager, f: Fragment) = trackScreen(f)
            },
            true
        )
    }

    private fun trackScreen(page: Any) {
        val getter = page as? MatomoParametersGetter ?: return
        val path = getter.getPath() ?: return
        TrackHelper.track().screen(path).title(path).with(getter.tracker)
    }
}
