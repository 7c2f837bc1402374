/*
 * Holds the inflated class-title header row for the message stream, with no binding or click
 * logic, so the layout alone decides what it shows.
 */
package com.edmodo.app.page.stream.list.views

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.util.ViewUtil

class MessageTitleViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun create(parent: ViewGroup): RecyclerView.ViewHolder {
            return MessageTitleViewHolder(
                ViewUtil.inflateView(R.layout.recycle_header_message_class_title, parent)
            )
        }
    }

}
