/*
 * Builds the grader's image preview intent on top of the shared image preview.
 */
package com.edmodo.app.page.todo.assignment.teacher.image

import android.content.Intent
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.page.common.image.ImagePreviewActivity

/**
 * The grader's preview of the images a student submitted: it opens the image preview at the
 * tapped image, with the assignment and the student it shows them for.
 */
object AssignmentImagePreviewActivity {

    /**
     * The attachments and the tapped index go to the shared preview in view-only mode; the four
     * extras added on top tell the preview whose work it shows.
     */
    @JvmStatic
    fun createIntent(
        assignmentId: Long,
        studentId: Long,
        studentName: String?,
        studentAvatar: String?,
        attachments: List<Attachable>?,
        index: Int
    ): Intent = ImagePreviewActivity.createIntent(attachments, index, PREVIEW_VIEW_ONLY).apply {
        putExtra("assignment_id", assignmentId)
        putExtra("student_id", studentId)
        putExtra("student_name", studentName)
        putExtra("student_avatar", studentAvatar)
    }

    /** The images are only viewed, not saved or attached. */
    private const val PREVIEW_VIEW_ONLY = 0
}
