/*
 * Writes the assignment id and submitter user id into a fragment's argument Bundle under fixed
 * keys; the fragment itself is not read.
 */
package com.edmodo.app.page.todo.assignment

import android.os.Bundle

import kotlin.jvm.internal.Lambda

internal class CommentsDetailFragmentNewInstanceLambda(
        val assignmentId: Long,
        val submitterUserId: Long
) : Lambda<Unit>(2), Function2<Bundle, CommentsDetailFragment, Unit> {

    override fun invoke(bundle: Bundle, fragment: CommentsDetailFragment) {
        bundle.putLong("assignment_id", assignmentId)
        bundle.putLong("assignment_submitter_id", submitterUserId)
    }
}
