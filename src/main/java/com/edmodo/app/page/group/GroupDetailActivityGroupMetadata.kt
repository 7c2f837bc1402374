/*
 * Fetches the group metadata from the API and returns it unchanged.
 */
package com.edmodo.app.page.group

import com.edmodo.app.model.network.OneAPI

suspend fun fetchGroupMetadata() = OneAPI.service.getGroupMetadata()
