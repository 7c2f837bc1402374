/*
 * Base for buttons that put a centered spinner over their content. Construction calls the
 * subclass's onInitView, adds the view it made and then the spinner, so the spinner is the later
 * child. showProgressIndicator switches the visibility of both and the clickable flag together.
 */
package com.edmodo.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

/**
 * A button whose content (the [view] a subclass makes in [onInitView]) can give way to a spinner
 * while the action it started runs; the button takes no clicks meanwhile.
 */
abstract class ProgressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    /** The content of the button, made by [onInitView]. */
    protected abstract val view: View?

    private val progressBar: ProgressBar

    init {
        // Runs from this class's init, before any subclass initializer, so onInitView can rely
        // only on its arguments and not on subclass fields.
        onInitView(context, attrs, defStyle)
        view?.let { addView(it) }
        // The spinner size is converted from dp to pixels; at density 2.0 it is 48 pixels square.
        val size = (PROGRESS_SIZE_DP * resources.displayMetrics.density).toInt()
        progressBar = ProgressBar(context).apply {
            visibility = View.GONE
            layoutParams = LayoutParams(size, size).apply { addRule(CENTER_IN_PARENT) }
        }
        addView(progressBar)
    }

    /**
     * Makes the content of the button from the view's attributes; called while the button is
     * constructed.
     */
    protected abstract fun onInitView(context: Context, attrs: AttributeSet?, defStyle: Int)

    /** Shows the spinner in place of the content, or the content again. */
    fun showProgressIndicator(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
        // INVISIBLE keeps the content's size, so the button does not shrink around the spinner.
        // With a null view, only the spinner and the clickable flag change.
        view?.visibility = if (show) View.INVISIBLE else View.VISIBLE
        isClickable = !show
    }

    private companion object {
        const val PROGRESS_SIZE_DP = 24
    }
}
