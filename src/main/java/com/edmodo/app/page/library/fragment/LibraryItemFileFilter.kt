/*
 * Matches adapter rows that are pending uploads of the given local file by comparing file ids;
 * null rows and rows whose isUploadItem is false never match.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.library.ui.adapter.IEdmRecyclerAdapter

class LibraryItemFileFilter(
    private val localFile: LocalFile
) : IEdmRecyclerAdapter.DataFilter<EdmodoLibraryItem> {
    override fun check(data: EdmodoLibraryItem?): Boolean {
        return data != null &&
                data.isUploadItem &&
                data.localFile?.id == localFile.id
    }
}
