/*
 * Saves a link to the user's library with the fixed type "link" and shows a success toast only for
 * a non-null response. Errors from the call propagate to the caller.
 */
package com.edmodo.app.page.stream.detail

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ToastUtil

suspend fun MessageDetailFragment.saveToBackpack(
        description: String,
        title: String,
        linkUrl: String
) {

    val response = OneAPI.service.saveToLibrary(
            description,
            "link",
            title,
            linkUrl
    )

    if (response != null) {
        ToastUtil.showLong(R.string.add_to_backpack_success)
    }
}
