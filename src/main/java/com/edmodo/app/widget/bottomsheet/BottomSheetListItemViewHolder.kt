/*
 * Binds one BottomSheetOption to a list row. The constructor looks up the row's views once and
 * installs a click handler, and setOption fills the views and stores the option that the handler
 * reports. Clicks before the first setOption, or with a null listener, report nothing.
 */
package com.edmodo.app.widget.bottomsheet

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R

class BottomSheetListItemViewHolder(
    itemView: View,
    listener: BottomSheetListItemViewHolderListener?,
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Bottom sheet list item layout ID.
     */
    companion object {
        val LAYOUT_ID = R.layout.list_selection_bottom_sheet_item
    }

    /**
     * Current list item option.
     */
    private var mOption: BottomSheetOption? = null

    /**
     * [ImageView] displaying the highlight badge.
     */
    private val mHighlightBadgeImageView: ImageView

    /**
     * Text view that displays current option.
     */
    private val mOptionTextView: TextView

    private val mleftImageView: ImageView

    private val mSecondaryTextView: TextView

    init {
        mleftImageView = itemView.findViewById(R.id.ivLeft)
        mOptionTextView = itemView.findViewById(R.id.textViewOption)
        mHighlightBadgeImageView = itemView.findViewById(R.id.imageviewHighlightBadge)
        // The handler reads mOption at click time, not at construction, so a recycled holder
        // reports whichever option was bound last.
        itemView.setOnClickListener {
            mOption?.let {
                listener?.onOptionSelected(it)
            }
        }
        mSecondaryTextView = itemView.findViewById(R.id.textViewSecondaryText)
    }

    /**
     * Sets bottom sheet list item data.
     */
    fun setOption(option: BottomSheetOption) {
        mOption = option

        mOptionTextView.setText(option.text)
        mHighlightBadgeImageView.visibility = when {
            option.shouldShowHighlightBadge() -> {
                View.VISIBLE
            }
            else -> {
                View.GONE
            }
        }
        // Visibility depends only on the flag above, while the image is replaced only for a
        // positive resource ID.
        if (option.highlightBadge > 0) {
            mHighlightBadgeImageView.setImageResource(option.highlightBadge)
        }

        val secondaryText = option.secondaryText

        // Empty secondary text collapses the view with GONE so the row reserves no space for it;
        // the text is assigned only when shown.
        if (secondaryText.isEmpty()) {
            mSecondaryTextView.visibility = View.GONE
        } else {
            mSecondaryTextView.visibility = View.VISIBLE
            mSecondaryTextView.text = secondaryText
        }

        // A drawableLeft of 0 means no icon; otherwise the drawable is loaded through
        // AppCompatResources, which also resolves vector drawables on older platform versions.
        if (option.drawableLeft == 0) {
            mleftImageView.visibility = View.GONE
        } else {
            mleftImageView.setImageDrawable(
                    AppCompatResources.getDrawable(
                            mleftImageView.context, option.drawableLeft))
            mleftImageView.visibility = View.VISIBLE
        }
    }

    /**
     * Listeners for bottom sheet list item interaction.
     */
    interface BottomSheetListItemViewHolderListener {
        /**
         * Called when bottom sheet option is selected.
         */
        fun onOptionSelected(option: BottomSheetOption)
    }
}
