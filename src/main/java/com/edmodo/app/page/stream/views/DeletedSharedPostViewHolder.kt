package com.edmodo.app.page.stream.views

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.Message

/**
 * Shows a placeholder for a shared post that no longer exists.
 */
class DeletedSharedPostViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val mDescTextView: TextView

    init {
        mDescTextView = view.findViewById(R.id.textViewDescription)
        // Consume clicks on the deleted post without doing anything
        itemView.setOnClickListener {

        }
    }

    fun setItem(message: Message) {
        // Nested item type 17 shows the "deleted by the author" text
        if (message.nestedItemType == 17) {
            mDescTextView.setText(R.string.post_deleted_by_the_author)
        } else {
            mDescTextView.setText(R.string.post_deleted_by_edmodo)
        }
    }

    companion object {
        /**
         * Exposed as a static field so Java callers can read the layout id without going through
         * Companion.
         */
        @JvmField
        var LAYOUT_ID = R.layout.deleted_shared_post
    }
}
