package com.edmodo.network.http

/**
 * Keeps the result (a Parcelable or a list of them) in the network cache of [groupName], keyed by
 * the method and its arguments, and answers later calls from it. [timeout] is the age in
 * milliseconds after which an entry expires, 0 for never; with [forceRequest] the request is
 * always made, and only its result is kept.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Cache(val groupName: String = "", val timeout: Long = 0, val forceRequest: Boolean = false)
