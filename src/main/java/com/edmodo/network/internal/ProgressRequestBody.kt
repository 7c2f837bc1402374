/*
 * Puts a counting sink between the wrapped body and OkHttp's sink, while content type and length
 * pass through unchanged.
 */
package com.edmodo.network.internal

import com.edmodo.network.OnProgressListener
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/**
 * Sends [body] and tells [listener] how many of its bytes have been written.
 */
internal class ProgressRequestBody(
    private val body: RequestBody,
    private val listener: OnProgressListener
) : RequestBody() {

    override fun contentType() = body.contentType()

    override fun contentLength() = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        // May be -1 when the wrapped body's length is unknown, and is passed on to the listener as
        // is.
        val max = contentLength()
        val counting = object : ForwardingSink(sink) {
            private var written = 0L

            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                listener.onProgress(written, max)
            }
        }.buffer()
        body.writeTo(counting)
        // Bytes still held in the buffer reach the counting sink only on flush, so the final
        // progress report comes before writeTo returns.
        counting.flush()
    }
}
