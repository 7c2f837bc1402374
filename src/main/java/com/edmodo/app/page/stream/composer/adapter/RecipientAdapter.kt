/*
 * Feeds the composer's recipient tokens. setList and setEmptyText each redraw the whole row. With
 * an empty list and an empty text set, the single placeholder token takes the place of the
 * recipients; with neither, the row is empty.
 */
package com.edmodo.app.page.stream.composer.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.page.stream.recipients.views.RecipientTokenViewHolder
import com.edmodo.app.util.ViewUtil

/**
 * The recipients of the post being written, as a row of tokens; with none, one token asks to
 * choose them (the empty text).
 */
class RecipientAdapter : RecyclerView.Adapter<RecipientTokenViewHolder>() {

    private var recipients: List<BaseRecipient> = emptyList()
    private var emptyText: String? = null

    fun setList(recipients: List<BaseRecipient>?) {
        // toList copies the list, so the caller's later changes don't reach the adapter until
        // setList is called again.
        this.recipients = recipients.orEmpty().toList()
        notifyDataSetChanged()
    }

    fun setEmptyText(emptyText: String?) {
        this.emptyText = emptyText
        notifyDataSetChanged()
    }

    private val showsEmptyText: Boolean
        get() = recipients.isEmpty() && emptyText != null

    override fun getItemCount(): Int = if (showsEmptyText) 1 else recipients.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipientTokenViewHolder =
        RecipientTokenViewHolder(ViewUtil.inflateView(RecipientTokenViewHolder.LAYOUT_ID, parent))

    override fun onBindViewHolder(holder: RecipientTokenViewHolder, position: Int) {
        if (showsEmptyText) {
            // The placeholder only sets the name text and skips setRecipient, since there is no
            // recipient to bind.
            holder.itemView.findViewById<TextView>(R.id.textViewRecipientName).text = emptyText
        } else {
            holder.setRecipient(recipients[position])
        }
    }
}
