/*
 * Gives per-app identity strings. Each implementation builds a user agent from the device user
 * agent, an app tag and the fixed version name, and returns its own file provider string.
 */
package com.edmodo.app.application.env

import com.edmodo.app.Edmodo
import com.edmodo.app.util.AppUtil
import com.edmodo.app.util.DeviceUtil

interface AppProperties {
    val userAgent: String
    val fileProvider: String

    object EdmodoApp : AppProperties {
        override val userAgent: String
            get() = "${DeviceUtil.userAgent} EdmodoAndroid/${AppUtil.getFixedVersionName()}(5fb9e)"

        override val fileProvider: String
            get() = "com.edmodo.fileprovider"
    }

    object ParentsApp : AppProperties {
        override val userAgent: String
            get() = "${DeviceUtil.userAgent} EdmodoParentsAndroid/${AppUtil.getFixedVersionName()}(5fb9e)"

        override val fileProvider: String
            get() = "com.edmodo.parents.fileprovider"
    }

    companion object {
        /**
         * This runs on every call, so the result follows the flag's value at that moment.
         */
        fun create(): AppProperties = if (Edmodo.isClassroomApp) EdmodoApp else ParentsApp
    }
}
