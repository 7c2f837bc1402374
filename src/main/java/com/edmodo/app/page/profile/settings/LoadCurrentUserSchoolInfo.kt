/*
 * Runs the school info fetch inside withIO and returns its result.
 */
package com.edmodo.app.page.profile.settings

import com.edmodo.library.core.kotlin.withIO

suspend fun loadCurrentUserSchoolInfo() =
    withIO {
        fetchCurrentUserSchoolInfo()
    }
