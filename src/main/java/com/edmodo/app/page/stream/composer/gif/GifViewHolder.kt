/*
 * Holds one GIF grid cell. loadGif fixes the image view to the given pixel width and height before
 * loading the URL, so the cell has its final size while the placeholder shows. FIT_XY then
 * stretches the image to fill those bounds exactly.
 */
package com.edmodo.app.page.stream.composer.gif

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.library.ui.util.ImageUtil

class GifViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        val LAYOUT_ID = R.layout.gif_content_image
    }

    private val mImageView: ImageView = itemView.findViewById(R.id.ivGif)

    fun loadGif(url: String?, width: Int, height: Int) {
        var layoutParams: ViewGroup.LayoutParams? = mImageView.layoutParams
        // A view not yet attached may have no layout params, so wrap-content ones are created and
        // then overwritten.
        if (layoutParams == null)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams!!.width = width
        layoutParams.height = height
        mImageView.layoutParams = layoutParams
        ImageUtil.loadImage(itemView.context, url, R.drawable.ic_gif_placeholder, ImageView.ScaleType.FIT_XY, mImageView)
    }
}
