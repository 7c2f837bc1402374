/*
 * Reuses OneApiHandler for ServiceHandler behavior and overrides only the base URL, pointing it at
 * the waterboy server path.
 */
package com.edmodo.app.model.network.base

import com.edmodo.app.application.env.AppSettings
import com.edmodo.network.ServiceHandler

object WaterBoyHandler : ServiceHandler by OneApiHandler {
    override val baseUrl: String?
        get() = AppSettings.current.waterboyServerPath
}
