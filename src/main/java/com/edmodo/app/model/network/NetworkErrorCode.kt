/*
 * Integer status codes above the HTTP range, grouped by thousand: 1xxx for I/O failures, 2xxx for
 * request-state problems, 3xxx for cancellation and logging, 4000 for handled errors.
 */
package com.edmodo.app.model.network

const val STATUS_CODE_UNKNOWN_HOST = 1001

const val STATUS_CODE_SOCKET_TIMEOUT = 1002
const val STATUS_CODE_STREAM_RESET = 1003

const val STATUS_CODE_SSL_ERROR = 1004
const val STATUS_CODE_CONNECT_ERROR = 1005
const val STATUS_CODE_OTHER_IO_ERROR = 1050


const val STATUS_CODE_CANCELLED = 3000
const val STATUS_CODE_REQUEST_LOG = 3001

const val STATUS_CODE_NEED_LOGIN = 2001
const val STATUS_CODE_WRONG_THREAD = 2002
const val STATUS_CODE_UNKNOWN = 2050

const val STATUS_CODE_ALREADY_HANDLED = 4000
