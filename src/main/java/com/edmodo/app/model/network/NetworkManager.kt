/*
 * Keeps one shared OkHttpClient with 120-second connect, read and write timeouts and a gzip
 * interceptor, created on the first read of okHttpClient.
 */
package com.edmodo.app.model.network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

object NetworkManager {

    const val NORMAL_TIMEOUT_LENGTH = 120
    private var cachedClient: OkHttpClient? = null

    val okHttpClient: OkHttpClient
        get() {
            // The second null check inside the lock stops two racing threads from building two
            // clients.
            return cachedClient ?: synchronized(this) {
                cachedClient ?: createOkHttpClient().also { cachedClient = it }
            }
        }

    private fun createOkHttpClient() = OkHttpClient.Builder().apply {
        connectTimeout(NORMAL_TIMEOUT_LENGTH.toLong(), TimeUnit.SECONDS)
        readTimeout(NORMAL_TIMEOUT_LENGTH.toLong(), TimeUnit.SECONDS)
        writeTimeout(NORMAL_TIMEOUT_LENGTH.toLong(), TimeUnit.SECONDS)
        addInterceptor(FirebaseGzipInterceptor())
    }.build()
}
