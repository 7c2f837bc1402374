/*
 * A CookieJar held in memory, with one list guarded by the instance lock. Saving replaces cookies
 * of the same name, domain and path. Loading drops expired cookies and returns those that
 * Cookie.matches accepts for the request url.
 */
package com.edmodo.network.internal

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Holds cookies for the one call it is made for, so cookies set along a redirect chain are sent on
 * to the next requests of that chain and are then dropped.
 */
internal class TempCookieJarForRedirect : CookieJar {
    private val cookies = ArrayList<Cookie>()

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // A cookie replaces an older one with the same name, domain and path.
        this.cookies.removeAll { old -> cookies.any { it.name == old.name && it.domain == old.domain && it.path == old.path } }
        this.cookies.addAll(cookies)
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // Expiry is checked on each load against the current wall clock, in milliseconds, the unit
        // of Cookie.expiresAt.
        cookies.removeAll { it.expiresAt < System.currentTimeMillis() }
        return cookies.filter { it.matches(url) }
    }
}
