/*
 * Binds one chat attachment into a row with an icon, a name and a file type label. The row is used
 * by ChatResourcesAdapter and by the file chat bubble. init sets up a single click listener that
 * reads mAttachment when tapped, so it always opens whatever setResourceItem bound last. A null
 * resource hides the row.
 */
package com.edmodo.app.page.chat.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.constant.PreviewAbility
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.chat.ChatMessageAttachment
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.FileUtil

/**
 * Responsible for setting individual items in [ChatResourcesAdapter]
 */
class ChatResourceItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * These are nullable and accessed with ?. so that a layout lacking one of these ids simply
     * skips that view.
     */
    private var mNameTextView: TextView? = null
    private var mTypeTextView: TextView? = null
    private var mIconImageView: ImageView? = null

    /**
     * Read when tapped rather than when bound, so rebinding a recycled holder changes what opens.
     */
    private var mAttachment: ChatMessageAttachment? = null

    init {
        mNameTextView = view.findViewById<TextView>(R.id.textviewResourceName)
        mTypeTextView = view.findViewById<TextView>(R.id.textviewResourceType)
        mIconImageView = view.findViewById<ImageView>(R.id.imageviewResourceIcon)

        // View this attachment on tap
        view.setOnClickListener { v ->
            AttachmentsUtil.showAttachment(
                    v.context,
                    mAttachment as Attachable?,
                    PreviewAbility.SAVE)
        }
    }

    /**
     * Set [ChatResourcesAdapter] item content.
     *
     * @param resource  [ChatMessageAttachment]
     */
    fun setResourceItem(resource: ChatMessageAttachment?) {
        // Stored before the null check so that binding null also clears what a tap would open.
        mAttachment = resource
        if (resource != null) {
            itemView.visibility = View.VISIBLE
            // The icon comes from FileUtil.getAttachmentDrawable, resolved through the
            // Edmodo.instance context rather than the view's context.
            mIconImageView?.setImageDrawable(ContextCompat.getDrawable(
                    Edmodo.instance,
                    FileUtil.getAttachmentDrawable(
                            resource,
                            false)))
            mNameTextView?.text = resource.title
            mTypeTextView?.text = resource.fileTypeDisplayString
        } else {
            // GONE takes the row out of layout entirely, so an empty item leaves no blank space.
            itemView.visibility = View.GONE
        }
    }

    companion object {
        val LAYOUT_ID = R.layout.resource_list_item
    }
}
