/*
 * Displays a quiz attachment, showing image attachments inline in a card and handing everything
 * else to the base AttachmentViewHolder. For an ImageAttachment the card first fills the parent
 * width on a gray background while the thumbnail loads from its URL, or from its URI when the URL
 * is empty. When the image is ready, the card shrinks to wrap the image and turns transparent. An
 * image with neither source, or any other attachment type, falls back to the regular attachment
 * container. Instances are made only through newInstance, which passes no callback and no
 * activity.
 */
package com.edmodo.app.page.todo.quiz.taking

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.page.attachment.AttachmentViewHolder
import com.edmodo.app.util.Check
import com.edmodo.library.ui.attachments.datastructure.ImageAttachment
import com.edmodo.library.ui.util.ImageUtil

/**
 * ViewHolder of an attachment which supports preview
 */
class QuizAttachmentViewHolder private constructor(layout: View, callback: AttachmentViewHolder.AttachmentViewHolderListener?, previewAbility: Int, activity: Activity?) :
    AttachmentViewHolder(layout, callback, previewAbility) {

    /**
     * Assigned in the init block at the end of the class from imageAttachmentContainer; kept a
     * non-null val, so the layout must contain that id.
     */
    private val mImageContainer: CardView

    private val mAttachmentImage: ImageView
    /**
     * Read only when an image finishes loading, not when the attachment is set.
     */
    private var mImgClickListener: IQuizAttachmentImageClickListener? = null
    override fun setAttachment(attachment: Attachable?) {
        val attachmentContainer = getAttachmentContainer()
        if (attachment is ImageAttachment) {
            rootView.visibility = View.VISIBLE
            // The same LayoutParams object is changed here and again in onResourceReady, so the
            // final width is whatever the later of the two writes sets.
            val layoutParams: ViewGroup.LayoutParams = mImageContainer.layoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            mImageContainer.layoutParams = layoutParams
            mImageContainer.setCardBackgroundColor(mAttachmentImage.context.resources.getColor(R.color.gray6))
            mImageContainer.visibility = View.VISIBLE
            // Hiding the generic container keeps the file-style view and the image card from
            // showing at once.
            attachmentContainer?.visibility = View.GONE
            val adapter: ImageUtil.ImageLoadingListenerAdapter = object : ImageUtil.ImageLoadingListenerAdapter() {
                override fun onResourceReady() {
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    mImageContainer.layoutParams = layoutParams
                    mImageContainer.setCardBackgroundColor(Color.TRANSPARENT)
                    // The click handler is attached only if a listener is set when loading
                    // completes; setting the listener later does not reach an image that has
                    // already loaded.
                    if (mImgClickListener != null) {
                        mAttachmentImage.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                mImgClickListener?.onImageClick(attachment)
                            }
                        })
                    }
                }
            }
            // The URL is preferred whenever it is non-empty; the URI is tried only when the URL is
            // null or empty.
            if (!Check.isNullOrEmpty(attachment.thumbnailUrl)) {
                ImageUtil.loadImage(mAttachmentImage.context, attachment.thumbnailUrl, R.drawable.ic_gif_placeholder, ImageView.ScaleType.FIT_CENTER,
                    mAttachmentImage, adapter)
            } else if (attachment.thumbnailUri != null) {
                ImageUtil.loadImage(mAttachmentImage.context, attachment.thumbnailUri, R.drawable.ic_gif_placeholder, ImageView.ScaleType.FIT_CENTER,
                    mAttachmentImage, adapter)
            } else {
                // An image with no thumbnail source is shown like any other attachment through the
                // base class.
                attachmentContainer?.visibility = View.VISIBLE
                mImageContainer.visibility = View.GONE
                super.setAttachment(attachment)
            }
        } else {
            attachmentContainer?.visibility = View.VISIBLE
            mImageContainer.visibility = View.GONE
            super.setAttachment(attachment)
        }
    }

    /**
     * Should be called before the image finishes loading, since onResourceReady checks the field
     * at that moment.
     */
    fun setImageClickListener(mImgClickListener: IQuizAttachmentImageClickListener?) {
        this.mImgClickListener = mImgClickListener
    }

    interface IQuizAttachmentImageClickListener {
        fun onImageClick(image: Attachable?)
    }

    companion object {
        /**
         * Always passes a null callback and a null activity, so only the image click listener can
         * react to taps here.
         */
        fun newInstance(layout: View, previewAbility: Int): QuizAttachmentViewHolder {
            return QuizAttachmentViewHolder(layout, null, previewAbility, null)
        }
    }

    /**
     * Runs after the property initializers, which is where the two vals declared without values
     * get their views.
     */
    init {
        mImageContainer = layout.findViewById(R.id.imageAttachmentContainer)
        mAttachmentImage = layout.findViewById(R.id.imageviewAttachment)
    }
}
