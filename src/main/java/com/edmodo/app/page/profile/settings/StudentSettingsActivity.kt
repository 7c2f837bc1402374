/*
 * Shows settings for one linked student, read from a Relationship passed as an intent extra. It
 * displays the username and names, and two buttons open the invite-another-parent and
 * reset-password screens. Unlinking goes through a confirmation dialog, and onDialogDone deletes
 * the relationship and closes the screen.
 */
package com.edmodo.app.page.profile.settings

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityStudentSettingsBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.SimpleDialogFragment
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.datastructure.Relationship
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.parents.InviteAnotherParentActivity
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class StudentSettingsActivity
    : BaseActivity<ActivityStudentSettingsBinding>(), SimpleDialogFragment.OnDialogDoneListener {

    // Saved from the intent so onDialogDone can delete the relationship later; it is null when the
    // extra or its id is missing.
    private var mRelationshipId: String? = null

    override fun createBinding() = ActivityStudentSettingsBinding
        .inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showBackButton()

        // Each value below may be null if the extra is absent; the fields then stay blank and the
        // invite and reset buttons do nothing.
        val relationship = intent?.getParcelableExtra<Relationship>(EXTRA_RELATIONSHIP)
        val student = relationship?.student
        val username = student?.username
        val name = student?.name
        val firstName = student?.firstName
        val lastName = student?.lastName

        mRelationshipId = relationship?.id

        title = name

        binding.inviteAnotherParent.setOnClickListener {
            student?.let { startActivity(InviteAnotherParentActivity.createIntent(it)) }
        }

        binding.kidsPasswordReset.setOnClickListener {
            student?.let { startActivity(ResetStudentPasswordActivity.createIntent(it)) }
        }

        binding.unlinkChild.setOnClickListener {
            // Confirm that user wants to unlink student.
            SimpleDialogFragment.newInstance(DIALOG_UNLINK_CHILD)
                    .setTitle(R.string.unlink_student)
                    .setMessage(R.string.unlink_student_confirm)
                    .setPositiveButton(R.string.unlink_student)
                    .setNegativeButton(R.string.cancel)
                    .setOnDialogDoneListener(this)
                    .showOnResume(this)
        }

        binding.textviewStudentUsername.text = username
        binding.firstName.text = firstName
        binding.lastName.text = lastName
    }

    /**
     * @see SimpleDialogFragment.OnDialogDoneListener
     */
    override fun onDialogDone(dialog: DialogInterface?, id: Int, which: Int) {
        // Only the positive button of the unlink dialog acts; cancelling or results from other
        // dialog ids are ignored.
        if (id == DIALOG_UNLINK_CHILD && which == DialogInterface.BUTTON_POSITIVE) {
            launchUI {
                // finish is reached only after the delete call returns without throwing, so a
                // failed request leaves the screen open.
                withIO { OneAPI.getService().deleteRelationshipById(mRelationshipId) }
                finish()
            }
        }
    }

    companion object {
        private const val EXTRA_RELATIONSHIP = "relationship"

        /** ID number for dialog to confirm student unlink  */
        private const val DIALOG_UNLINK_CHILD = 1

        /**
         * The relationship may be null, and onCreate accepts a missing relationship or student.
         */
        fun createIntent(relationship: Relationship?): Intent =
                Intent(Edmodo.getInstance(), StudentSettingsActivity::class.java).apply {
                    putExtra(EXTRA_RELATIONSHIP, relationship)
                }
    }
}
