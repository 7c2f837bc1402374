/*
 * Saves a link-type item to the library through the shared service, and confirms it with a long
 * toast worded one way for students and another way for everyone else.
 */
package com.edmodo.app.page.stream.list

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ToastUtil

suspend fun addAnnouncementToLibrary(description: String, title: String, linkUrl: String) {
    val response = OneAPI.service.saveToLibrary(description, "link", title, linkUrl)
    // A null response shows no toast.
    response?.let {
        ToastUtil.showLong(if (Session.isStudent) {
            R.string.add_to_backpack_success
        } else {
            R.string.add_to_library_success
        })
    }
}
