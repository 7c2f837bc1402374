package com.edmodo.app.page.todo.quiz

import androidx.fragment.app.FragmentActivity
import com.edmodo.app.util.DeviceUtil

/**
 * Event handler for hide keyboard when scroll on quiz
 */
internal object HideKeyboardOnScroll: (FragmentActivity) -> Unit {

    /**
     * Being an object that is a function type, one shared instance serves wherever a
     * (FragmentActivity) -> Unit scroll handler is expected.
     */
    override fun invoke(activity: FragmentActivity) {
        DeviceUtil.hideVirtualKeyboard(activity)
    }
}
