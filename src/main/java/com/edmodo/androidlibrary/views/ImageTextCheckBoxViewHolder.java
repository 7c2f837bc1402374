/*
 * Row with an optional image, a text and a checkbox. The four setViews overloads differ only in
 * how the image arrives: none, a Drawable, a URL loaded through ImageUtil, or a drawable resource.
 * Each overload rebinds the click listener, the text, the checked state and the image visibility,
 * so the latest bind fully defines the row.
 */
package com.edmodo.androidlibrary.views;

import android.graphics.drawable.Drawable;
import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.util.ImageUtil;

public class ImageTextCheckBoxViewHolder extends RecyclerView.ViewHolder {
    public static final int LAYOUT_ID = R.layout.list_item_image_text_check_box;

    private final View mRootView;
    private final ImageView mImageView;
    private final TextView mTextView;
    private final CheckBox mCheckBox;

    public ImageTextCheckBoxViewHolder(View itemView) {
        super(itemView);

        mRootView = itemView.findViewById(R.id.rootView);
        mImageView = (ImageView) itemView.findViewById(R.id.imageView);
        mTextView = (TextView) itemView.findViewById(R.id.textView);
        mCheckBox = (CheckBox) itemView.findViewById(R.id.checkBox);
    }

    public void setViews(int textResId,
                         boolean checked,
                         View.OnClickListener onClickListener) {

        // The click listener goes on the whole row. Here the checkbox state comes only from the
        // checked argument.
        mRootView.setOnClickListener(onClickListener);

        // Resource 0 clears any image from an earlier bind before the view is hidden.
        mImageView.setImageResource(0);
        mImageView.setVisibility(View.GONE);

        mTextView.setText(textResId);
        mCheckBox.setChecked(checked);
    }

    public void setViews(Drawable imageDrawable,
                         String text,
                         boolean checked,
                         View.OnClickListener onClickListener) {
        mRootView.setOnClickListener(onClickListener);

        mImageView.setImageDrawable(imageDrawable);
        mImageView.setVisibility(View.VISIBLE);

        mTextView.setText(text);
        mCheckBox.setChecked(checked);
    }

    public void setViews(String imageUrl,
                         int placeholderImageId,
                         ImageView.ScaleType scaleType,
                         String text,
                         boolean checked,
                         View.OnClickListener onClickListener) {

        mRootView.setOnClickListener(onClickListener);

        // The URL, placeholder and scale type are passed straight through to ImageUtil.
        ImageUtil.loadImage(mImageView.getContext(), imageUrl, placeholderImageId, scaleType, mImageView);
        mImageView.setVisibility(View.VISIBLE);

        mTextView.setText(text);
        mCheckBox.setChecked(checked);
    }

    public void setViews(@DrawableRes int imageResourceId,
                         String text,
                         boolean checked,
                         View.OnClickListener onClickListener) {
        mRootView.setOnClickListener(onClickListener);

        // The same resource id serves as both the image and the placeholder, with fixed FIT_CENTER
        // scaling.
        ImageUtil.loadImage(mImageView.getContext(), imageResourceId, imageResourceId, ImageView.ScaleType.FIT_CENTER, mImageView);
        mImageView.setVisibility(View.VISIBLE);

        mTextView.setText(text);
        mCheckBox.setChecked(checked);
    }
}
