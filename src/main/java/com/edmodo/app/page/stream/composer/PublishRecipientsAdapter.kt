/*
 * Shows PopupOption entries as radio-button rows in a RecyclerView, with the item list kept by
 * BaseRecyclerAdapter. Each PublishRecipientsViewHolder asks PublishRecipientsListener whether its
 * option is selected when bound. Taps on the row or its radio button are reported back through the
 * same listener.
 */
package com.edmodo.app.page.stream.composer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.core.kotlin.setTextColorResource

class PublishRecipientsAdapter(private val mListener: PublishRecipientsListener?) : BaseRecyclerAdapter<PopupOption>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            PublishRecipientsViewHolder(LayoutInflater.from(parent.context)
                                                .inflate(R.layout.list_item_publish_recipients,
                                                        parent,
                                                        false))

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        // Only this adapter's own holder type is bound; any other holder from the base class is
        // left untouched.
        if (holder is PublishRecipientsViewHolder) {
            holder.setShareOption(item)
        }
    }

    inner class PublishRecipientsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val ivAudience = itemView.findViewById<ImageView>(R.id.ivAudienceIcon)
        private val mTvName = itemView.findViewById<TextView>(R.id.tvName)
        private val mRbSelect = itemView.findViewById<RadioButton>(R.id.rbSelect)
        var mPopupOption: PopupOption? = null

        /**
         * The click listeners are attached once per holder and read mPopupOption at tap time. They
         * therefore report the option from the latest bind, or null if nothing or null was bound.
         */
        init {

            mRbSelect.setOnClickListener { mListener?.onItemClick(mPopupOption) }
            itemView.setOnClickListener { mListener?.onItemClick(mPopupOption) }
        }

        fun setShareOption(option: PopupOption?) {
            mPopupOption = option

            if (option == null) {
                return
            }

            ivAudience.setImageResource(option.audienceIcon)
            mTvName.text = option.name

            // With a null listener every row shows as unselected. A selected row is disabled, so
            // taps on the row itself no longer reach its click listener.
            if (mListener != null && mListener.isSelect(option)) {
                mRbSelect.isChecked = true
                mTvName.setTextColorResource(R.color.black)
                itemView.isEnabled = false
            } else {
                mRbSelect.isChecked = false
                mTvName.setTextColorResource(R.color.gray_content_text)
                itemView.isEnabled = true
            }
        }
    }

    interface PublishRecipientsListener {
        /**
         * isSelect drives each row's checked state and text colour; onItemClick receives the bound
         * option, which may be null.
         */
        fun isSelect(popupOption: PopupOption?): Boolean
        fun onItemClick(popupOption: PopupOption?)
    }

}
