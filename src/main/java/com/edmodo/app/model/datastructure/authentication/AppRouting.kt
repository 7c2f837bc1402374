package com.edmodo.app.model.datastructure.authentication

/**
 * Which of the app's server environments an email's account lives in, by its domain name.
 */
data class AppRouting(val officialDomain: String?)
