/*
 * Library mode for premium organization content that loads one page of items in the current
 * folder, filtered to owner type "publisher" with identityId as the owner id, and reports
 * PREMIUM_ORG as its type.
 */
package com.edmodo.app.page.library.mode

import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.library.fragment.EdmodoLibraryFragment

/**
 * Mode of Premium Organizations of Library
 */
class ModePremiumOrg(fragment: EdmodoLibraryFragment) :
    ModeEdmodoLibrary(fragment) {

    override val type get() = EdmodoLibraryFragment.Type.PREMIUM_ORG

    override suspend fun getLibraryItems(page: Int): PageResult<EdmodoLibraryItem> =
        OneAPI.service.getLibraryItems(
            folderId = currentFolderId,
            ownerType = "publisher",
            ownerId = identityId,
            page = page
        )
}
