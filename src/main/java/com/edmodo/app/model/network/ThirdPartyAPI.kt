/*
 * All calls go through one ServiceFactory proxy tied to ThirdPartyHandler, looked up again on each
 * read of service.
 */
package com.edmodo.app.model.network

import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.datastructure.quizzes.CurrentTimeSyncClock
import com.edmodo.app.model.network.base.BaseAPI
import com.edmodo.app.model.network.base.ThirdPartyHandler
import com.edmodo.app.model.network.service.S3Service
import com.edmodo.network.ServiceFactory
import com.edmodo.network.http.BaseUrl
import com.edmodo.network.http.HEAD
import com.edmodo.network.http.HeaderResult
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.Url

/**
 * Calls that go to other servers than the app's API, or that need no token: file storage, the
 * content type of a link, the server clock.
 */
object ThirdPartyAPI : BaseAPI(ThirdPartyHandler) {

    /**
     * Extends S3Service, so the same proxy serves the storage calls and the two HEAD calls below.
     */
    interface AllServices : S3Service {
        /**
         * The headers of [url], without its content.
         */
        @HEAD(url = "")
        fun getContentInfo(@Url url: String?): ContentInfo?

        /**
         * The time by the clock of the app's server, from the Date header of its answer.
         */
        @HEAD(url = "/")
        @NoContent
        fun getCurrentTime(@BaseUrl baseUrl: String = AppSettings.current.serverPath): CurrentTimeSyncClock?
    }

    /**
     * The result of getContentInfo, filled from the named response header. contentType has a
     * default, so the class can be built with no value.
     */
    @HeaderResult(names = ["Content-Type"])
    data class ContentInfo(val contentType: String? = null)

    val service: AllServices
        get() = ServiceFactory.getOrCreate(AllServices::class.java, serverHandler)

    /**
     * Renamed for the JVM so it does not clash with the getter of service.
     */
    @JvmName("allServices")
    fun getService(): AllServices = service
}
