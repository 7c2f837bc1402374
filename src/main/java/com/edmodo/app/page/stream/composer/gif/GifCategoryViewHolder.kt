/*
 * Holds one category tile. It finds its image and name views once, when it is built. load sets the
 * name text and loads the URL into the image with center crop and rounded corners, using a radius
 * from a dimension resource.
 */
package com.edmodo.app.page.stream.composer.gif

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.library.ui.util.ImageUtil

class GifCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mImageView: ImageView = itemView.findViewById(R.id.ivGif)
    private val mTvCategoryName: TextView = itemView.findViewById(
            R.id.tvCategoryName)

    fun load(url: String?, categoryName: String?) {
        mTvCategoryName.text = categoryName
        ImageUtil.loadCornerImage(itemView.context, url, 0, ImageView.ScaleType.CENTER_CROP,
                itemView.resources.getDimensionPixelOffset(R.dimen.gif_category_item_radius),
                mImageView)
    }

    companion object {

        /**
         * The adapter inflates this layout for TYPE_NORMAL rows.
         */
        val LAYOUT_ID = R.layout.gif_category_content
    }
}
