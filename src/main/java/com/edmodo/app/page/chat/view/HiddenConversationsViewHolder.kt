/*
 * Shows one list row with a pluralised count of hidden conversations, and sends a tap anywhere on
 * the row to the listener.
 */
package com.edmodo.app.page.chat.view

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo

class HiddenConversationsViewHolder(view: View, listener: HiddenConversationsViewHolderListener?) : RecyclerView.ViewHolder(view) {
    companion object {
        val LAYOUT_ID = R.layout.hidden_conversations_list_item
    }

    private val mHiddenCountTextView: TextView = view.findViewById(R.id.textviewHiddenCount)

    interface HiddenConversationsViewHolderListener {
        fun goToHiddenConversations()
    }

    /**
     * The click handler is set once for the holder's lifetime, so rebinding a different count
     * keeps the same listener.
     */
    init {
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.goToHiddenConversations()
            }
        })
    }

    fun setHiddenCount(hiddenRoomsCount: Int) {
        // The plural string is chosen by the count and gets no format arguments here.
        mHiddenCountTextView.text = Edmodo.getQuantityString(R.plurals.x_hidden_conversations, hiddenRoomsCount)
    }
}
