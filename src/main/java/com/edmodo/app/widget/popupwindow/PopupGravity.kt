/*
 * Turns a packed gravity into the x and y offsets for showing a popup under an anchor.
 */
package com.edmodo.app.widget.popupwindow

import android.view.View

/**
 * Where a popup goes relative to its anchor. A gravity combines a horizontal part (low byte) and
 * a vertical part (second byte): 514, `(BELOW shl 8) or CENTER_HORIZONTAL`, centres the popup
 * under the anchor.
 */
object PopupGravity {

    const val ALIGN_START = 1
    const val CENTER_HORIZONTAL = 2
    const val ALIGN_END = 3

    const val ABOVE = 1
    const val BELOW = 2

    /**
     * The x and y offsets for PopupWindow.showAsDropDown, which measures from the anchor's
     * bottom-left corner. A popup width of 0 or less (not measured) is aligned at the start.
     */
    @JvmStatic
    fun getOffset(anchor: View, popupWidth: Int, popupHeight: Int, gravity: Int): IntArray {
        // The low byte picks the horizontal offset. With an anchor 200 wide and a popup 120 wide,
        // CENTER_HORIZONTAL gives 40 and ALIGN_END gives 80. ALIGN_START, or any other value,
        // gives 0.
        val x = when (gravity and 0xFF) {
            CENTER_HORIZONTAL -> if (popupWidth > 0) (anchor.width - popupWidth) / 2 else 0
            ALIGN_END -> if (popupWidth > 0) anchor.width - popupWidth else 0
            else -> 0
        }
        // The second byte picks the vertical offset. ABOVE lifts the popup from the anchor's
        // bottom by the anchor's height plus its own: 48 and 100 give -148. BELOW, or any other
        // value, keeps it at the anchor's bottom with 0.
        val y = when (gravity shr 8 and 0xFF) {
            ABOVE -> -(anchor.height + popupHeight)
            else -> 0
        }
        return intArrayOf(x, y)
    }
}
