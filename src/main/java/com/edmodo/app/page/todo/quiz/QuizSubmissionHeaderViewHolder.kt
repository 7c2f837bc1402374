/*
 * Puts one string resource into a header row, but only when the inflated root view is a TextView;
 * any other root view is left unchanged.
 */
package com.edmodo.app.page.todo.quiz

import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R

/**
 * A [RecyclerView.ViewHolder] supplying the header of the [QuizSubmissionRecipientsAdapter].
 */

class QuizSubmissionHeaderViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
    companion object {
        val LAYOUT_ID = R.layout.quiz_submission_header_item
    }

    fun setText(@StringRes header: Int) {

        // A non-TextView root simply keeps its layout text.
        if (itemView is TextView) {
            (itemView as TextView).setText(header)
        }
    }

}
