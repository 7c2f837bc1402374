/*
 * Exposes WaterBoyService through an AllServices interface built by ServiceFactory with the
 * serverHandler of a BaseAPI given WaterBoyHandler, and offers no cache accessor.
 */
package com.edmodo.app.model.network

import com.edmodo.app.model.network.base.BaseAPI
import com.edmodo.app.model.network.base.WaterBoyHandler
import com.edmodo.app.model.network.service.WaterBoyService
import com.edmodo.network.ServiceFactory

object WaterBoyAPI : BaseAPI(WaterBoyHandler) {
    interface AllServices : WaterBoyService

    val service: AllServices
        get() = ServiceFactory.getOrCreate(AllServices::class.java, serverHandler)
}
