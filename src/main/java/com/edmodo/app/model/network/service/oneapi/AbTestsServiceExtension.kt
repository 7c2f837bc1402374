package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.util.ABTestUtils

/**
 * Whether the server puts the user in the enabled group of test [key], from a fresh request
 * rather than the stored state (the answer is still stored).
 */
fun AbTestsService.isMainAbTestEnabledWithoutCache(key: String): Boolean =
    getAbTestByKey(key)?.group.equals(ABTestUtils.TestState.ENABLED, ignoreCase = true)
