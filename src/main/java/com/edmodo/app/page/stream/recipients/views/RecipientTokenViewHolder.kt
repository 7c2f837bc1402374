/*
 * Shows a selected recipient as a token by putting its name into one text view.
 */
package com.edmodo.app.page.stream.recipients.views

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.recipients.BaseRecipient

/**
 * A recipient token item in a RecyclerView.
 */
class RecipientTokenViewHolder(view: View) : RecyclerView.ViewHolder(
    view
) {
    private val mRecipientNameTextView: TextView =
        view.findViewById(R.id.textViewRecipientName)

    /**
     * A null recipient or a null name clears the text, so a recycled token shows no stale name.
     */
    fun setRecipient(recipient: BaseRecipient?) {
        mRecipientNameTextView.setText(recipient?.name)
    }

    companion object {
        val LAYOUT_ID: Int = R.layout.recipient_token_item
    }
}
