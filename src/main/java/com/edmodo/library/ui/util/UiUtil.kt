/*
 * Converts dp and sp to pixels and reads pixel sizes, colours, screen size and layout direction.
 * Every size goes through displayMetrics, which gives made-up metrics with density 1 when there is
 * no context. Conversions then return their input and resource reads return 0.
 */
package com.edmodo.library.ui.util

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

/**
 * Unit conversions, dimensions and screen facts for views. A null context converts with
 * density 1 and yields 0 for resources.
 */
object UiUtil {

    /**
     * toInt truncates. At density 1.5, 3dp is 4.5 and becomes 4 pixels.
     */
    fun convertDpToPx(context: Context?, dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), displayMetrics(context)).toInt()

    /**
     * The SP unit uses scaledDensity, so the result follows the user's font scale as well as the
     * screen density.
     */
    fun convertSpToPx(context: Context?, sp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics(context)).toInt()

    /**
     * A missing context gives 0 instead of throwing.
     */
    fun getDimenInPixels(context: Context?, @DimenRes resId: Int): Int =
        context?.resources?.getDimensionPixelSize(resId) ?: 0

    /**
     * The colour as "#RRGGBB"; the alpha is left out.
     */
    fun getHexColor(context: Context, @ColorRes colorResId: Int): String =
        String.format("#%06X", ContextCompat.getColor(context, colorResId) and 0xFFFFFF)

    /**
     * Without an activity the default DisplayMetrics are used, whose pixel sizes are 0.
     */
    fun getScreenWidth(activity: Activity?): Int = displayMetrics(activity).widthPixels

    fun getScreenHeight(activity: Activity?): Int = displayMetrics(activity).heightPixels

    fun isRtl(view: View): Boolean = ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL

    /**
     * setToDefaults takes the device's density, so both densities are then set to 1. This is why a
     * null context turns 16dp into 16 pixels.
     */
    private fun displayMetrics(context: Context?): DisplayMetrics =
        context?.resources?.displayMetrics ?: DisplayMetrics().apply { setToDefaults(); density = 1f; scaledDensity = 1f }
}
