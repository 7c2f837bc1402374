/*
 * Defers work and fragment transactions until the owner is resumed whenever they cannot run now.
 * commitSafely commits at once while the fragment manager's state is unsaved; otherwise it hands
 * the commit to runOnResume, which registers a one-shot lifecycle observer. The builder is called
 * only when the commit actually happens, so it sees the state at that moment.
 */
package com.edmodo.app.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Runs work and fragment transactions at a point of the lifecycle where they cannot fail because
 * the state has already been saved.
 */
object LifecycleUtil {

    /**
     * Builds the transaction to commit; the builder only adds operations, the commit is done here.
     */
    interface TransactionBuilder {
        fun createTransaction(transaction: FragmentTransaction): FragmentTransaction
    }

    /**
     * Runs [runnable] now when [owner] is resumed, else at its next resume; nothing runs once the
     * owner is destroyed.
     */
    @JvmStatic
    fun runOnResume(owner: LifecycleOwner, runnable: Runnable) {
        val lifecycle = owner.lifecycle
        when {
            lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) -> runnable.run()
            // Work for a destroyed owner is dropped without registering anything.
            lifecycle.currentState == Lifecycle.State.DESTROYED -> return
            else -> lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_RESUME) {
                        // The observer removes itself before running, so the runnable runs at most
                        // once. On destroy it is removed too, so it no longer holds the runnable.
                        lifecycle.removeObserver(this)
                        runnable.run()
                    } else if (event == Lifecycle.Event.ON_DESTROY) {
                        lifecycle.removeObserver(this)
                    }
                }
            })
        }
    }

    /**
     * Commits on the fragment's child fragment manager; after the state is saved the commit waits
     * for the next resume.
     */
    @JvmStatic
    fun commitTransactionSafely(fragment: Fragment, builder: TransactionBuilder) {
        commitSafely(fragment, fragment.childFragmentManager, builder)
    }

    @JvmStatic
    fun commitTransactionSafely(activity: FragmentActivity, builder: TransactionBuilder) {
        commitSafely(activity, activity.supportFragmentManager, builder)
    }

    private fun commitSafely(owner: LifecycleOwner, fragmentManager: FragmentManager, builder: TransactionBuilder) {
        // A commit() after the state is saved throws IllegalStateException, which is why the
        // commit is deferred.
        if (!fragmentManager.isStateSaved) {
            builder.createTransaction(fragmentManager.beginTransaction()).commit()
        } else {
            runOnResume(owner, Runnable {
                // Checked again at resume, because the manager may have been destroyed in the
                // meantime; in that case the transaction is dropped.
                if (!fragmentManager.isDestroyed) {
                    builder.createTransaction(fragmentManager.beginTransaction()).commit()
                }
            })
        }
    }
}
