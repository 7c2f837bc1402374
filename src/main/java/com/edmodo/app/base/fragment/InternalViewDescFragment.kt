/*
 * Records at creation whether the fragment came back from saved state, and reports it through the
 * crash info interface.
 */
package com.edmodo.app.base.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.crashlytics.CrashExceptionHandler

/**
 * BaseFragment which describes its view state for crash reports: whether it was recreated from a
 * saved state.
 */
abstract class InternalViewDescFragment : Fragment(), CrashExceptionHandler.ICrashInfo {

    private var recreated = false

    /** Whether this fragment was restored from a saved state rather than created anew. */
    override val isRecreate: Boolean
        get() = recreated

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so the flag is already right while the base class restores
        // state; before onCreate runs it stays false.
        recreated = savedInstanceState != null
        super.onCreate(savedInstanceState)
    }
}
