/*
 * Keeps an in-memory list of activities, fed by application lifecycle callbacks. Creation puts an
 * activity at the front and destruction removes it. The lookups return nothing until init has
 * registered the callbacks. The list's own monitor guards both the list and the registered flag,
 * and readers always work on a copy.
 */
package com.edmodo.app.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * The activities of the app that are alive, the most recently created first.
 */
object ActivityStackUtil {

    /**
     * Index 0 is the newest activity. The list is also the lock for registered. Entries stay
     * referenced until their onActivityDestroyed arrives.
     */
    private val activities = ArrayList<Activity>()

    /**
     * Set once under the lock so the callbacks are registered a single time.
     */
    private var registered = false

    /**
     * Only creation and destruction change the list; the other lifecycle events are ignored.
     */
    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Inserting at 0 keeps the newest-first order: after A then B are created, the list is
            // [B, A].
            synchronized(activities) { activities.add(0, activity) }
        }

        // remove drops only this instance, so other live instances of the same class stay listed.
        override fun onActivityDestroyed(activity: Activity) {
            synchronized(activities) { activities.remove(activity) }
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    /**
     * Starts following the activities of [application]; later calls do nothing. Activities
     * created before the first call are not listed.
     */
    @JvmStatic
    fun init(application: Application) {
        // The check and the set happen together under the lock, so two threads calling init at
        // once cannot both register.
        synchronized(activities) {
            if (registered) return
            registered = true
        }
        // Registration runs outside the lock; the flag already blocks any second caller.
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    /**
     * Returns a snapshot copy, so callers can iterate while activities are created or destroyed.
     */
    @JvmStatic
    fun listAllActivity(): List<Activity> = synchronized(activities) { ArrayList(activities) }

    /** The most recent activity that matches [predicate]. */
    @JvmStatic
    fun firstOrNull(predicate: (Activity) -> Boolean): Activity? = listAllActivity().firstOrNull(predicate)

    /** The most recent activity of class [activityClass]. */
    @JvmStatic
    fun <T : Activity> findActivity(activityClass: Class<T>): T? =
        listAllActivity().firstOrNull { activityClass.isInstance(it) }?.let { activityClass.cast(it) }
}
