/*
 * ProgressRequestBody calls this each time bytes pass through its counting sink.
 */
package com.edmodo.network

/**
 * Told of the bytes transferred so far ([progress]) of [max], which is -1 when unknown.
 */
fun interface OnProgressListener {
    fun onProgress(progress: Long, max: Long)
}
