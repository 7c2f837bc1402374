/*
 * Static helpers for Java callers plus matching Kotlin extensions, each reaching the host
 * activity, the child fragment manager or the fragment's context and returning quietly when that
 * is missing. Two helpers keep data: findAndCacheViewById keeps found views in a weak map keyed by
 * the fragment's root view, and getCache and setCache keep Parcelables in CacheHelper under keys
 * made from the fragment's class name.
 */
package com.edmodo.app.base

import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable
import android.util.SparseArray
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.edmodo.app.base.activity.PermissionHolder
import com.edmodo.library.util.cache.CacheHelper
import com.edmodo.library.util.cache.NetworkCacheResult
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Screen helpers for fragments; each acts on the host activity and does nothing while the
 * fragment is detached. The extension functions below this object are the same helpers with the
 * fragment as receiver.
 */
object FragmentExtension {

    /** Views looked up once per fragment view; the weak keys let destroyed views go. */
    private val viewCache = WeakHashMap<View, SparseArray<WeakReference<View>>>()

    /**
     * Returns its argument; the type parameter keeps the caller's fragment class.
     */
    @JvmStatic
    fun <T : Fragment> getFragment(fragment: T): T = fragment

    /**
     * Runs [action] with the host activity, or not at all when the fragment is detached.
     */
    @JvmStatic
    fun runOnActivity(fragment: Fragment, action: (FragmentActivity) -> Unit) {
        fragment.activity?.let(action)
    }

    @JvmStatic
    fun finish(fragment: Fragment) {
        fragment.activity?.finish()
    }

    @JvmStatic
    @JvmOverloads
    fun setResult(fragment: Fragment, resultCode: Int, data: Intent? = null) {
        val activity = fragment.activity ?: return
        // With no data only the result code is set.
        if (data != null) {
            activity.setResult(resultCode, data)
        } else {
            activity.setResult(resultCode)
        }
    }

    /**
     * Hosts that are not an AppCompatActivity are ignored.
     */
    @JvmStatic
    @JvmOverloads
    fun showBackButton(fragment: Fragment, @DrawableRes iconResId: Int = 0) {
        (fragment.activity as? AppCompatActivity)?.let { ActivityExtension.showBackButton(it, iconResId) }
    }

    @JvmStatic
    @JvmOverloads
    fun showWaitIndicator(
        fragment: Fragment,
        cancelable: Boolean = true,
        message: String? = null,
        onCancelListener: DialogInterface.OnCancelListener? = null
    ) {
        // A detached fragment shows nothing; hiding needs no such check because hideWaitIndicator
        // already returns on a null activity.
        if (fragment.isAdded) {
            ActivityExtension.showWaitIndicator(fragment.activity, cancelable, message, onCancelListener)
        }
    }

    @JvmStatic
    fun hideWaitIndicator(fragment: Fragment) {
        ActivityExtension.hideWaitIndicator(fragment.activity)
    }

    /**
     * Replaces the fragment in [containerViewId] of this fragment's own view.
     */
    @JvmStatic
    fun replaceFragment(fragment: Fragment, @IdRes containerViewId: Int, child: Fragment) {
        // containerViewId must be in this fragment's view, since the child fragment manager places
        // children there; commit runs the change later.
        fragment.childFragmentManager.beginTransaction()
            .replace(containerViewId, child)
            .commit()
    }

    /**
     * Adds without removing what the container already holds, so repeated calls stack children.
     */
    @JvmStatic
    fun addFragment(fragment: Fragment, @IdRes containerViewId: Int, child: Fragment) {
        fragment.childFragmentManager.beginTransaction()
            .add(containerViewId, child)
            .commit()
    }

    /**
     * Hands the callback to the host activity, which runs it once the requested permission is
     * granted.
     */
    @JvmStatic
    fun setPermissionCallback(fragment: Fragment, callback: PermissionCallback?) {
        (fragment.activity as? PermissionHolder)?.permissionCallback = callback
    }

    /**
     * Finds the view with [id] in the fragment's view, remembering it for the life of that view.
     */
    @JvmStatic
    fun findAndCacheViewById(fragment: Fragment, @IdRes id: Int): View? {
        // Before the view is created, or after it is destroyed, nothing is found or cached.
        val root = fragment.view ?: return null
        val views = viewCache.getOrPut(root) { SparseArray() }
        // A cached reference whose view is gone, or an id not yet cached, falls back to
        // findViewById, and only hits are stored, so an id with no view is searched each time. The
        // values are weak too, so an entry never keeps its own key view alive.
        return views[id]?.get() ?: root.findViewById<View>(id)?.also { views.put(id, WeakReference(it)) }
    }

    /**
     * Reads what [setCache] stored under [key] for this fragment class.
     */
    @JvmStatic
    fun <T : Parcelable> getCache(fragment: Fragment, key: String?): T? {
        // A null key reads nothing.
        key ?: return null
        // T is erased, so the cast checks only for Parcelable; a value of another class under the
        // key fails where the caller uses it.
        @Suppress("UNCHECKED_CAST")
        return CacheHelper.getNetworkCache(cacheKey(fragment, key))?.bodyParcelable as? T
    }

    /**
     * Stores [data] under [key] for this fragment class; null data removes the entry and a null
     * key stores nothing.
     */
    @JvmStatic
    fun setCache(fragment: Fragment, key: String?, data: Parcelable?) {
        key ?: return
        val cacheKey = cacheKey(fragment, key)
        // Null data clears the entry instead of storing a null body.
        if (data == null) {
            CacheHelper.clearNetworkCacheByKey(cacheKey)
        } else {
            CacheHelper.putNetworkCache(NetworkCacheResult(fragment.javaClass.name, cacheKey, data))
        }
    }

    /**
     * For class a.b.ListFragment and key page the key is a.b.ListFragment.page; every instance of
     * that class shares it.
     */
    private fun cacheKey(fragment: Fragment, key: String) = fragment.javaClass.name + '.' + key

    @JvmStatic
    fun registerLocalReceiver(fragment: Fragment, receiver: BroadcastReceiver, filter: IntentFilter) {
        // Registering needs an attached fragment; pair it with unregisterLocalReceiver while still
        // attached, as both return early without a context.
        val context = fragment.context ?: return
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
    }

    @JvmStatic
    fun unregisterLocalReceiver(fragment: Fragment, receiver: BroadcastReceiver) {
        val context = fragment.context ?: return
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }
}

fun <T : Fragment> T.getFragment(): T = this

/** The fragment itself, for code where `this` is a coroutine scope or a listener. */
val <T : Fragment> T.fragment: T
    /**
     * Named for the JVM so the getter does not clash with the getFragment extension, which also
     * compiles to a static getFragment(Fragment).
     */
    @JvmName("fragmentOf") get() = this

fun Fragment.runOnActivity(action: (FragmentActivity) -> Unit) = FragmentExtension.runOnActivity(this, action)

fun Fragment.finish() = FragmentExtension.finish(this)

@JvmOverloads
fun Fragment.setResult(resultCode: Int, data: Intent? = null) = FragmentExtension.setResult(this, resultCode, data)

@JvmOverloads
fun Fragment.showBackButton(@DrawableRes iconResId: Int = 0) = FragmentExtension.showBackButton(this, iconResId)

@JvmOverloads
fun Fragment.showWaitIndicator(
    cancelable: Boolean = true,
    message: String? = null,
    onCancelListener: DialogInterface.OnCancelListener? = null
) = FragmentExtension.showWaitIndicator(this, cancelable, message, onCancelListener)

fun Fragment.hideWaitIndicator() = FragmentExtension.hideWaitIndicator(this)

fun Fragment.addFragment(@IdRes containerViewId: Int, child: Fragment) =
    FragmentExtension.addFragment(this, containerViewId, child)

fun Fragment.registerLocalReceiver(receiver: BroadcastReceiver, filter: IntentFilter) =
    FragmentExtension.registerLocalReceiver(this, receiver, filter)

fun Fragment.unregisterLocalReceiver(receiver: BroadcastReceiver) =
    FragmentExtension.unregisterLocalReceiver(this, receiver)
