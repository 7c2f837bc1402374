/*
 * Adapts the inherited submission detail screen for a student. The factory caches an assignment
 * and an attachment list in the arguments through CacheHelper, and the overrides supply the
 * attachment manager, a fixed worksheet caption, when to show the worksheet download icon and what
 * it does, and how web links open.
 */
package com.edmodo.app.page.todo.assignment

import android.view.View

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.base.fragment
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.page.attachment.AttachmentManager
import com.edmodo.app.page.attachment.ClassroomAttachmentManager
import com.edmodo.app.page.attachment.EdmodoAttachmentManager
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.DeepLinkUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.util.cache.CacheHelper

class StudentSubmissionDetailFragment : SubmissionDetailFragment() {

    companion object {
        @JvmStatic
        fun newInstance(
            assignment: Assignment?,
            attachments: List<Attachable>?
        ): StudentSubmissionDetailFragment {
            return StudentSubmissionDetailFragment().applyArguments {
                CacheHelper.putParcelCache(this, it, "assignment", assignment)
                CacheHelper.putParcelListCache(this, it, "attachments", attachments)
            }
        }
    }

    override fun createAttachmentManager(): EdmodoAttachmentManager? {
        val activity = activity

        // A ClassroomAttachmentManager is built only when the host activity is a BaseActivity;
        // otherwise, including when there is no activity, the result is null.
        return (activity as? BaseActivity<*>)?.let { baseActivity ->
            ClassroomAttachmentManager(
                baseActivity,
                this,
                AttachmentManager.OnActivityResultTarget.FRAGMENT,
                this,
                true,
                this
            )
        }
    }

    override fun getWorksheetDescription(worksheet: Worksheet?): String {
        // Every worksheet, even null, gets the same caption.
        return getString(R.string.teacher_create_this_file_for_you)
    }

    override fun onDownloadIconClick(attachment: Attachable?) {
        val fragment = this.fragment
        val worksheet = attachment as? Worksheet

        // A null attachment or anything that is not a Worksheet is ignored.
        worksheet?.let {
            AttachmentsUtil.downloadWorksheet(fragment, it)
        }
    }

    override fun onNeedShowDownloadIcon(attachment: Attachable?): Boolean {
        return if (attachment is Worksheet) {
            val worksheet = attachment
            // Both checks must hold: a worksheet typed "file" whose originalResource is not a File
            // gets no icon.
            worksheet.resourceType == "file" &&
                    worksheet.originalResource is File
        } else {
            false
        }
    }

    override fun onWebLinkClick(v: View?, url: String?) {
        // The host activity is passed as is, and it is null once the fragment is detached.
        DeepLinkUtil.handleLink(activity, url)
    }
}
