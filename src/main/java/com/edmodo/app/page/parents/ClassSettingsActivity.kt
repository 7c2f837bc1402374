/*
 * Shows settings for one parent association with a class, taken from a ParentAssociation extra.
 * The screen shows the class name, fetches the group to display its grade levels, has a row that
 * opens AddChildActivity, and offers a leave action. Leaving goes through a confirmation dialog
 * with id 1; a positive answer deletes the association on an IO context and then finishes.
 * mAssociationId is the state shared between onCreate, which sets it, and onDialogDone, which
 * sends it to the delete call.
 */
package com.edmodo.app.page.parents

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityClassSettingsBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.SimpleDialogFragment
import com.edmodo.app.model.datastructure.ParentAssociation
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class ClassSettingsActivity : BaseActivity<ActivityClassSettingsBinding>(),
    SimpleDialogFragment.OnDialogDoneListener {

    /**
     * Zero until onCreate reads the association, and it stays zero when the extra is absent.
     */
    private var mAssociationId: Long = 0

    override fun createBinding(): ActivityClassSettingsBinding {
        return ActivityClassSettingsBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityExtension.showBackButton(this)

        // Null when the activity was started without the extra from createIntent; the title, name
        // text and group request are then skipped.
        val association =
            intent.getParcelableExtra<ParentAssociation>(EXTRA_ASSOCIATION)
        if (association != null) {
            mAssociationId = association.id
            title = association.streamSourceName
        }

        binding.rootView.root.setOnClickListener(View.OnClickListener {
            if (!isFinishing()) {
                // Passing false makes AddChildActivity post an event rather than open the
                // navigation tabs; the isFinishing check avoids launching while this screen is
                // closing.
                startActivity(AddChildActivity.createIntent(false))
            }
        })

        binding.leaveClass.setOnClickListener(View.OnClickListener {
            // Id 1 must match the check in onDialogDone, which is how that callback recognises
            // this dialog.
            SimpleDialogFragment.newInstance(1)
                .setTitle(R.string.remove_class)
                .setMessage(R.string.remove_class_confirm)
                .setPositiveButton(R.string.remove)
                .setNegativeButton(R.string.cancel)
                .setOnDialogDoneListener(this@ClassSettingsActivity)
                .showOnResume(this@ClassSettingsActivity)
        })

        if (association != null) {
            binding.textViewClassName.setText(association.streamSourceName)
        }

        if (association != null) {
            requestGroupInformation(association.streamSourceId)
        }
    }

    private fun requestGroupInformation(id: Long) {
        // The network call runs in withIO and the view updates on the UI coroutine; a null group
        // returns early and leaves the grade text unchanged.
        launchUI(this) {
            val group = withIO {
                OneAPI.getService().getGroupById(id)
            } ?: return@launchUI
            val sl = group.startLevel
            val el = group.endLevel
            var displayStr: String? = null
            // Show a range when the levels differ, otherwise whichever single level is set.
            if (sl != null && sl != el) {
                // For startLevel "3" and endLevel "5", x_dash_y is formatted with both; equal
                // levels such as "4" and "4" fall through and show just "4".
                displayStr = resources.getString(R.string.x_dash_y, sl, el)
                binding.textViewGrade.setText(displayStr)
            } else if (!sl.isNullOrEmpty()) {
                displayStr = sl
                binding.textViewGrade.setText(displayStr)
            } else if (!el.isNullOrEmpty()) {
                displayStr = el
                binding.textViewGrade.setText(displayStr)
            }
        }
    }

    override fun onDialogDone(dialog: DialogInterface?, id: Int, which: Int) {
        // Only the positive button of dialog 1 triggers the delete; cancel or any other id does
        // nothing.
        if (id == 1 && which == DialogInterface.BUTTON_POSITIVE) {
            launchUI(this) {
                withIO {
                    OneAPI.getService().deleteParentAssociationsById(mAssociationId)
                }
                // finish waits for the delete call to return, so the screen closes only after the
                // request completes.
                finish()
            }
        }
    }

    companion object {

        private const val EXTRA_ASSOCIATION: String = "association"

        /**
         * Puts the association in as a Parcelable extra under the key that onCreate reads.
         */
        fun createIntent(association: ParentAssociation): Intent {
            return Intent(Edmodo.getInstance(), ClassSettingsActivity::class.java).apply {
                putExtra(EXTRA_ASSOCIATION, association)
            }
        }
    }
}
