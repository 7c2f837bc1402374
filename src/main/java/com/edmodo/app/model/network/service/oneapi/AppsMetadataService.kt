/*
 * Fetches settings the server hands to the app.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.network.http.GET
import com.edmodo.network.http.Guest

/**
 * Settings of the app that the server hands out.
 */
interface AppsMetadataService {

    /**
     * Marked Guest, so it can be called before sign-in.
     */
    @GET(url = "/apps_metadata")
    @Guest
    fun getAppsMetadata(): AppsMetadata?

    /**
     * [upgradeVersionInfo] is the JSON of the versions to upgrade from (read by UpgradeHelper).
     */
    data class AppsMetadata(val upgradeVersionInfo: String? = null)
}
