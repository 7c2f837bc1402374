/*
 * Coroutine helpers that switch dispatchers, start work tied to the lifetime of a scope, lifecycle
 * owner or view, and route uncaught failures to one replaceable handler. launchUI and launchIO
 * both end in launchBound, which picks where to launch from the receiver's type: lifecycle owners
 * share one SupervisorJob scope per Lifecycle, kept in a weak map and cancelled at ON_DESTROY,
 * while views and other receivers launch in GlobalScope.
 */
package com.edmodo.library.core.kotlin

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.edmodo.library.core.LogUtil
import java.util.WeakHashMap
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Receives what a coroutine started by [launchUI] or [launchIO] throws and does not catch
 * (cancellations aside). Logged by default; the application may route it elsewhere.
 */
var onCoroutineException: (Throwable) -> Unit = { LogUtil.e(it) }

/**
 * Reads onCoroutineException at the moment of failure, so replacing the variable later also
 * affects coroutines already running.
 */
private val exceptionHandler = CoroutineExceptionHandler { _, throwable -> onCoroutineException(throwable) }

/**
 * Runs [block] on the IO dispatcher and returns its result to the caller's coroutine.
 */
suspend fun <T> withIO(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

/**
 * Runs [block] on the main thread and returns its result to the caller's coroutine.
 */
suspend fun <T> withUI(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, block)

/**
 * Starts [block] on the IO dispatcher beside the caller. It is cancelled with the caller, but its
 * failure reaches only the one who awaits it, so a caught await does not cancel the caller.
 */
suspend fun <T> asyncIO(block: suspend CoroutineScope.() -> T): Deferred<T> {
    // The supervisor's parent is the caller's job, so cancelling the caller cancels the async,
    // while a failing async leaves the caller running; with no Job in the context the supervisor
    // has no parent.
    val supervisor = SupervisorJob(coroutineContext[Job])
    // complete() lets the supervisor finish as soon as its one child does, so it does not stay
    // active and hold the caller's job open.
    return CoroutineScope(coroutineContext + supervisor).async(Dispatchers.IO, block = block)
        .also { supervisor.complete() }
}

/**
 * Starts [task] on the main thread, bound to the receiver: a [CoroutineScope] runs it as its own
 * child, a [LifecycleOwner] (such as an activity) cancels it when destroyed, a [View] cancels
 * it when detached from its window; any other receiver leaves it unbound.
 */
fun Any?.launchUI(task: suspend CoroutineScope.() -> Unit): Job = launchBound(this, Dispatchers.Main, task)

/**
 * [launchUI] with an explicit [target], or none.
 */
@JvmName("launchUIFor")
fun launchUI(target: Any? = null, task: suspend CoroutineScope.() -> Unit): Job = target.launchUI(task)

/**
 * As [launchUI], but [task] runs on the IO dispatcher.
 */
fun Any?.launchIO(task: suspend CoroutineScope.() -> Unit): Job = launchBound(this, Dispatchers.IO, task)

/**
 * [launchIO] with an explicit [target], or none.
 */
@JvmName("launchIOFor")
fun launchIO(target: Any? = null, task: suspend CoroutineScope.() -> Unit): Job = target.launchIO(task)

/**
 * Branch order decides ties: a receiver that is both a CoroutineScope and a LifecycleOwner runs in
 * its own scope, whose exception handling is left alone; exceptionHandler is added only in the
 * other branches.
 */
private fun launchBound(target: Any?, context: CoroutineContext, task: suspend CoroutineScope.() -> Unit): Job =
    when (target) {
        is CoroutineScope -> target.launch(context, block = task)
        is LifecycleOwner -> target.lifecycle.boundScope.launch(context + exceptionHandler, block = task)
        is View -> GlobalScope.launch(context + exceptionHandler, block = task).also { job ->
            val listener = object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) = Unit
                // Detaching cancels the job for good, even if the view is attached again later.
                override fun onViewDetachedFromWindow(v: View) = job.cancel()
            }
            target.addOnAttachStateChangeListener(listener)
            // The removal is posted to the view's thread because completion can come on an IO
            // thread or from inside the detach callback.
            job.invokeOnCompletion { target.post { target.removeOnAttachStateChangeListener(listener) } }
        }
        else -> GlobalScope.launch(context + exceptionHandler, block = task)
    }

/**
 * One scope per lifecycle, cancelled at ON_DESTROY; a lifecycle already destroyed gets a
 * cancelled scope, so nothing starts in it.
 */
private val lifecycleScopes = WeakHashMap<Lifecycle, CoroutineScope>()

/**
 * Synchronized since launches may come from any thread, so getOrPut makes at most one scope per
 * Lifecycle; the weak keys let an entry go once nothing else holds the lifecycle.
 */
private val Lifecycle.boundScope: CoroutineScope
    get() = synchronized(lifecycleScopes) {
        lifecycleScopes.getOrPut(this) {
            val scope = CoroutineScope(SupervisorJob())
            if (currentState == Lifecycle.State.DESTROYED) {
                scope.cancel()
            } else {
                // Lifecycle observers may only be added on the main thread.
                GlobalScope.launch(Dispatchers.Main.immediate) {
                    addObserver(object : LifecycleEventObserver {
                        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                            if (event == Lifecycle.Event.ON_DESTROY) {
                                // Removing the observer lets the lifecycle drop its reference to
                                // the scope.
                                removeObserver(this)
                                // Cancelling the scope cancels every coroutine launched in it; the
                                // entry stays in the map, so later launches for this lifecycle
                                // receive the already cancelled scope.
                                scope.cancel()
                            }
                        }
                    })
                }
            }
            scope
        }
    }
