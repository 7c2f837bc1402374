/*
 * Adds a fragment to an activity's or a fragment's fragment manager only when that slot is still
 * empty. Each of the four overloads finds the slot by container view id or by tag, and they differ
 * only in the host type. The fragment comes from a factory that runs only after the lookup finds
 * nothing, so a fragment already present is never duplicated. The commit goes through
 * LifecycleUtil.commitTransactionSafely, using a builder that adds the fragment.
 */
package com.edmodo.app.util

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

object FragmentManagerUtil {

    @JvmStatic
    fun add(containerFragment: Fragment,
            @IdRes containerViewId: Int,
            lazyFragment: () -> Fragment) {
        val childFragmentManager = containerFragment.childFragmentManager

        // If a fragment already sits in this container, the call does nothing and lazyFragment is
        // never invoked.
        if (childFragmentManager.findFragmentById(containerViewId) == null) {
            // The factory is invoked once, here, so the builder adds this same instance.
            val lazy = lazyFragment.invoke()
            LifecycleUtil.commitTransactionSafely(containerFragment, object : LifecycleUtil.TransactionBuilder {
                override fun createTransaction(transaction: FragmentTransaction): FragmentTransaction {
                    return transaction.add(containerViewId, lazy)
                }
            })
        }
    }

    @JvmStatic
    fun add(containerActivity: FragmentActivity,
            @IdRes containerViewId: Int,
            lazyFragment: () -> Fragment) {
        val childFragmentManager = containerActivity.supportFragmentManager

        if (childFragmentManager.findFragmentById(containerViewId) == null) {
            val lazy = lazyFragment.invoke()
            LifecycleUtil.commitTransactionSafely(containerActivity, object : LifecycleUtil.TransactionBuilder {
                override fun createTransaction(transaction: FragmentTransaction): FragmentTransaction {
                    return transaction.add(containerViewId, lazy)
                }
            })
        }
    }

    @JvmStatic
    fun add(containerFragment: Fragment,
            lazyFragment: () -> Fragment,
            tag: String) {
        val childFragmentManager = containerFragment.childFragmentManager

        // Here the fragment is added without a container view, so only the tag identifies it; a
        // second call with the same tag adds nothing.
        if (childFragmentManager.findFragmentByTag(tag) == null) {
            val lazy = lazyFragment.invoke()
            LifecycleUtil.commitTransactionSafely(containerFragment, object : LifecycleUtil.TransactionBuilder {
                override fun createTransaction(transaction: FragmentTransaction): FragmentTransaction {
                    return transaction.add(lazy, tag)
                }
            })
        }
    }

    @JvmStatic
    fun add(containerActivity: FragmentActivity,
            lazyFragment: () -> Fragment,
            tag: String) {
        val childFragmentManager = containerActivity.supportFragmentManager

        if (childFragmentManager.findFragmentByTag(tag) == null) {
            val lazy = lazyFragment.invoke()
            LifecycleUtil.commitTransactionSafely(containerActivity, object : LifecycleUtil.TransactionBuilder {
                override fun createTransaction(transaction: FragmentTransaction): FragmentTransaction {
                    return transaction.add(lazy, tag)
                }
            })
        }
    }

}
