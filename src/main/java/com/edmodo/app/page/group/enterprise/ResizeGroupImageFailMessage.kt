/*
 * A function object that takes no arguments and always returns the same fixed resize-failure
 * message.
 */
package com.edmodo.app.page.group.enterprise

internal object ResizeGroupImageFailMessage : () -> String {
    override fun invoke() = "create resize group image fail!"
}
