/*
 * Fetches the A/B test entry stored under one fixed key.
 */
package com.edmodo.app.page.group

import com.edmodo.app.model.network.OneAPI

internal suspend fun requestGroupAbTest() =
    OneAPI.service.getAbTestByKey("classgroup-image-feature")
