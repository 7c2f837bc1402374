package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.network.OfficeAPI
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.withIO

suspend fun OneDriveLibraryFragment.deleteItem(itemId: String?) {
    withIO {
        val api = OfficeAPI.getService()
        api.deleteOneDriveItemById(itemId)
    }
    // Only reached if the delete call did not throw; listeners then drop the item by id, null id
    // included.
    ToastUtil.showShort(com.edmodo.androidlibrary.R.string.item_deleted)
    EventBusUtil.post(SubscribeEvent.OneDriveLibraryItemDelete(itemId))
}
