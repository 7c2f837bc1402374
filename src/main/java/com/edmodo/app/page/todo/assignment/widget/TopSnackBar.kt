/*
 * Shows a custom content view as a transient bar pinned to the top of its parent instead of the
 * bottom. make builds the bar with a ContentAnimationCallback, which scales the bar view
 * vertically in and out, and then sets the duration. findSuitableParent chooses the ViewGroup to
 * attach to. The init block moves the bar to the top through gravity and clears its padding; when
 * the parent is the content frame, it pads the content down by the system top inset.
 */
package com.edmodo.app.page.todo.assignment.widget

import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.children
import com.edmodo.app.util.StatusBarCompat
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.ContentViewCallback

class TopSnackBar private constructor(
        parent: ViewGroup,
        content: View,
        callback: ContentViewCallback
) : BaseTransientBottomBar<TopSnackBar>(parent, content, callback) {

    class ContentAnimationCallback(val content: View) : ContentViewCallback {

        override fun animateContentOut(delay: Int, duration: Int) {
            // The animation targets the content's parent, which is the bar view holding it; if
            // there is no parent View the call does nothing.
            val topBar = content.parent as? View ?: return
            ViewCompat.animate(topBar)
                    .scaleY(0f)
                    .setDuration(duration.toLong())
                    .setStartDelay(delay.toLong())
                    .start()
        }

        override fun animateContentIn(delay: Int, duration: Int) {
            val topBar = content.parent as? View ?: return
            // Resetting to zero first makes the bar grow from collapsed instead of from whatever
            // scale it had.
            topBar.scaleY = 0f
            ViewCompat.animate(topBar)
                    .scaleY(1f)
                    .setDuration(duration.toLong())
                    .setStartDelay(delay.toLong())
                    .start()
        }
    }

    companion object {
        /**
         * These values match the base class's duration constants, so they can be passed straight
         * to setDuration.
         */
        const val LENGTH_LONG = 0
        const val LENGTH_SHORT = -1
        const val LENGTH_INDEFINITE = -2

        fun make(parent: ViewGroup, contentView: View, duration: Int): TopSnackBar {
            val topSnackBar = TopSnackBar(parent, contentView, ContentAnimationCallback(contentView))
            topSnackBar.setDuration(duration)
            return topSnackBar
        }

        // nearest CoordinatorLayout or content frame, otherwise the outermost FrameLayout
        fun findSuitableParent(parentView: View): ViewGroup? = generateSequence(parentView as View?) { it.parent as? View }
                .toList()
                .mapNotNull { view: View ->
                    when (view) {
                        is CoordinatorLayout -> {
                            // Returning inside the inline mapNotNull lambda exits
                            // findSuitableParent at once, so the first CoordinatorLayout met while
                            // walking up is the one used.
                            return view
                        }
                        is FrameLayout -> {
                            if (view.id == android.R.id.content) {
                                return view
                            }
                            // Other FrameLayouts are kept, and lastOrNull picks the one highest in
                            // the tree; if there is neither kind, the result is null.
                            view
                        }
                        else -> null
                    }
                }.lastOrNull()

        private fun findFitSystemWindowChild(parent: ViewGroup): View? {
            return parent.children
                    .toMutableList()
                    .let {
                        // The search is breadth-first: children are added at the end and taken
                        // from the front, so the shallowest view with fitsSystemWindows is found
                        // first.
                        while (it.isNotEmpty()) {
                            val firstView = it.removeAt(0)
                            if (firstView.fitsSystemWindows) {
                                return firstView
                            } else if (firstView is ViewGroup) {
                                it.addAll(firstView.children)
                            }
                        }
                        null
                    }
        }

        private fun tryToGetSystemPaddingTop(parent: ViewGroup): Int {
            // From API 23 the inset is read as the top padding given to a fitsSystemWindows child,
            // or 0 if there is none; older versions use the status bar height.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                findFitSystemWindowChild(parent)?.paddingTop ?: 0
            } else {
                StatusBarCompat.getStatusBarHeight(parent.context)
            }
        }
    }

    init {
        if (parent.id == android.R.id.content) {
            //add system window padding to content
            val topPadding = tryToGetSystemPaddingTop(parent)
            // Example: a content paddingTop of 8 with an inset of 24 becomes 32, while start, end
            // and bottom padding stay the same.
            content.setPaddingRelative(
                    content.paddingStart, content.paddingTop + topPadding, content.paddingEnd, content.paddingBottom
            )
        }
        //do not need bottom padding
        view.setPaddingRelative(0, 0, 0, 0)
        //set it to top
        val params = view.layoutParams
        when (params) {
            is CoordinatorLayout.LayoutParams -> {
                params.gravity = Gravity.TOP
            }
            is FrameLayout.LayoutParams -> {
                params.gravity = Gravity.TOP
            }
        }
        // Setting the params again makes the view lay out anew with the changed gravity; other
        // param types keep their original gravity.
        view.layoutParams = params
    }
}
