/*
 * Shows an assignment template preview as a list with one header row for the assignment's title
 * and description, followed by one row per attachment. The header is registered once at
 * construction. Its content comes from the assignment stored by setAssignment, which is read again
 * at each bind rather than kept by the header holder. Attachment rows take their data from the
 * base adapter's items and pass user actions to the callback given to the constructor.
 * Unrecognized view types are logged and shown as a placeholder row instead of crashing the list.
 */
package com.edmodo.app.page.todo

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.page.attachment.AttachmentViewHolder
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DeepLinkUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.util.setupMarkwon
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class AssignmentTemplatePreviewAdapter(private val mCallback: AttachmentViewHolder.AttachmentViewHolderListener) : BaseRecyclerAdapter<Attachable>() {

    /**
     * Read on every header bind; stays null until setAssignment is called, and in that case the
     * header is bound with null.
     */
    private var mAssignment: Assignment? = null


    /**
     * Creates a new instance.
     *
     * @param mCallback the callback for an attachment view holder
     */
    init {
        // Registered without a change notification, since the adapter cannot yet be attached to a
        // RecyclerView while it is still being constructed.
        addHeaderItemWithoutNotify(TYPE_ASSIGNMENT_HEADER, 0)
    }


    /**
     * Sets the given assignment.
     *
     * @param assignment the assignment
     */
    fun setAssignment(assignment: Assignment?) {
        mAssignment = assignment
        // A full refresh rebinds the header so it picks up the new title and description;
        // attachment rows are rebound as well.
        notifyDataSetChanged()
    }


    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // Attachment items
            TYPE_NORMAL -> {
                val view = inflater.inflate(AttachmentViewHolder.ITEM_LAYOUT_ID, parent, false)
                AttachmentViewHolder(view, mCallback, 1)
            }

            TYPE_ASSIGNMENT_HEADER -> {
                val view = inflater.inflate(AssignmentTemplateHeaderViewHolder.LAYOUT_ID, parent, false)
                AssignmentTemplateHeaderViewHolder(view)
            }

            else -> {
                // Logged rather than thrown, so an unexpected type becomes a placeholder row
                // instead of crashing the list.
                val errorMessage = AssignmentTemplatePreviewAdapter::class.java.name + " Invalid type: " + viewType
                ExceptionLogUtil.log(IllegalArgumentException(errorMessage))
                UnknownTypeViewHolder(ViewUtil.inflateView(UnknownTypeViewHolder.LAYOUT_ID, parent))
            }
        }
    }


    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        // The casts rely on onCreateItemViewHolder having built the matching holder for each type;
        // placeholder rows of other types fall through and are left unbound.
        when (type) {
            // Attachment items
            TYPE_NORMAL -> {
                val attachmentViewHolder = holder as AttachmentViewHolder
                val attachment = getItem(position)
                attachmentViewHolder.setAttachment(attachment)
            }

            TYPE_ASSIGNMENT_HEADER -> {
                val headerViewHolder = holder as AssignmentTemplateHeaderViewHolder
                headerViewHolder.setAssignment(mAssignment)
            }
        }
    }


    /**
     * Provides a ViewHolder for the header item containing an assignment's title and description.
     */
    private class AssignmentTemplateHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val mTitleTextView: TextView = itemView.findViewById(R.id.textviewTitle)
        private val mDescriptionTextView: TextView = itemView.findViewById(R.id.textviewDescription)


        /**
         * Sets the given assignment.
         *
         * @param assignment the assignment
         */
        fun setAssignment(assignment: Assignment?) {
            // The rule is rebuilt on every bind. Tapping a matched web URL in the title passes the
            // link to the deep-link handler, using the activity resolved from the title view's
            // context.
            val webLinkRule = LinkifiedRule(
                    Patterns.WEB_URL,
                    R.color.core_blue,
                    false,
                    true,
                    object : LinkifiedRule.OnTextClickClickListener {
                        override fun onTextClick(v: View?, webLink: String?) {
                            DeepLinkUtil.handleLink(ActivityUtil.getActivity(mTitleTextView.context), webLink)
                        }
                    })

            val spannable: Spannable? = LinkUtil.linkifyString(assignment?.title, webLinkRule)
            mTitleTextView.text = spannable
            // Without a LinkMovementMethod, the link spans in the title would not respond to taps.
            mTitleTextView.movementMethod = LinkMovementMethod.getInstance()
            // The description goes through the Markwon setup, so its content text is rendered as
            // Markdown rather than as plain text.
            mDescriptionTextView.setupMarkwon(assignment?.contentText)
        }


        companion object {

            val LAYOUT_ID = R.layout.assignment_template_preview_header
        }
    }


    companion object {

        /**
         * Must differ from TYPE_NORMAL, because both view-type switches choose the holder by this
         * value.
         */
        private const val TYPE_ASSIGNMENT_HEADER = 2002
    }
}
