package com.edmodo.app.page.todo.task

import com.edmodo.app.model.datastructure.Attachable

/**
 * An attachment of a task as the task requests send it: a media file or any other attachable.
 */
typealias AbstractMediaItem = Attachable
