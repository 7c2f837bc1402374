package com.edmodo.app.page.library.fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.withIO

class DeleteItem(private val item: EdmodoLibraryItem) {

    suspend operator fun invoke() {
        withIO {
            // Delete must finish before the toast and event; if it throws, neither is shown or
            // posted.
            OneAPI.getService().deleteLibraryItemById(item.id)
        }
        ToastUtil.showShort(R.string.item_deleted)
        // Listeners receive only the deleted item's id.
        EventBusUtil.post(SubscribeEvent.EdmodoLibraryItemDelete(item.id))
    }

}
