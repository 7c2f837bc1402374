/*
 * Exposes the Google Drive calls through one ServiceFactory proxy that talks to the server through
 * GoogleHandler, fetched on each read of service.
 */
package com.edmodo.app.model.network

import com.edmodo.app.model.network.base.BaseAPI
import com.edmodo.app.model.network.base.GoogleHandler
import com.edmodo.app.model.network.service.GoogleDriveService
import com.edmodo.network.ServiceFactory

/**
 * Google's REST API, with the user's Google token.
 */
object GoogleAPI : BaseAPI(GoogleHandler) {

    interface AllServices : GoogleDriveService

    val service: AllServices
        get() = ServiceFactory.getOrCreate(AllServices::class.java, serverHandler)

    /**
     * Renamed for the JVM so it does not clash with the getter of service.
     */
    @JvmName("allServices")
    fun getService(): AllServices = service
}
