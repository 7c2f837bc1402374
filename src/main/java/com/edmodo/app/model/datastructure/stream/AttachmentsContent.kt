/*
 * Gives any content type one nullable attachments property that callers can read without knowing
 * its concrete class.
 */
package com.edmodo.app.model.datastructure.stream

import com.edmodo.app.model.datastructure.AttachmentsSet

/**
 * Content that carries its own attachments.
 */
interface AttachmentsContent {
    val attachments: AttachmentsSet?
}
