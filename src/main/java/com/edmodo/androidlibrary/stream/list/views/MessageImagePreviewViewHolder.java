/*
 * Fills a stream message's media preview area with up to three tiles and routes taps on them.
 * setImagePreview hides the container when the message has no attachment set or no media
 * attachments. Otherwise it picks a layout by count: one tile at full width, two half-width tiles,
 * or one wide tile beside two stacked tiles with a "+N" label. Tiles are resized by editing their
 * PercentRelativeLayout percent info in place. Each tile gets a click listener that maps it back
 * to an attachment index, and onMediaItemClick either passes that index to the MessageCallback or
 * plays a lone video directly.
 */
package com.edmodo.androidlibrary.stream.list.views;

import android.content.Context;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.edmodo.androidlibrary.MediaType;
import com.edmodo.androidlibrary.PreviewAbility;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.VideoPlayerActivity;
import com.edmodo.androidlibrary.datastructure.AttachmentsSet;
import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.datastructure.stream.Message;
import com.edmodo.androidlibrary.stream.detail.MessageCallback;
import com.edmodo.app.util.ActivityUtil;
import com.edmodo.androidlibrary.util.FileUtil;
import com.edmodo.androidlibrary.util.VideoUtil;
import com.edmodo.androidlibrary.widget.MediaPreviewImageView;

import java.util.List;

/**
 * Views are reused across messages, so each layout method sets the visibility of tiles two to
 * four, the label and both spacers. That way nothing shown for a previous message is left behind;
 * tile one's visibility is never changed here.
 */
class MessageImagePreviewViewHolder extends RecyclerView.ViewHolder {

    public static final int LAYOUT_ID = R.layout.lib_message_image_preview;

    /**
     * Fractions of the container given to widthPercent and heightPercent. A lone tile gets 1.0 and
     * two tiles get 0.5 each, while 0.65 plus 0.35 lets the wide tile and the stacked column fill
     * the row together.
     */
    private static final float PERCENT_100 = 1.0f;
    private static final float PERCENT_50 = 0.50f;
    private static final float PERCENT_35 = 0.35f;
    private static final float PERCENT_65 = 0.65f;

    private final PercentRelativeLayout mImagePreviewContainer;
    private final MediaPreviewImageView mImageOneImageView;
    private final MediaPreviewImageView mImageTwoImageView;
    private final MediaPreviewImageView mImageThreeImageView;
    /**
     * Wraps the fourth tile and the "+N" label; sizing and the click listener go on this container
     * rather than on mImageFourImageView.
     */
    private final View mImageFourContainer;
    private final MediaPreviewImageView mImageFourImageView;
    private final TextView mMoreImagesCountTextView;
    /**
     * The vertical spacer is shown for two or more tiles, and the horizontal spacer only in the
     * three-plus layout.
     */
    private final View mVerticalSpacer;
    private final View mHorizontalSpacer;

    /**
     * Receives taps on image tiles, and on videos when more than one media attachment is present.
     */
    private final MessageCallback mCallback;

    MessageImagePreviewViewHolder(View itemView, MessageCallback callback) {
        super(itemView);

        mImagePreviewContainer =
                (PercentRelativeLayout) itemView.findViewById(R.id.image_preview_container);
        mImageOneImageView = (MediaPreviewImageView) itemView.findViewById(R.id.image_view_image_one);
        mImageTwoImageView = (MediaPreviewImageView) itemView.findViewById(R.id.image_view_image_two);
        mImageThreeImageView =
                (MediaPreviewImageView) itemView.findViewById(R.id.image_view_image_three);
        mImageFourContainer = itemView.findViewById(R.id.image_four_container);
        mImageFourImageView = (MediaPreviewImageView) itemView.findViewById(R.id.image_view_image_four);
        mMoreImagesCountTextView = (TextView) itemView.findViewById(R.id.text_view_more_images_count);
        mVerticalSpacer = itemView.findViewById(R.id.vertical_spacer);
        mHorizontalSpacer = itemView.findViewById(R.id.horizontal_spacer);

        mCallback = callback;
    }

    /**
     * Call on every bind, because it resets the sizes and visibilities left by the previous
     * message. The listeners capture this message and this list, so a tap is reported against the
     * attachments seen at bind time.
     */
    void setImagePreview(final Message message) {
        AttachmentsSet attachmentsSet = message.getAttachmentsSet();
        if (attachmentsSet == null) {
            mImagePreviewContainer.setVisibility(View.GONE);
            return;
        }

        final List<File> mediaAttachments = attachmentsSet.getMediaAttachments();
        int imageCount = mediaAttachments.size();
        if (imageCount == 0) {
            mImagePreviewContainer.setVisibility(View.GONE);
            return;
        }

        mImagePreviewContainer.setVisibility(View.VISIBLE);

        // Example: 5 attachments take the three-plus layout, showing items 0 to 2 and a label for
        // 2 more. 2 attachments take the halves layout, and exactly 1 fills the row.
        if (imageCount >= 3) {
            showThreePlusImages(mediaAttachments);
        } else if (imageCount == 2) {
            showTwoImages(mediaAttachments);
        } else {
            showOneImage(mediaAttachments);
        }

        // Listeners are set on all tiles, including ones the chosen layout hid; a GONE view
        // receives no taps, so only the visible tiles respond.
        mImageOneImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMediaItemClick(message, 0, mediaAttachments);
            }
        });

        mImageTwoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMediaItemClick(message, 1, mediaAttachments);
            }
        });

        // In the three-plus layout tile two is hidden and tile three shows attachment 1, so this
        // index is 1, not 2.
        mImageThreeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMediaItemClick(message, 1, mediaAttachments);
            }
        });

        // The listener sits on the container, so a tap on the "+N" overlay also opens attachment
        // 2.
        mImageFourContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMediaItemClick(message, 2, mediaAttachments);
            }
        });
    }

    /**
     * Puts attachment 0 at 65% width and attachments 1 and 2 in two 35% by 50% tiles. With n > 3
     * attachments, the other n - 3 appear only as the count in the label.
     */
    private void showThreePlusImages(List<File> mediaAttachments) {
        // Image One
        PercentRelativeLayout.LayoutParams imageOneParams =
                (PercentRelativeLayout.LayoutParams) mImageOneImageView.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo imageOnePercentLayout =
                imageOneParams.getPercentLayoutInfo();
        // Changes the existing PercentLayoutInfo in place; only widthPercent is set for tile one,
        // and its height percent is left as it was.
        imageOnePercentLayout.widthPercent = PERCENT_65;
        loadImage(mImageOneImageView, mediaAttachments.get(0));

        // Image Two
        mImageTwoImageView.setVisibility(View.GONE);

        // Image Three
        mImageThreeImageView.setVisibility(View.VISIBLE);
        PercentRelativeLayout.LayoutParams imageThreeParams =
                (PercentRelativeLayout.LayoutParams) mImageThreeImageView.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo imageThreePercentLayout =
                imageThreeParams.getPercentLayoutInfo();
        imageThreePercentLayout.widthPercent = PERCENT_35;
        imageThreePercentLayout.heightPercent = PERCENT_50;
        loadImage(mImageThreeImageView, mediaAttachments.get(1));

        // Image Four
        mImageFourContainer.setVisibility(View.VISIBLE);
        mImageFourImageView.setVisibility(View.VISIBLE);

        PercentRelativeLayout.LayoutParams imageFourContainerParams =
                (PercentRelativeLayout.LayoutParams) mImageFourContainer.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo imageFourContainerPercentLayout =
                imageFourContainerParams.getPercentLayoutInfo();
        imageFourContainerPercentLayout.widthPercent = PERCENT_35;
        imageFourContainerPercentLayout.heightPercent = PERCENT_50;
        loadImage(mImageFourImageView, mediaAttachments.get(2));

        // More Images Count Text View
        if (mediaAttachments.size() > 3) {
            mMoreImagesCountTextView.setVisibility(View.VISIBLE);

            String moreImagesCountText =
                    mMoreImagesCountTextView.getContext().getString(
                            R.string.plus_x, (mediaAttachments.size() - 3));
            mMoreImagesCountTextView.setText(moreImagesCountText);
        } else {
            mMoreImagesCountTextView.setVisibility(View.GONE);
        }

        mVerticalSpacer.setVisibility(View.VISIBLE);
        mHorizontalSpacer.setVisibility(View.VISIBLE);
    }

    /**
     * Puts attachments 0 and 1 in two 50% tiles split by the vertical spacer. It hides the third
     * tile, the fourth tile and the label that a previous three-plus bind may have shown.
     */
    private void showTwoImages(List<File> mediaAttachments) {
        // Image One
        PercentRelativeLayout.LayoutParams imageOneParams =
                (PercentRelativeLayout.LayoutParams) mImageOneImageView.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo imageOnePercentLayout =
                imageOneParams.getPercentLayoutInfo();
        imageOnePercentLayout.widthPercent = PERCENT_50;
        loadImage(mImageOneImageView, mediaAttachments.get(0));

        // Image Two
        mImageTwoImageView.setVisibility(View.VISIBLE);

        PercentRelativeLayout.LayoutParams imageTwoParams =
                (PercentRelativeLayout.LayoutParams) mImageTwoImageView.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo imageTwoPercentLayout =
                imageTwoParams.getPercentLayoutInfo();
        imageTwoPercentLayout.widthPercent = PERCENT_50;
        loadImage(mImageTwoImageView, mediaAttachments.get(1));

        // Image Three
        mImageThreeImageView.setVisibility(View.GONE);

        // Image Four
        mImageFourContainer.setVisibility(View.GONE);
        mImageFourImageView.setVisibility(View.GONE);

        // More Image Count Text View
        mMoreImagesCountTextView.setVisibility(View.GONE);

        mVerticalSpacer.setVisibility(View.VISIBLE);
        mHorizontalSpacer.setVisibility(View.GONE);
    }

    /**
     * Widens tile one to the full row and hides every other tile, the label and both spacers.
     */
    private void showOneImage(List<File> mediaAttachments) {
        // Image One
        PercentRelativeLayout.LayoutParams imageOneParams =
                (PercentRelativeLayout.LayoutParams) mImageOneImageView.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo imageOnePercentLayout =
                imageOneParams.getPercentLayoutInfo();
        imageOnePercentLayout.widthPercent = PERCENT_100;
        loadImage(mImageOneImageView, mediaAttachments.get(0));

        // Image Two
        mImageTwoImageView.setVisibility(View.GONE);

        // Image Three
        mImageThreeImageView.setVisibility(View.GONE);

        // Image Four
        mImageFourContainer.setVisibility(View.GONE);
        mImageFourImageView.setVisibility(View.GONE);

        // More Image Count Text View
        mMoreImagesCountTextView.setVisibility(View.GONE);

        mVerticalSpacer.setVisibility(View.GONE);
        mHorizontalSpacer.setVisibility(View.GONE);
    }

    /**
     * The media type comes from the title's file extension, not from the URL; types other than image
     * and video load nothing, so the view keeps whatever it last showed.
     */
    private void loadImage(MediaPreviewImageView imageView, File mediaAttachment) {
        String attachmentName = mediaAttachment.getTitle();
        // Uses the same title-based classification as onMediaItemClick, so a tile's preview and
        // its tap handling agree on the type.
        int mediaType = FileUtil.getMediaTypeFromFileExtension(attachmentName);
        final String mediaUrl = mediaAttachment.getDownloadUrl();

        switch (mediaType) {
            case MediaType.IMAGE:
                imageView.setImagePreview(mediaUrl);
                break;

            case MediaType.VIDEO:
                // For video, we generate and present the video thumbnail as the
                // attachment preview.
                VideoUtil.setOrCreateVideoThumbnail(imageView, mediaUrl);
                break;
        }
    }

    /**
     * imagePosition indexes mediaAttachments using the tile-to-index mapping set up in
     * setImagePreview. A tap on an attachment that is neither an image nor a video does nothing.
     */
    private void onMediaItemClick(Message message, int imagePosition, List<File> mediaAttachments) {
        String attachmentName = mediaAttachments.get(imagePosition).getTitle();
        int mediaType = FileUtil.getMediaTypeFromFileExtension(attachmentName);

        switch (mediaType) {
            case MediaType.IMAGE:
                mCallback.onMediaPreviewItemClick(message, imagePosition);
                break;

            case MediaType.VIDEO:
                // Only a sole attachment takes this branch; imagePosition is then 0, so get(0) is
                // the tapped item.
                if (mediaAttachments.size() == 1) {
                    // If only a video is attached, simply launch video player to play it.
                    launchVideoPlayerActivity(mediaAttachments.get(0));
                } else {
                    // If there are both video and images attached, we launch the image/video slider.
                    mCallback.onMediaPreviewItemClick(message, imagePosition);
                }
                break;
        }
    }

    /**
     * Builds the intent from the container's context and opens the player with SAVE as its preview
     * ability.
     */
    private void launchVideoPlayerActivity(File videoAttachment) {
        Context context = mImagePreviewContainer.getContext();
        ActivityUtil.startActivity(context,
                VideoPlayerActivity.createIntent(context, videoAttachment, PreviewAbility.SAVE));
    }

}
