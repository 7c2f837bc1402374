package com.edmodo.app.page.stream.views

/**
 * Constants of the stream rows.
 */
object StreamConstant {
    /**
     * Marks an Int as the view status of a post's row: a set of the [BaseMessageViewStatus] bits.
     */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FUNCTION)
    annotation class ViewStatus
}
