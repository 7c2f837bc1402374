package com.edmodo.app.page.todo.task

import com.edmodo.app.page.stream.composer.SketchTrackingUtil

/**
 * SketchInitiator used by the task creation page; it reports no post type.
 */
class TaskSketchInitiator : SketchTrackingUtil.SketchInitiator {
    /**
     * Returns null so no post type is attached to tracking.
     */
    override fun getPostType(): String? = null
}
