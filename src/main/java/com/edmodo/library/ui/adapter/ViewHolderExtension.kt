/*
 * Resource lookups for view holders, all read through the item view's context, so results follow
 * that context's configuration.
 */
package com.edmodo.library.ui.adapter

import android.content.Context
import android.content.res.ColorStateList
import androidx.annotation.ArrayRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Resource shortcuts for view holders, read through the context of the item view.
 */
val RecyclerView.ViewHolder.context: Context
    get() = itemView.context

/**
 * With no arguments the unformatted call is used, so a string with a percent sign comes back as
 * written instead of being parsed as a format.
 */
fun RecyclerView.ViewHolder.getString(@StringRes resId: Int, vararg formatArgs: Any?): String =
    if (formatArgs.isEmpty()) context.getString(resId) else context.getString(resId, *formatArgs)

/**
 * quantity only selects the plural form; it appears in the text only if also passed among
 * formatArgs.
 */
fun RecyclerView.ViewHolder.getQuantityString(@PluralsRes resId: Int, quantity: Int, vararg formatArgs: Any?): String =
    context.resources.getQuantityString(resId, quantity, *formatArgs)

fun RecyclerView.ViewHolder.getStringArray(@ArrayRes resId: Int): Array<String> =
    context.resources.getStringArray(resId)

@ColorInt
fun RecyclerView.ViewHolder.getColor(@ColorRes resId: Int): Int = ContextCompat.getColor(context, resId)

fun RecyclerView.ViewHolder.getColorStateList(@ColorRes resId: Int): ColorStateList? =
    ContextCompat.getColorStateList(context, resId)
