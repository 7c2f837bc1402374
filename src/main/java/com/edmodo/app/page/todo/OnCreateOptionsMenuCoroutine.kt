/*
 * Reports whether the current session user is a parent.
 */
package com.edmodo.app.page.todo

import com.edmodo.app.model.Session

class OnCreateOptionsMenuCoroutine {
    suspend fun run() = Session.isParent()
}
