/*
 * Requests the permissions for the fragment's event without switching to the IO dispatcher.
 */
package com.edmodo.app.page.todo

import com.edmodo.app.model.network.OneAPI

class RefreshDataEventPermissionCoroutine(private val fragment: EventDetailFragment) {
    suspend fun run() = OneAPI.getService().getEventPermission(fragment.mEventId)
}
