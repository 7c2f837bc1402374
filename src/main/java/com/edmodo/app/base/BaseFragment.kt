/*
 * Base fragment with a title hook: onResume and setTitle copy getTitle into the host activity's
 * title.
 */
package com.edmodo.app.base

import com.edmodo.app.base.fragment.InternalViewStateFragment
import com.edmodo.app.track.MatomoParametersGetter

/**
 * Base of the app's fragments: a view-state fragment (normal, loading, error and no-data views,
 * swipe refresh) whose title, when it has one, becomes the activity's title while it is resumed.
 */
abstract class BaseFragment : InternalViewStateFragment(), MatomoParametersGetter {

    /**
     * The title shown in the activity's toolbar while this fragment is resumed; null leaves the
     * activity's title as it is.
     */
    protected open fun getTitle(): CharSequence? = null

    override fun onResume() {
        super.onResume()
        // setTitle runs on resume only while the fragment is attached to its activity.
        if (isAdded) {
            setTitle()
        }
    }

    /**
     * Shows [getTitle] in the activity's toolbar again, for pages whose title changes with their
     * content.
     */
    fun setTitle() {
        // A null title, or no activity, changes nothing.
        getTitle()?.let { activity?.title = it }
    }
}
