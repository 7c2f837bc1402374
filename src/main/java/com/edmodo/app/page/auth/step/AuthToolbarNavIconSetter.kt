/*
 * Single-method contract for steps that draw their own toolbar navigation icon.
 */
package com.edmodo.app.page.auth.step

/**
 * A step that decides itself how the toolbar's navigation icon looks when the sign-in screen
 * would show its back arrow.
 */
interface AuthToolbarNavIconSetter {

    fun showBackButton()
}
