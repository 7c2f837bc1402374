package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.authentication.AppRouting

/**
 * The environment the account of [email] belongs to.
 */
fun OnboardingsService.getEnvViaIdentity(email: String?): AppRouting? = getAppRouting(email)
