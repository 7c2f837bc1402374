/*
 * Shows one media attachment as a preview thumbnail, with an optional upload spinner and an action
 * icon. The constructor fixes the holder's mode: adding mode shows a blue check icon, otherwise a
 * gray remove icon, and rebinding cannot change it. setItem has one overload for local files and
 * one for remote files. Each picks an image or video preview from the file name's extension, sets
 * click handlers that report selection and removal to the listener, and then decides whether the
 * action icon shows. The icon is hidden whenever the loading container is not GONE, so the spinner
 * state must be set before the icon's visibility.
 */
package com.edmodo.androidlibrary.stream.detail.views;

import android.content.Context;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.edmodo.androidlibrary.MediaType;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.datastructure.LocalFile;
import com.edmodo.androidlibrary.util.FileUtil;
import com.edmodo.library.core.LogUtil;
import com.edmodo.androidlibrary.util.VideoUtil;
import com.edmodo.androidlibrary.widget.MediaPreviewImageView;
import com.edmodo.androidlibrary.widget.TintableImageView;

public class MediaItemViewHolder extends RecyclerView.ViewHolder {

    private static final Class CLASS = MediaItemViewHolder.class;

    @LayoutRes public static final int LAYOUT_ID_RECT_SMALL = R.layout.media_item_rect_small;

    @LayoutRes public static final int LAYOUT_ID_RECT_LARGE = R.layout.media_item_rect_large;

    @LayoutRes public static final int LAYOUT_ID_SQUARE = R.layout.media_item_square;

    @DrawableRes private static final int DRAWABLE_ADDED = R.drawable.ic_check_circle_white_24dp;
    @DrawableRes private static final int DRAWABLE_REMOVE = R.drawable.ic_remove_white_24dp;

    private static final int TINT_BLUE = R.color.blue_text_selector;
    private static final int TINT_GRAY = R.color.tint_gray_selector;

    private final View mRootView;
    private final MediaPreviewImageView mImageView;
    private final TintableImageView mActionImageView;
    private final View mLoadingContainer;

    /**
     * Holds the last local file bound. The remove click handler and getLocalFile read it, and
     * binding a remote File does not clear it.
     */
    private LocalFile mLocalFile;
    private final boolean mIsAdding;

    // When isAdding is set, the action icon shows the "added" check mark in blue; otherwise it
    // shows the "remove" icon in gray.
    public MediaItemViewHolder(View itemView, boolean isAdding,
            MediaItemViewHolderListener listener) {
        super(itemView);

        mRootView = itemView.findViewById(R.id.root_view);
        mImageView = (MediaPreviewImageView) itemView.findViewById(R.id.image_view_media_gallery_item);
        mActionImageView = (TintableImageView) itemView.findViewById(R.id.image_view_action);
        mLoadingContainer = itemView.findViewById(R.id.loading_container);

        Context context = mActionImageView.getContext();
        if (isAdding) {
            mActionImageView.setImageResource(DRAWABLE_ADDED);
            mActionImageView.setColorFilter(ContextCompat.getColorStateList(context, TINT_BLUE));
        } else {
            mActionImageView.setImageResource(DRAWABLE_REMOVE);
            mActionImageView.setColorFilter(ContextCompat.getColorStateList(context, TINT_GRAY));
        }
        mIsAdding = isAdding;

        mListener = listener;
    }

    /**
     * visibility only matters in adding mode, where false hides the check icon. In remove mode the
     * icon follows the spinner, and clicking it reports that this file was removed.
     */
    public void setItem(final LocalFile localFile, boolean visibility,
            boolean isUploading) {
        mLocalFile = localFile;
        // getAdapterPosition is read at click time, so the reported position reflects any moves
        // since binding.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onMediaItemSelected(getAdapterPosition(), mLocalFile);
            }
        });

        // Set image preview
        int mediaType = FileUtil.getMediaTypeFromFileExtension(
                localFile.getOriginalFilename());

        // If the extension maps to neither image nor video, the type is only logged and no preview
        // call is made.
        switch (mediaType) {
            case MediaType.IMAGE:
                mImageView.setImagePreview(localFile.getUri());
                break;

            case MediaType.VIDEO:
                VideoUtil.setOrCreateVideoThumbnail(mImageView, localFile.getUri());
                break;

            default:
                LogUtil.e(CLASS, "Invalid media type: " + mediaType);
        }

        // Disable or enable the progress bar depending on if the file is uploading
        setLoadingProgressBarVisibility(isUploading);

        // This runs after the spinner is set because setActionImageViewVisibility reads the
        // loading container. An uploading file therefore shows the spinner and no icon.
        if (mIsAdding) {
            if (visibility) {
                setActionImageViewVisibility();
            } else {
                mActionImageView.setVisibility(View.GONE);
            }
        } else {
            setActionImageViewVisibility();

            mActionImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads mLocalFile at click time, so after a rebind it reports the newer file.
                    mListener.onMediaItemRemoved(mLocalFile);
                }
            });
        }
    }

    /**
     * Remote files never show the spinner. visibility true shows the remove icon and false hides
     * it. The click handlers capture this file, and a rebind replaces them.
     */
    public void setItem(final File file, boolean visibility) {
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onMediaItemSelected(getAdapterPosition(), file);
            }
        });

        // Set image preview
        String url = file.getDownloadUrl();
        int mediaType = FileUtil.getMediaTypeFromFileExtension(file.getTitle());

        switch (mediaType) {
            case MediaType.IMAGE:
                mImageView.setImagePreview(url);
                break;

            case MediaType.VIDEO:
                VideoUtil.setOrCreateVideoThumbnail(mImageView, url);
                break;

            default:
                LogUtil.e(CLASS, "Invalid media type: " + mediaType);
        }

        // Disable the progress bar
        mLoadingContainer.setVisibility(View.GONE);

        // Enable the action image view if necessary
        if (visibility) {
            // The loading container was just set to GONE, so this makes the icon visible.
            setActionImageViewVisibility();

            mActionImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onMediaItemRemoved(file);
                }
            });
        } else {
            mActionImageView.setVisibility(View.GONE);
        }
    }

    public void setLoadingProgressBarVisibility(boolean visibility) {
        if (visibility) {
            mLoadingContainer.setVisibility(View.VISIBLE);
        } else {
            mLoadingContainer.setVisibility(View.GONE);
        }
    }

    public LocalFile getLocalFile() {
        return mLocalFile;
    }

    /**
     * The icon shows only while the loading container is GONE. If the container is VISIBLE or
     * INVISIBLE, the icon is hidden.
     */
    private void setActionImageViewVisibility() {
        if (mLoadingContainer.getVisibility() == View.GONE) {
            mActionImageView.setVisibility(View.VISIBLE);
        } else {
            mActionImageView.setVisibility(View.GONE);
        }
    }

    //region ==================== Listener ====================

    // Callbacks for selecting and removing media items.
    public interface MediaItemViewHolderListener {
        void onMediaItemSelected(int position, LocalFile localFile);
        void onMediaItemSelected(int position, File file);
        void onMediaItemRemoved(LocalFile localFile);
        void onMediaItemRemoved(File file);
        /**
         * MediaAttachmentsAdapter asks this on each bind of a local file to decide whether the
         * spinner shows.
         */
        boolean isMediaItemUploading(LocalFile localFile);
    }

    /**
     * Set once in the constructor and shared by every click handler the setItem overloads install.
     */
    private final MediaItemViewHolderListener mListener;

    //endregion
}
