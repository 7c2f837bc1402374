/*
 * Loads the full library item behind a shared attachment on the IO context. It then shows that
 * item in the fragment's activity with the ATTACH preview ability.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.constant.PreviewAbility
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.edmodo.library.core.kotlin.withIO

class DownloadAndShowSharedItem(private val fragment: EdmodoLibraryFragment,
                                private val content: Attachable) {

    suspend operator fun invoke() {
        val item: EdmodoLibraryItem = withIO {
            // Content must implement LongIdentifiable, or this cast throws ClassCastException.
            OneAPI.getService().getLibraryItemById((content as LongIdentifiable).id)
        }
        AttachmentsUtil.showAttachment(fragment.activity, item, PreviewAbility.ATTACH)
    }

}
