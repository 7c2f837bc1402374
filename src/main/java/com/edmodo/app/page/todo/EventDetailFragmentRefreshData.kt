package com.edmodo.app.page.todo

import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.kotlin.asyncIO

internal suspend fun EventDetailFragment.refreshData() {
    try {
        // Request permissions and event info.
        val eventPermissionsTask = asyncIO { RefreshDataEventPermissionCoroutine(this@refreshData).run() }
        val eventTask = asyncIO { OneAPI.service.getEventById(mEventId) }

        // Await event info, then permissions.
        val event = eventTask.await()
        // A null permission list or null entries count as no permissions, which leaves edit and
        // delete false.
        val permission = eventPermissionsTask.await()?.filterNotNull() ?: listOf()

        if (event == null) {
            showNoDataView()
            return
        }

        mEvent = event
        // The event id is replaced by the id the server returned.
        mEventId = event.id
        showNormalView()
        setContent(event)
        setTitle()

        mCanEdit = permission.any { p -> p.action == "update" && p.isGranted  }
        mCanDelete = permission.any { p -> p.action == "destroy" && p.isGranted }

        // The menu may be null before it is created, and then its visibility is not updated here.
        moreInfoMenu?.setVisible(canEditEvent() || canDeleteEvent())
        // The menu's message-teacher check reads the event, so it is made again now the event is here.
        activity?.invalidateOptionsMenu()
    } catch (e: NetworkError) {
        showErrorView(e)
    }
}
