/*
 * Suspends while fetching the record of the user whose id the session holds.
 */
package com.edmodo.app.page.launch

import com.edmodo.app.model.Session
import com.edmodo.app.model.network.OneAPI

suspend fun loadCurrentUser() = OneAPI.getService().getUserById(Session.getCurrentUserId())
