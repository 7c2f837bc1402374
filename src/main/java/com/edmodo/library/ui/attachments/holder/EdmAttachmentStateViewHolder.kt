/*
 * Base holder for attachment rows: setData stores the attachment and loading flag, calls the
 * subclass bindView, and then shows or hides a loading overlay if the layout has one. Subclasses
 * read isLoading inside bindView, so it must be set before that call.
 */
package com.edmodo.library.ui.attachments.holder

import android.view.View
import androidx.viewbinding.ViewBinding
import com.edmodo.library.ui.R
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.attachments.datastructure.Attachment

abstract class EdmAttachmentStateViewHolder<T : Attachment>(binding: ViewBinding) : BaseViewHolder(binding) {

    protected var edmLoadingContainer: View? = itemView.findViewById<View>(R.id.edmLoadingContainer)

    var coreData: T? = null

    var isLoading = false

    open fun setData(attachment: T?, editMode: Boolean = false, loading: Boolean = false) {
        this.coreData = attachment
        this.isLoading = loading

        bindView(attachment, editMode)

        // An empty listener makes the overlay clickable, so it takes in taps instead of letting
        // them reach views beneath it.
        edmLoadingContainer?.setOnClickListener { }
        edmLoadingContainer?.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    open fun bindView(attachment: T?, editMode: Boolean = false) {}
}
