/*
 * Reports whether the user has created any class, storing a positive answer in shared preferences
 * so later calls return true without a request.
 */
package com.edmodo.app.page.stream.list

import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey

internal suspend fun fetchClassesCreated(): Boolean {
    if (!SharedPref.get(SharedPrefKey.USER_CLASSES_CREATED)) {
        val pageResult: PageResult<*>? = OneAPI.getService().getGroups(perPage = 1)
        val result = pageResult?.let {
            // Only total is read, so one group per page suffices; a total of 3 stores and returns
            // true, a total of 0 returns false.
            if (it.total > 0) {
                SharedPref.set(SharedPrefKey.USER_CLASSES_CREATED, true)
                true
            } else {
                false
            }
        } ?: false
        return result
    }

    return true
}
