/*
 * Wraps assignment to the view's playTag property in a function.
 */
package com.edmodo.library.ui.videoplayer.core

import android.view.View

/**
 * Gives the view its play tag (see [playTag]), for code that calls it as a function.
 */
fun View.setPlayTag(tag: IEdmPlayTag?) {
    playTag = tag
}
