/*
 * Abstract base that supplies the host activity and a mutable listener slot; subclasses implement
 * the rest of IEdmPlayerDelegate.
 */
package com.edmodo.library.ui.videoplayer.delegate

import androidx.fragment.app.FragmentActivity
import com.edmodo.library.ui.videoplayer.callback.EdmPlayerListener
import com.edmodo.library.ui.videoplayer.core.IEdmPlayerDelegate

/**
 * Base of the player delegates: the activity their player lives in and the listener they report
 * to.
 */
abstract class BasePlayerDelegate(protected val activity: FragmentActivity) : IEdmPlayerDelegate {
    /**
     * Starts null, so reports sent before a listener is assigned have no receiver.
     */
    override var playerListener: EdmPlayerListener? = null
}
