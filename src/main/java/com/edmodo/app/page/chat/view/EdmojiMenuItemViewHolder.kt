/*
 * Binds one edmoji menu row by showing the edmoji's large image next to its code text, with
 * LAYOUT_ID naming the layout that must hold both views.
 */
package com.edmodo.app.page.chat.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.chat.Edmoji

class EdmojiMenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        val LAYOUT_ID = R.layout.edmoji_menu_item
    }

    private val mEdmojiImageview: ImageView = itemView.findViewById(R.id.imageviewEdmoji)
    private val mEdmojiTextView: TextView = itemView.findViewById(R.id.textviewEdmojiCode)

    fun setEdmoji(edmoji: Edmoji?) {
        // A null edmoji gives resource id 0 and a null code.
        mEdmojiImageview.setImageResource(edmoji?.largeResId ?: 0)
        mEdmojiTextView.text = edmoji?.edmojiCode
    }
}
