/*
 * Returns the server's start-meeting reply for a resource, catching no errors.
 */
package com.edmodo.app.page.todo

import com.edmodo.app.model.network.OneAPI

internal suspend fun startZoomInEdmodoResponse(resourceId: String) = OneAPI.service.startZoomMeeting(resourceId)
