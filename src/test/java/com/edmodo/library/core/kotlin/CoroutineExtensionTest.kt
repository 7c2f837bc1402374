/*
 * Checks the coroutine helpers. launchUI and launchIO bind a job to a LifecycleOwner so that
 * destroying the owner cancels it, and asyncIO keeps a failure inside its Deferred rather than
 * cancelling the caller.
 */
package com.edmodo.library.core.kotlin

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoroutineExtensionTest {
    /**
     * A bare LifecycleOwner whose state the test moves by hand through its registry.
     */
    class Owner : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override fun getLifecycle() = registry
    }

    @Test fun workLaunchedOnALifecycleEndsWhenItIsDestroyed() {
        // The owner is resumed before launch, and awaitCancellation keeps the job alive until the
        // lifecycle cancels it.
        val owner = Owner().apply { registry.currentState = Lifecycle.State.RESUMED }
        val job = owner.launchUI { awaitCancellation() }
        assertTrue(job.isActive)
        // Moving to DESTROYED cancels the job at once, and a launch on an already destroyed owner
        // returns a job that is cancelled from the start.
        owner.registry.currentState = Lifecycle.State.DESTROYED
        assertTrue(job.isCancelled)
        assertTrue(launchIO(owner) { }.isCancelled)
    }

    @Test fun aFailedAsyncIOReachesOnlyItsAwaiter() = runBlocking {
        // The exception surfaces only from await, and the surrounding runBlocking job stays
        // active, so the caller's scope is not cancelled.
        val deferred = asyncIO<Unit> { throw IllegalStateException("failed") }
        assertTrue(runCatching { deferred.await() }.exceptionOrNull() is IllegalStateException)
        assertTrue(coroutineContext[Job]!!.isActive)
    }
}
