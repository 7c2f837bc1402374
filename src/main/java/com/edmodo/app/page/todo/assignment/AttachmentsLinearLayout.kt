/*
 * Rebuilds its rows from an attachment set on each init call. Every tap goes to the caller's
 * callback with the whole list, a preview type taken from canEdit and the index of the tapped row.
 */
package com.edmodo.app.page.todo.assignment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.AttachmentsSet
import com.edmodo.app.util.FileUtil

/**
 * A column of a submission's attachments, one row each with the attachment's icon and title.
 * A tap on a row reports all attachments, the preview they open with and the row's index; the
 * layout is hidden without attachments.
 */
class AttachmentsLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * @param canEdit whether the viewer may save the attachments (preview 2) or only view them (0)
     */
    fun init(
        attachments: AttachmentsSet?,
        canEdit: Boolean,
        onClick: (attachables: List<Attachable>?, previewType: Int, index: Int) -> Unit
    ) {
        // Old rows are removed first, so calling init again replaces the rows instead of adding to
        // them.
        removeAllViews()
        // A null set counts as empty, which hides the layout.
        val all = attachments?.allAttachments.orEmpty()
        visibility = if (all.isEmpty()) GONE else VISIBLE
        val previewType = if (canEdit) 2 else 0
        all.forEachIndexed { index, attachable ->
            val row = LayoutInflater.from(context).inflate(R.layout.attachment_item, this, false)
            row.findViewById<ImageView>(R.id.attachment_image).setImageResource(FileUtil.getAttachmentDrawable(attachable, false))
            row.findViewById<TextView>(R.id.attachment_title).text = attachable.title
            // Each row passes the full list and its own index, so the callback can open the tapped
            // attachment among all of them; with three attachments, the second row passes index 1.
            row.setOnClickListener { onClick(all, previewType, index) }
            addView(row)
        }
    }
}
