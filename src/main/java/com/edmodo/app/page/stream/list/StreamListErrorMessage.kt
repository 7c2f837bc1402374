/*
 * Lambda yielding the fixed error text for a failed stream list fetch.
 */
package com.edmodo.app.page.stream.list

internal val STREAM_LIST_ERROR_MSG_PRODUCER: () -> String = { "Could not fetch the stream list" }
