/*
 * Binds one list row made of an image, a text and a check box. Each setViews overload fills the
 * row from a different source: a string resource with no image, a drawable, an image URL with a
 * fallback resource, or a drawable resource alone. Every overload sets the click listener, the
 * image, the image visibility, the text and the check state, so a recycled holder keeps nothing
 * from the row it showed before.
 */
package com.edmodo.app.page.group.view

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.library.ui.util.ImageUtil

/**
 * Displays an image, a text and a check box.
 */
class ImageTextCheckBoxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    
    /**
     * The views are looked up once per holder, and the fields are non-null types, so building the
     * holder fails if the inflated layout lacks any of these ids.
     */
    private val mRootView: View = itemView.findViewById(R.id.rootView)
    private val mImageView: ImageView = itemView.findViewById(R.id.imageView)
    private val mTextView: TextView = itemView.findViewById(R.id.textView)
    private val mCheckBox: CheckBox = itemView.findViewById(R.id.checkBox)
    
    /**
     * Uses [textResId] as the text and hides the image.
     */
    fun setViews(@StringRes textResId: Int, isSelected: Boolean, onClickListener: View.OnClickListener?) {
        // A null listener removes the listener set by an earlier bind of this recycled holder.
        mRootView.setOnClickListener(onClickListener)
        // Resource id 0 clears the drawable, so the hidden image does not keep the previous row's
        // picture.
        mImageView.setImageResource(0)
        mImageView.visibility = View.GONE
        mTextView.setText(textResId)
        mCheckBox.isChecked = isSelected
    }
    
    fun setViews(drawable: Drawable?, text: String?, isSelected: Boolean, onClickListener: View.OnClickListener?) {
        mRootView.setOnClickListener(onClickListener)
        mImageView.setImageDrawable(drawable)
        // Visibility is restored here because the text-only overload sets the image to GONE.
        mImageView.visibility = View.VISIBLE
        mTextView.text = text
        mCheckBox.isChecked = isSelected
    }
    
    /**
     * Loads [imageUrl] as the image with [defaultImageResId] as the default image.
     */
    fun setViews(imageUrl: String?, @DrawableRes defaultImageResId: Int, scaleType: ImageView.ScaleType?,
                 text: String?, isSelected: Boolean, onClickListener: View.OnClickListener?) {
        mRootView.setOnClickListener(onClickListener)
        ImageUtil.loadImage(mImageView.context, imageUrl, defaultImageResId, scaleType, mImageView)
        mImageView.visibility = View.VISIBLE
        mTextView.text = text
        mCheckBox.isChecked = isSelected
    }
    
    /**
     * Uses [defaultImageResId] as the image and [text] as the text.
     */
    fun setViews(@DrawableRes defaultImageResId: Int, text: String?, isSelected: Boolean, onClickListener: View.OnClickListener?) {
        mRootView.setOnClickListener(onClickListener)
        // The same resource is passed as both the image and its fallback, drawn with FIT_CENTER.
        ImageUtil.loadImage(mImageView.context, defaultImageResId, defaultImageResId,
                ImageView.ScaleType.FIT_CENTER, mImageView)
        mImageView.visibility = View.VISIBLE
        mTextView.text = text
        mCheckBox.isChecked = isSelected
    }
    
    companion object {
        
        val LAYOUT_ID = R.layout.list_item_image_text_check_box
    }
}
