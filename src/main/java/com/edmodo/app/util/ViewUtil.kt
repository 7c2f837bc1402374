package com.edmodo.app.util

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.edmodo.androidlibrary.R
import java.util.concurrent.atomic.AtomicInteger

object ViewUtil {

    /**
     * Shared by every caller of generateViewId; starts at 1 so a generated id is never 0.
     */
    private val NEXT_GENERATED_ID = AtomicInteger(1)

    /**
     * Inflates the view binding [T] (through its generated inflate method) with the provided parent
     * without attaching it.
     */
    inline fun <reified T : ViewBinding> inflateViewBinding(parent: ViewGroup): T =
        T::class.java.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
            .invoke(null, LayoutInflater.from(parent.context), parent, false) as T

    /**
     * Inflate a layout with the provided parent without attaching it.
     *
     * @param layoutResId The id of the layout to inflate.
     * @param parent      The parent ViewGroup.
     * @return The inflated layout.
     */
    @JvmStatic
    fun inflateView(layoutResId: Int, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)

        // Passing the parent lets its LayoutParams be applied to the root of the layout, while
        // false keeps the view out of the parent's children.
        return inflater.inflate(layoutResId, parent, false)
    }

    /**
     * Inflate a layout with the provided context without attaching it.
     *
     * @param context     The context for the LayoutInflater.
     * @param layoutResId The id of the layout to inflate.
     * @param parent      The optional parent ViewGroup.
     * @return The inflated layout.
     */
    @JvmStatic
    fun inflateView(
        context: Context,
        layoutResId: Int,
        parent: ViewGroup?
    ): View {
        val inflater = LayoutInflater.from(context)

        // With a null parent the layout's root LayoutParams are not applied.
        return inflater.inflate(layoutResId, parent, false)
    }

    /**
     * See [View.generateViewId].
     */
    fun generateViewId(): Int {
        // Retries until compareAndSet wins, so two threads never receive the same id.
        while (true) {
            val result: Int = NEXT_GENERATED_ID.get()
            // aapt-generated IDs have the high byte nonzero; clamp to the the rest
            var newValue = result + 1
            // Wraps to 1 after 0x00FFFFFF, so returned ids stay between 1 and 0x00FFFFFF and never
            // use the high byte.
            if (newValue > 0x00FFFFFF) newValue = 1
            if (NEXT_GENERATED_ID.compareAndSet(result, newValue)) {
                return result
            }
        }
    }

    fun setSwipeRefreshLayoutColorScheme(layout: SwipeRefreshLayout) {
        // Alternates the primary color with transparent so the spinner blinks between them.
        layout.setColorScheme(
            R.color.colorPrimary, android.R.color.transparent,
            R.color.colorPrimary, android.R.color.transparent
        )
    }

    fun setFocusAndShowKeyboard(
        context: Context?,
        editText: EditText
    ) {
        // A null context means there is no InputMethodManager to ask, so focus is left unchanged
        // too.
        if (context == null) {
            return
        }

        // Focus must be requestable in touch mode, or requestFocus can fail on touch devices.
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        // Toggles rather than shows, so a keyboard that is already open may close instead.
        inputMethodManager.toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_IMPLICIT_ONLY
        )
    }

    fun setDrawableColorFilter(
        drawable: Drawable,
        hexColor: String?
    ) {
        if (hexColor == null) {
            return
        }

        // Color.parseColor throws IllegalArgumentException on a malformed string; the drawable is
        // then left as it was.
        try {
            val color = Color.parseColor(hexColor)
            // mutate keeps the filter from spreading to other drawables built from the same
            // resource.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
        } catch (e: IllegalArgumentException) {
            ExceptionLogUtil.log(IllegalArgumentException("Invalid hex color string $hexColor"))
        }
    }
}
