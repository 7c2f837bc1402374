/*
 * A single-method contract; each implementation returns the view that spans its whole part.
 */
package com.edmodo.app.page.stream.views

import android.view.View

/**
 * A part of a post's row (header, body, attachments, footer) that gives the view it fills, so the
 * row can show or hide it.
 */
interface OnGetViewHolderRootView {
    fun getRootView(): View
}
