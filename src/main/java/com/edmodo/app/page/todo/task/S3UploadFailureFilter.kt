/*
 * A predicate for list filtering that matches the failed LocalFile itself or any other LocalFile
 * with the same uri.
 */
package com.edmodo.app.page.todo.task

import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.LocalFile

/**
 * Picks out the attachments that are the local file whose upload failed (the same file uri), so
 * that they can be taken off the task's lists.
 */
internal class S3UploadFailureFilter(private val localFile: LocalFile) : (Attachable) -> Boolean {
    override fun invoke(attachable: Attachable): Boolean =
        attachable === localFile || (attachable is LocalFile && attachable.uri == localFile.uri)
}
