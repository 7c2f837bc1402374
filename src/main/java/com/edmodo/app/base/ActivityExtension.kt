/*
 * Static helpers for Java callers and matching Kotlin extensions, all delegating to the object's
 * methods. The wait indicator is found again by its fragment tag rather than kept in a field, so
 * showing and hiding share no state; the only state held is the main-fragment delegate. Fragment
 * helpers go through the activity's support fragment manager with commit, so the changes run after
 * the call returns.
 */
package com.edmodo.app.base

import android.app.Activity
import android.content.DialogInterface
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.edmodo.app.page.common.BaseAlertDialogFactory
import com.edmodo.library.core.kotlin.DelegateHandler
import com.edmodo.library.core.network.DefaultNetworkStateManager
import com.edmodo.library.core.network.NetworkStateObserver

/**
 * Screen helpers for activities: back button, wait indicator, fragment transactions and network
 * state observers. The extension functions below this object are the same helpers with the
 * activity as receiver.
 */
object ActivityExtension {

    /**
     * Tag of the wait indicator dialog, so that a second one is not stacked on the first and
     * hiding finds it.
     */
    private val WAIT_INDICATOR_TAG: String = ProgressDialogFragment::class.java.name

    /**
     * Returns the main content fragment of the single-fragment activity created last.
     */
    private var mainFragmentDelegate: (() -> Fragment?)? = null

    @JvmStatic
    fun setMainFragmentDelegateBase(delegate: () -> Fragment?) {
        // Each call replaces the previous delegate both here and in DelegateHandler under the name
        // MainFragment, so the one set last wins.
        mainFragmentDelegate = delegate
        DelegateHandler.setDelegateBase("MainFragment", delegate)
    }

    /**
     * Returns its argument; the type parameter keeps the caller's own activity class.
     */
    @JvmStatic
    fun <T : Activity> getActivity(activity: T): T = activity

    /**
     * Shows the up button of the action bar, with [iconResId] as its icon when it is not 0.
     */
    @JvmStatic
    @JvmOverloads
    fun showBackButton(activity: AppCompatActivity, @DrawableRes iconResId: Int = 0) {
        // Without a support action bar nothing is changed.
        val actionBar = activity.supportActionBar ?: return
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)
        // With 0 the current up indicator stays.
        if (iconResId != 0) {
            actionBar.setHomeAsUpIndicator(iconResId)
        }
    }

    @JvmStatic
    fun hideBackButton(activity: AppCompatActivity) {
        // Only the up arrow is hidden; setHomeButtonEnabled is left as showBackButton set it.
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    /**
     * Shows the loading dialog unless one is already shown; activities that cannot host
     * fragments show none.
     */
    @JvmStatic
    @JvmOverloads
    fun showWaitIndicator(
        activity: Activity?,
        cancelable: Boolean = true,
        message: String? = null,
        onCancelListener: DialogInterface.OnCancelListener? = null
    ) {
        val fragmentActivity = activity as? FragmentActivity ?: return
        if (fragmentActivity.isFinishing) {
            return
        }
        // While one is found, the call changes nothing, not even the message or the cancel
        // settings of the shown dialog.
        if (fragmentActivity.supportFragmentManager.findFragmentByTag(WAIT_INDICATOR_TAG) == null) {
            BaseAlertDialogFactory.showLoadingDialog(fragmentActivity, message, cancelable, onCancelListener)
        }
    }

    @JvmStatic
    fun hideWaitIndicator(activity: Activity?) {
        // Nothing happens when no fragment has the tag or it is of another class.
        val fragmentActivity = activity as? FragmentActivity ?: return
        (fragmentActivity.supportFragmentManager.findFragmentByTag(WAIT_INDICATOR_TAG) as? ProgressDialogFragment)
            // Allowing state loss, the indicator also goes away when the state is already saved.
            ?.dismissAllowingStateLoss()
    }

    @JvmStatic
    fun findFragmentById(activity: FragmentActivity, @IdRes fragmentId: Int): Fragment? =
        activity.supportFragmentManager.findFragmentById(fragmentId)

    @JvmStatic
    fun addFragment(activity: FragmentActivity, @IdRes containerViewId: Int, fragment: Fragment) {
        // commit schedules the add and throws when the activity's state is already saved, so call
        // it before onSaveInstanceState.
        activity.supportFragmentManager.beginTransaction()
            .add(containerViewId, fragment)
            .commit()
    }

    @JvmStatic
    fun replaceFragment(activity: FragmentActivity, @IdRes containerViewId: Int, fragment: Fragment) {
        // Without addToBackStack the replaced fragment is removed for good and Back does not
        // return to it.
        activity.supportFragmentManager.beginTransaction()
            .replace(containerViewId, fragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commit()
    }

    /**
     * The replaced fragment goes on the back stack, so Back shows it again.
     */
    @JvmStatic
    fun replaceFragmentAddToBackStack(activity: FragmentActivity, @IdRes containerViewId: Int, fragment: Fragment) {
        activity.supportFragmentManager.beginTransaction()
            .replace(containerViewId, fragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Pops the whole back stack first, so Back after the replace leaves the activity.
     */
    @JvmStatic
    fun replaceFragmentClearBackStack(activity: FragmentActivity, @IdRes containerViewId: Int, fragment: Fragment) {
        // Popping with a null name and INCLUSIVE empties the whole stack; the pop is queued before
        // the replace commit, so both run in that order.
        activity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        replaceFragment(activity, containerViewId, fragment)
    }

    @JvmStatic
    fun registerNetworkStateObserver(observer: NetworkStateObserver) {
        // Each registration must be paired with unregisterNetworkStateObserver for the same
        // observer.
        DefaultNetworkStateManager.registerObserver(observer)
    }

    @JvmStatic
    fun unregisterNetworkStateObserver(observer: NetworkStateObserver) {
        DefaultNetworkStateManager.unregisterObserver(observer)
    }
}

fun <T : Activity> T.getActivity(): T = this

/** The activity itself, for code where `this` is a coroutine scope or a listener. */
val <T : Activity> T.activity: T
    /**
     * Without this name the getter compiles to a static getActivity(Activity), the same JVM
     * signature as the getActivity extension above, and the file would not compile.
     */
    @JvmName("activityOf") get() = this

@JvmOverloads
fun AppCompatActivity.showBackButton(@DrawableRes iconResId: Int = 0) =
    ActivityExtension.showBackButton(this, iconResId)

fun AppCompatActivity.hideBackButton() = ActivityExtension.hideBackButton(this)

@JvmOverloads
fun Activity.showWaitIndicator(
    cancelable: Boolean = true,
    message: String? = null,
    onCancelListener: DialogInterface.OnCancelListener? = null
) = ActivityExtension.showWaitIndicator(this, cancelable, message, onCancelListener)

fun Activity.hideWaitIndicator() = ActivityExtension.hideWaitIndicator(this)

/**
 * Same as hideWaitIndicator, under a second name.
 */
fun Activity.dismissWaitIndicator() = ActivityExtension.hideWaitIndicator(this)

fun FragmentActivity.findFragmentById(@IdRes fragmentId: Int): Fragment? =
    ActivityExtension.findFragmentById(this, fragmentId)

fun FragmentActivity.addFragment(@IdRes containerViewId: Int, fragment: Fragment) =
    ActivityExtension.addFragment(this, containerViewId, fragment)

/** Registers the receiver, an observer, for network state changes until it unregisters. */
fun NetworkStateObserver.registerNetworkStateObserver() =
    ActivityExtension.registerNetworkStateObserver(this)

fun NetworkStateObserver.unregisterNetworkStateObserver() =
    ActivityExtension.unregisterNetworkStateObserver(this)

/**
 * Renamed for the JVM because this function and the NetworkStateObserver extension above both
 * compile to a static registerNetworkStateObserver(NetworkStateObserver).
 */
@JvmName("registerObserver")
fun registerNetworkStateObserver(observer: NetworkStateObserver) =
    ActivityExtension.registerNetworkStateObserver(observer)

/**
 * Renamed for the same clash with the unregister extension.
 */
@JvmName("unregisterObserver")
fun unregisterNetworkStateObserver(observer: NetworkStateObserver) =
    ActivityExtension.unregisterNetworkStateObserver(observer)
