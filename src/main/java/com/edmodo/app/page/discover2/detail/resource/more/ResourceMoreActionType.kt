/*
 * Integer codes for the row kinds shown in the resource more-action sheet.
 */
package com.edmodo.app.page.discover2.detail.resource.more

object ResourceMoreActionType {
    const val SAVE_TO_LIBRARY = 1
    const val SHARE_TO = 3
    const val FLAG_REASON = 4
}
