package com.edmodo.androidlibrary.stream;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.Link;
import com.edmodo.androidlibrary.util.ImageUtil;
import com.edmodo.androidlibrary.util.LinkUtil;

import java.util.Locale;

/**
 * View holder for a link preview attachment item in a post.
 */
public class LinkPreviewAttachmentViewHolder extends AttachmentViewHolder {

    public static final int ITEM_LAYOUT_ID = R.layout.lib_link_preview_item;

    public LinkPreviewAttachmentViewHolder(View rootView, AttachmentViewHolderListener callback, int previewAbility, Activity activity) {
        super(rootView, callback, previewAbility, activity);
    }

    /**
     * Sets icon, using attachment content. This will be the image associated with the link.
     *
     * @param attachment Not null. Link content to inspect for image to set.
     */
    @Override
    protected void setIcon(Attachable attachment) {
        // Assumes only Link attachments are bound here; anything else throws ClassCastException.
        Link link = (Link) attachment;
        if (link.isDefaultThumb()) {
            // Default thumbnails are hidden rather than shown as a generic image.
            mIconImageView.setVisibility(View.GONE);
        } else {
            mIconImageView.setVisibility(View.VISIBLE);
            ImageUtil.loadImage(mIconImageView.getContext(),
                    link.getThumbUrl(),
                    R.drawable.default_image_preview,
                    ImageView.ScaleType.CENTER_CROP,
                    mIconImageView);
        }
    }

    /**
     * Sets description, using attachment content.
     *
     * @param attachment Not null. Link content to inspect for description to set.
     */
    @Override
    protected void setDescription(Attachable attachment) {
        // Lowercased with the default locale before stripping the protocol; a null URL throws.
        // Unlike the base class, the description view's visibility is not changed.
        String url = (((Link) attachment).getUrl()).toLowerCase(Locale.getDefault());
        String processedUrl = LinkUtil.removeProtocolFromUrl(url);
        mDescriptionTextView.setText(processedUrl);
    }
}
