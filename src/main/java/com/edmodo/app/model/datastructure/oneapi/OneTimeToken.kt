package com.edmodo.app.model.datastructure.oneapi

/**
 * A token that signs the user in once on the web site, so a page can open without a login.
 */
data class OneTimeToken(val token: String)
