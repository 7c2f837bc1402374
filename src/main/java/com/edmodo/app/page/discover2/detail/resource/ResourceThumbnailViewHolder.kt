/*
 * Shows a resource's main thumbnail with an error caption. An empty URL sets the gray placeholder
 * and a no-image caption at once. Otherwise the image loads through ImageUtil, and the loader's
 * callbacks either show a failure caption or hide the caption once the image is ready.
 */
package com.edmodo.app.page.discover2.detail.resource

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.library.ui.util.ImageUtil

class ResourceThumbnailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mIvResourceThumbnail: ImageView? = itemView.findViewById(R.id.ivResourceThumbnail)
    private val mTvLoadImageError: TextView?     = itemView.findViewById(R.id.tvLoadImageError)

    fun setItem(thumbnailUrl: String?) {
        if (TextUtils.isEmpty(thumbnailUrl)) {
            mIvResourceThumbnail?.setImageResource(R.drawable.default_image_preview_gray)
            showFailedLoadImage(R.string.no_image)
        } else {
            mIvResourceThumbnail?.let {
                ImageUtil.loadImage(it.context, thumbnailUrl,
                        R.drawable.default_image_preview_gray, ImageView.ScaleType.CENTER_CROP,
                        it, object : ImageUtil.ImageLoadingListener {
                    override fun onException() {
                        showFailedLoadImage(R.string.image_failed_load)
                    }

                    override fun onResourceReady() {
                        mTvLoadImageError?.visibility = View.GONE
                    }
                })
            }
        }
    }

    /**
     * Takes a string resource id and both reveals the caption and sets its text, so each failure
     * path needs just one call.
     */
    private fun showFailedLoadImage(errorMsg: Int) {
        mTvLoadImageError?.visibility = View.VISIBLE
        mTvLoadImageError?.setText(errorMsg)
    }

}
