/*
 * Fetches the OneDrive items under the last parent id, or under null when there are none.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.network.OfficeAPI

suspend fun OneDriveLibraryFragment.loadPageResult() =
    OfficeAPI.getService().getOneDriveItems(mParentIds.lastOrNull())
