/*
 * A no-argument function object that returns a fixed message about failing to retrieve AB tests.
 */
package com.edmodo.app.page.launch

internal object AbTestFailureMessage : Function0<String> {
    override fun invoke(): String {
        return "Could not retrieve AB-Tests"
    }
}
