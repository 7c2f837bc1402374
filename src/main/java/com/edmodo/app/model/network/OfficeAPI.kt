/*
 * service is one fixed adapter that turns each library call into a OneDriveService call. It maps a
 * null folder id to "root" and builds the JSON bodies as nested maps. The OneDriveService proxy is
 * fetched through BaseAPI.getService on every call rather than stored.
 */
package com.edmodo.app.model.network

import com.edmodo.app.model.datastructure.library.OneDriveShareLink
import com.edmodo.app.model.network.base.BaseAPI
import com.edmodo.app.model.network.base.OfficeHandler
import com.edmodo.app.model.network.service.OneDriveService
import java.net.HttpURLConnection

/**
 * OneDrive, with the user's Office 365 token: the calls of the library screens, on top of the
 * Microsoft Graph calls of [OneDriveService]. A null folder id means the root folder.
 */
object OfficeAPI : BaseAPI(OfficeHandler) {

    interface AllServices {
        fun getOneDriveItems(parentId: String?): OneDriveService.Items?
        fun getNextPageItems(nextPage: String): OneDriveService.Items?
        fun searchOneDriveItems(keyword: String): OneDriveService.Items?
        fun deleteOneDriveItemById(id: String?)
        /**
         * [parentPath] is a Graph folder path such as "/drive/root:/Class notes".
         */
        fun moveOneDriveItem(itemId: String, parentPath: String?)
        fun createOneDriveFolder(parentId: String?, name: String)
        /**
         * A view link that anyone can open; null for a null id.
         */
        fun createShareLink(fileId: String?): OneDriveShareLink?
    }

    private const val ROOT = "root"

    val service: AllServices = object : AllServices {
        private val drive: OneDriveService
            get() = getService<OneDriveService>()

        override fun getOneDriveItems(parentId: String?) = drive.getChildren(parentId ?: ROOT)

        override fun getNextPageItems(nextPage: String) = drive.getPage(nextPage)

        // Single quotes are doubled, so it's is sent as it''s, the escaped form of a quote inside
        // a quoted OData string.
        override fun searchOneDriveItems(keyword: String) = drive.search(keyword.replace("'", "''"))

        override fun deleteOneDriveItemById(id: String?) =
            drive.deleteItem(id ?: throw IgnoredNetworkError(HttpURLConnection.HTTP_NOT_FOUND))

        override fun moveOneDriveItem(itemId: String, parentPath: String?) =
            drive.updateItem(itemId, mapOf("parentReference" to mapOf("path" to parentPath)))

        override fun createOneDriveFolder(parentId: String?, name: String) =
            drive.createChild(parentId ?: ROOT, mapOf("name" to name, "folder" to emptyMap<String, Any>()))

        override fun createShareLink(fileId: String?) =
            fileId?.let { drive.createLink(it, mapOf("type" to "view", "scope" to "anonymous")) }
    }

    /**
     * Renamed for the JVM so it does not clash with the getter of service.
     */
    @JvmName("allServices")
    fun getService(): AllServices = service
}
