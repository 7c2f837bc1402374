package com.edmodo.app.track

/**
 * A failure while filling in or sending an analytics event, reported with the failure as cause.
 */
class TrackingException(cause: Throwable) : Exception(cause)
