/*
 * Builds mini-sized buttons for a FloatingActionMenu, and implementers decide in inflateFAB what
 * that menu shows. The short createFAB overload passes the core yellow colors to the full
 * overload. The full overload sets the id, label, colors, icon and click listener on a new button.
 * createCircleFAB instead uses translucent black for both states and hands the icon to ImageUtil
 * to be loaded as a circle image.
 */
package com.edmodo.app.page.group.fragment

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.core.content.ContextCompat
import com.edmodo.androidlibrary.R
import com.edmodo.library.ui.util.ImageUtil
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu

interface GroupInitFABListener {
    fun inflateFAB(floatingActionMenu: FloatingActionMenu?)

    /**
     * Normal state uses core_yellow and pressed state uses core_yellow_light; all other arguments
     * pass through unchanged.
     */
    fun createFAB(context: Context, id: Int, iconResId: Int, labelResId: Int, listener: View.OnClickListener?): FloatingActionButton {
        return createFAB(context, id, R.color.core_yellow, R.color.core_yellow_light, iconResId, labelResId, listener)
    }

    fun createFAB(context: Context, id: Int, colorNormalRes: Int, colorPressedRes: Int, iconResId: Int, labelResId: Int,
                  listener: View.OnClickListener?): FloatingActionButton {
        val fab = FloatingActionButton(context)
        fab.id = id
        fab.buttonSize = FloatingActionButton.SIZE_MINI
        // The label comes from labelResId, so it must be a valid string resource.
        fab.labelText = context.getString(labelResId)
        fab.setColorNormalResId(colorNormalRes)
        fab.setColorPressedResId(colorPressedRes)
        fab.setImageResource(iconResId)
        fab.setOnClickListener(listener)

        return fab
    }

    fun createCircleFAB(context: Context, id: Int, iconResId: Int, labelResId: Int,
                        listener: View.OnClickListener?): FloatingActionButton {
        val fab = FloatingActionButton(context)
        fab.id = id
        fab.buttonSize = FloatingActionButton.SIZE_MINI
        fab.labelText = context.getString(labelResId)
        // Normal and pressed colors are the same, so pressing the button does not change its
        // background color.
        fab.setColorNormalResId(R.color.black_translucent)
        fab.setColorPressedResId(R.color.black_translucent)
        fab.setOnClickListener(listener)
        // The fab_size_mini dimension matches the SIZE_MINI button above, and ImageUtil receives
        // it along with a ColorDrawable in the same translucent black as the button.
        val size = context.resources.getDimensionPixelSize(R.dimen.fab_size_mini)
        ImageUtil.loadCircleImage(context, iconResId, ColorDrawable(ContextCompat.getColor(context,
                R.color.black_translucent)), size, fab)

        return fab
    }
}
