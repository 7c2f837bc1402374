/*
 * Maps class color resources and hex strings to color names, picks a random color name, and paints
 * view backgrounds in a group's class color. The three lookup tables are filled once in init and
 * only read afterwards. Each public setColor overload finds the GradientDrawable behind a view,
 * decides whether only a border is drawn and how wide the stroke is, then hands off to the private
 * setColor. That method parses the hex string, falls back to colorPrimary, and applies the fill
 * and the stroke.
 */
package com.edmodo.app.util

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.EnterpriseGroup
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.library.core.LogUtil
import java.util.ArrayList
import java.util.HashMap
import kotlin.math.roundToLong

object ClassColorUtil {
    /**
     * Keyed by color resource id; getColorName returns null for any id not registered here.
     */
    private val COLOR_MAP = HashMap<Int, String>()
    /**
     * Keys are lowercase hex strings and matching is exact, so "#FECB00" finds no name while
     * "#fecb00" gives color_21.
     */
    private val HEX_COLOR_MAP = HashMap<String, String>()
    /**
     * Order matters: randomColor indexes into this list, and index 0 is its fallback.
     */
    private val COLOR_LIST = ArrayList<String>()

    init {
        COLOR_MAP[R.color.class_color_21] = "color_21"
        COLOR_MAP[R.color.class_color_41] = "color_41"
        COLOR_MAP[R.color.class_color_42] = "color_42"
        COLOR_MAP[R.color.class_color_43] = "color_43"
        COLOR_MAP[R.color.class_color_44] = "color_44"
        COLOR_MAP[R.color.class_color_45] = "color_45"
        COLOR_MAP[R.color.class_color_46] = "color_46"
        COLOR_MAP[R.color.class_color_47] = "color_47"
        COLOR_MAP[R.color.class_color_48] = "color_48"
        COLOR_MAP[R.color.class_color_49] = "color_49"

        HEX_COLOR_MAP["#fecb00"] = "color_21"
        HEX_COLOR_MAP["#e33c37"] = "color_41"
        HEX_COLOR_MAP["#e66838"] = "color_42"
        HEX_COLOR_MAP["#3583e5"] = "color_43"
        HEX_COLOR_MAP["#28a992"] = "color_44"
        HEX_COLOR_MAP["#e5368c"] = "color_45"
        HEX_COLOR_MAP["#39c9e6"] = "color_46"
        HEX_COLOR_MAP["#7f42c9"] = "color_47"
        HEX_COLOR_MAP["#4cb855"] = "color_48"
        HEX_COLOR_MAP["#717991"] = "color_49"

        COLOR_LIST.add("color_21")
        COLOR_LIST.add("color_41")
        COLOR_LIST.add("color_42")
        COLOR_LIST.add("color_43")
        COLOR_LIST.add("color_44")
        COLOR_LIST.add("color_45")
        COLOR_LIST.add("color_46")
        COLOR_LIST.add("color_47")
        COLOR_LIST.add("color_48")
        COLOR_LIST.add("color_49")
    }

    fun getColorName(resId: Int): String? {
        return COLOR_MAP[resId]
    }

    /**
     * A null or unknown hex string returns null, since no null key is ever stored.
     */
    fun getColorName(hexColor: String?): String? {
        return HEX_COLOR_MAP[hexColor]
    }

    @JvmStatic
    fun setColor(view: View?, membership: GroupMembership?) {
        // Returns without changes when the background is null or is any other drawable type.
        if (membership == null || view == null || view.background !is GradientDrawable) {
            return
        }

        val drawable = view.background as GradientDrawable
        setColor(
            drawable,
            membership.isSmallGroup,
            membership.hexColor,
            view.resources.getColor(R.color.colorPrimary),
            view.resources.getDimensionPixelSize(R.dimen.guide_spacing_2)
        )
    }

    fun setColor(view: View?, group: Group?) {
        if (view == null || view.background !is GradientDrawable) {
            return
        }

        val drawable = view.background as GradientDrawable
        // With a null group the fill is not border-only and the hex color is null, so the view is
        // filled and stroked in colorPrimary.
        setColor(
            drawable,
            group?.isSmallGroup ?: false,
            group?.hexColor,
            view.resources.getColor(R.color.colorPrimary),
            view.resources.getDimensionPixelSize(R.dimen.guide_spacing_2)
        )
    }

    fun setColor(view: View?, group: EnterpriseGroup?) {
        if (view == null || view.background !is GradientDrawable) {
            return
        }

        val drawable = view.background as GradientDrawable
        setColor(
            drawable,
            group?.isSmallGroup ?: false,
            group?.hexColor,
            view.resources.getColor(R.color.colorPrimary),
            view.resources.getDimensionPixelSize(R.dimen.guide_spacing_2)
        )
    }

    fun setColor(view: View, hexColor: String?) {
        var background: Drawable? = view.background
        // When the current drawable is a LayerDrawable, only the layer with id
        // classColorBlockDrawable is painted; if that layer is absent, the lookup yields null and
        // nothing is painted.
        if (background != null && background.current is LayerDrawable) {
            val drawable = background.current
            background = (drawable as LayerDrawable).findDrawableByLayerId(R.id.classColorBlockDrawable)
        }
        if (background is GradientDrawable) {
            // Always a solid fill with a zero-width stroke.
            setColor(
                background,
                false,
                hexColor,
                view.resources.getColor(R.color.colorPrimary),
                0
            )
        }
    }

    fun setColor(view: View, groupMembership: GroupMembership, onlyNeedWhiteBorder: Boolean) {
        if (view.background is GradientDrawable) {
            val drawable = view.background as GradientDrawable
            // When onlyNeedWhiteBorder is true, the membership's own color is ignored: the fill is
            // transparent and the stroke is white.
            setColor(
                drawable,
                onlyNeedWhiteBorder || groupMembership.isSmallGroup,
                if (onlyNeedWhiteBorder) "#FFFFFF" else groupMembership.hexColor,
                view.resources.getColor(R.color.colorPrimary),
                view.resources.getDimensionPixelSize(R.dimen.guide_spacing_2)
            )
        }
    }

    private fun setColor(
        drawable: GradientDrawable,
        onlyNeedBorder: Boolean,
        hexColor: String?,
        defaultColor: Int,
        gdWidth: Int
    ) {
        // Stays defaultColor when hexColor is null or empty, or when Color.parseColor throws on a
        // string it cannot parse.
        var color = defaultColor

        try {
            if (!Check.isNullOrEmpty(hexColor)) {
                color = Color.parseColor(hexColor)
            }
        } catch (e: Exception) {
            LogUtil.e(e) { "color parser error:$hexColor" }
        }

        // Border-only mode leaves the interior transparent; for example, a small group with
        // "#3583e5" gets a clear center and a stroke of that color, guide_spacing_2 pixels wide.
        drawable.setColor(if (onlyNeedBorder) Color.TRANSPARENT else color)
        drawable.setStroke(gdWidth, color)
    }

    /**
     * Picks a random class color.
     *
     * @return color name
     */
    val randomColor: String
        get() {
            // Math.random() is in [0, 1), so the product with 10 entries is in [0, 10); rounding
            // turns 9.7 into 10, which the range check below sends to index 0 (color_21).
            val x = (Math.random() * COLOR_LIST.size).roundToLong()
            return if (x >= 0 && x < COLOR_LIST.size) {
                COLOR_LIST[x.toInt()]
            } else COLOR_LIST[0]
        }
}
