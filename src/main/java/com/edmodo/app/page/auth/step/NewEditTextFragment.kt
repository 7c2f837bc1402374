/*
 * Base for form fragments that hide a top view, the logo by default, while the user is typing.
 * Subclasses supply the top view id and the fields to watch. Focus on any of those fields hides
 * the top view. While the fragment is resumed, a keyboard observer hides it when the keyboard
 * shows and restores it when the keyboard hides.
 */
package com.edmodo.app.page.auth.step

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.util.KeyboardStateObserver

abstract class NewEditTextFragment : BaseFragment() {
    /**
     * Lazy, so activity is first read in onResume, while the fragment is attached.
     */
    private val keyboardStateObserver by lazy {
        KeyboardStateObserver.getKeyboardStateObserver(activity)
    }

    private var topView: View? = null

    /** A field taking focus hides the top view, as the keyboard is about to open over the form. */
    private val newEditTextFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
        if (hasFocus) {
            topView?.visibility = View.GONE
        }
    }

    protected open fun getTopViewId() = R.id.imageviewLogo

    /**
     * Null entries are allowed and skipped when listeners are set.
     */
    protected abstract fun getFocusChangedEditTexts(): List<EditText?>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the layout has no view with this id, topView is null and neither focus nor keyboard
        // changes hide anything.
        topView = view.findViewById(getTopViewId())

        // Losing focus does not show the top view again; only the keyboard-hide callback restores
        // it.
        val onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            newEditTextFocusChangeListener.onFocusChange(v, hasFocus)
        }
        getFocusChangedEditTexts().forEach {
            it?.onFocusChangeListener = onFocusChangeListener
        }
    }

    /**
     * Registered on every resume and unregistered in onPause, so the keyboard listeners act only
     * while the fragment is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        // Hide the top view while the keyboard is shown
        topView?.let { nonNullTopView ->
            keyboardStateObserver.registerOnKeyboardVisibilityChangedListener(
                object : KeyboardStateObserver.OnKeyboardShowListener {
                    override fun onKeyboardShow() {
                        nonNullTopView.visibility = View.GONE
                    }
                },
                object : KeyboardStateObserver.OnKeyboardHideListener {
                    override fun onKeyboardHide() {
                        nonNullTopView.visibility = View.VISIBLE
                    }
                }
            )
        }
    }

    override fun onPause() {
        keyboardStateObserver.unregisterOnKeyboardVisibilityChangedListener()
        super.onPause()
    }
}
