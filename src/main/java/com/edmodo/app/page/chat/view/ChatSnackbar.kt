/*
 * Shows a custom bottom bar built from snackbar_chat_layout, with a text, an optional action
 * button and a solid background colour. The companion make methods inflate the layout, set the
 * colour and duration, and return an unshown bar. The show helpers call make and then show,
 * choosing red for errors and green for other messages. setText and setAction return the same
 * instance, so calls can be chained before show. ContentViewCallback supplies the vertical scale
 * animation used when the bar appears and disappears.
 */
package com.edmodo.app.page.chat.view

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.edmodo.androidlibrary.R
import com.edmodo.app.util.ViewUtil
import com.google.android.material.snackbar.BaseTransientBottomBar

/**
 * A component for showing small temporary messages to users.
 * See [com.edmodo.androidlibrary.R.layout.snackbar_chat_layout]
 */
class ChatSnackbar private constructor(parent: ViewGroup, content: View, callback: ContentViewCallback) :
    BaseTransientBottomBar<ChatSnackbar>(parent, content, callback) {
    /**
     * The bar's view padding is zeroed so the inflated content fills it edge to edge.
     */
    init {
        // Remove the default padding
        view.setPaddingRelative(0, 0, 0, 0)
    }

    /**
     * Set the text of this snack bar.
     *
     * @param textResourceId a string resource id
     */
    fun setText(textResourceId: Int): ChatSnackbar {
        (view.findViewById<View>(R.id.textViewSnackbarText) as TextView).setText(textResourceId)
        return this
    }

    /**
     * Set an action of this snack bar.
     *
     * @param textResourceId a string resource id
     * @param listener for the click event
     */
    fun setAction(textResourceId: Int, listener: View.OnClickListener): ChatSnackbar {
        // Calling setAction makes the button visible; without this call the button keeps whatever
        // visibility the layout gives it.
        val button = view.findViewById<Button>(R.id.buttonSnackbarAction)
        button.setText(textResourceId)
        button.visibility = View.VISIBLE
        // Clicking runs the caller's listener first and then dismisses the bar, so any action also
        // closes it.
        button.setOnClickListener { v ->
            listener.onClick(v)
            dismiss()
        }
        return this
    }

    /**
     * The content grows from zero height to full height on entry and shrinks back on exit. Each
     * animation first sets its starting scale, so it covers the full range even if a previous
     * animation was cut short.
     */
    private class ContentViewCallback(private val content: View) : BaseTransientBottomBar.ContentViewCallback {
        override fun animateContentIn(delay: Int, duration: Int) {
            ViewCompat.setScaleY(content, 0f)
            ViewCompat.animate(content)
                    .scaleY(1f).setDuration(duration.toLong())
                    .setStartDelay(delay.toLong())
        }

        override fun animateContentOut(delay: Int, duration: Int) {
            ViewCompat.setScaleY(content, 1f)
            ViewCompat.animate(content)
                    .scaleY(0f)
                    .setDuration(duration.toLong())
                    .setStartDelay(delay.toLong())
        }
    }

    companion object {
        /**
         * Errors use core_red_dark and the LENGTH_SHORT duration unless a duration is given.
         */
        fun showErrorSnackbar(container: ViewGroup, message: Int): ChatSnackbar {
            return showErrorSnackbar(container, message, BaseTransientBottomBar.LENGTH_SHORT)
        }

        fun showErrorSnackbar(container: ViewGroup, messageId: Int, duration: Int): ChatSnackbar {
            val snackbar = make(container, messageId, duration, R.color.core_red_dark)
            snackbar.show()
            return snackbar
        }

        fun showShortSnackbar(container: ViewGroup, message: Int): ChatSnackbar {
            return showSnackbar(container, message, BaseTransientBottomBar.LENGTH_SHORT)
        }

        /**
         * Ordinary messages use button_green_normal; the bar is shown before it is returned, so
         * callers only keep it to dismiss or chain it.
         */
        fun showSnackbar(container: ViewGroup, message: Int, duration: Int): ChatSnackbar {
            val snackbar = make(container, message, duration, R.color.button_green_normal)
            snackbar.show()
            return snackbar
        }

        /**
         * Builds the bar and sets its text without showing it; the caller must call show().
         */
        fun make(parent: ViewGroup, textResourceId: Int, duration: Int,
                 @ColorRes backgroundColor: Int): ChatSnackbar {
            val snackbar = make(parent, duration, backgroundColor)
            snackbar.setText(textResourceId)
            return snackbar
        }

        fun make(parent: ViewGroup, duration: Int,
                 @ColorRes backgroundColor: Int): ChatSnackbar {
            // The content is inflated against parent, and the background colour is applied to the
            // content rather than to the bar's outer view.
            val content = ViewUtil.inflateView(R.layout.snackbar_chat_layout, parent)
            val callback = ContentViewCallback(content)
            val snackbar = ChatSnackbar(parent, content, callback)
            content.setBackgroundColor(ContextCompat.getColor(parent.context, backgroundColor))
            // The duration is passed through unchanged; the show helpers supply LENGTH_SHORT or a
            // value the caller chooses.
            snackbar.setDuration(duration)
            return snackbar
        }
    }
}
