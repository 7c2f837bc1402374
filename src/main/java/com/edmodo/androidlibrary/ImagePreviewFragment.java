/*
 * Shows one attachment as a full-screen preview. newInstance stores the Attachable in the
 * arguments, and onCreate reads it back from there, or from saved state after recreation.
 * onCreateView then builds a MediaPreviewImageView and picks a loader by the attachment's runtime
 * type. Images go through Glide as bitmaps into loadImageIntoImageView, which attaches a
 * PhotoViewAttacher for zooming and updates it when the bitmap arrives. Videos get a thumbnail and
 * a click listener that opens VideoPlayerActivity. The preview view and the attacher are shared
 * fields, so the view must exist before any loader runs.
 */
package com.edmodo.androidlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.datastructure.LocalFile;
import com.edmodo.androidlibrary.datastructure.library.EdmodoLibraryItem;
import com.edmodo.androidlibrary.datastructure.library.GoogleDriveLibraryItem;
import com.edmodo.androidlibrary.datastructure.library.OneDriveLibraryItem;
import com.edmodo.app.util.ActivityUtil;
import com.edmodo.androidlibrary.util.FileUtil;
import com.edmodo.androidlibrary.util.ToastUtil;
import com.edmodo.androidlibrary.util.VideoUtil;
import com.edmodo.androidlibrary.widget.MediaPreviewImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePreviewFragment extends Fragment {
    /**
     * Used as placeholder while loading, as the error image when a load fails, and as Glide's
     * fallback when the model is null, for example a LocalFile whose Uri is null.
     */
    private static final int DRAWABLE_DEFAULT_IMAGE = R.drawable.default_image_preview;

    private MediaPreviewImageView mMediaPreviewImageView;
    private PhotoViewAttacher mAttacher;
    /**
     * Set in onCreate and written back in onSaveInstanceState under the same "attachment" key, so
     * a recreated fragment keeps the same item.
     */
    private Attachable mAttachment;

    /**
     * The attachment travels in the arguments bundle rather than a constructor, so the framework
     * can rebuild the fragment with it.
     */
    public static ImagePreviewFragment newInstance(Attachable attachment) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("attachment", attachment);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // A fresh start must carry the attachment in its arguments, or an IllegalStateException is
        // thrown. After recreation the copy saved by onSaveInstanceState is used instead.
        if (savedInstanceState == null) {
            if (!bundle.containsKey("attachment")) {
                throw new IllegalStateException("Need attachable in arguments.");
            }
            mAttachment = bundle.getParcelable("attachment");
        } else {
            mAttachment = savedInstanceState.getParcelable("attachment");
        }

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMediaPreviewImageView = new MediaPreviewImageView(getContext());
        mMediaPreviewImageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        mMediaPreviewImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Dispatch is by runtime type and the first matching check wins. EdmodoLibraryItem content
        // is cast to File and loaded like one. OneDrive items load their share link as a plain
        // URL, Google Drive items need an authorized request, and local files load from their Uri.
        // Any other Attachable throws.
        if (mAttachment instanceof File) {
            loadFile((File) mAttachment);
        } else if (mAttachment instanceof EdmodoLibraryItem) {
            loadFile((File) ((EdmodoLibraryItem) mAttachment).getContent());
        } else if (mAttachment instanceof OneDriveLibraryItem) {
            loadImage(((OneDriveLibraryItem) mAttachment).getShareLinkUrl(), null);
        } else if (mAttachment instanceof GoogleDriveLibraryItem) {
            loadImageWithHeaders((GoogleDriveLibraryItem) mAttachment);
        } else if (mAttachment instanceof LocalFile) {
            loadImage(null, ((LocalFile) mAttachment).getUri());
        } else {
            throw new IllegalArgumentException("Invalid attachable type.");
        }

        return mMediaPreviewImageView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("attachment", mAttachment);
        super.onSaveInstanceState(outState);
    }

    /**
     * Acts only when this page shows a File whose download URL equals fileUrl, so calling it on
     * every page affects only the matching one.
     */
    public void setVideoThumbnail(String fileUrl) {
        if (mAttachment instanceof File
                && ((File) mAttachment).getDownloadUrl().equals(fileUrl)) {
            VideoUtil.setOrCreateVideoThumbnail(mMediaPreviewImageView, fileUrl);
        }
    }

    private void initAttacher() {
        mAttacher = new PhotoViewAttacher(mMediaPreviewImageView.getImageView());
    }

    /**
     * Chooses the loader from the extension of the file's title, not from the URL. Example: if
     * FileUtil maps the title to MediaType.VIDEO, the download URL goes to loadVideo. Any type
     * other than IMAGE or VIDEO loads nothing into the view.
     */
    private void loadFile(File file) {
        String url = file.getDownloadUrl();
        int type = FileUtil.getMediaTypeFromFileExtension(file.getTitle());
        switch (type) {
            case MediaType.IMAGE:
                initAttacher();
                loadImage(url, null);
                break;
            case MediaType.VIDEO:
                loadVideo(url);
                break;
        }
    }

    /**
     * Loads from url when it is non-empty, otherwise from uri. Example: OneDrive passes
     * (shareLink, null) and takes the URL branch, while LocalFile passes (null, uri) and takes the
     * Uri branch. An empty share link falls through to the null Uri and so shows the fallback
     * drawable.
     */
    private void loadImage(String url, Uri uri) {
        Context context = getContext();
        // Skips loading when the fragment has no context or is not attached, because Glide.with
        // needs a context and the callbacks write into mMediaPreviewImageView.
        if (context != null && isAdded()) {
            RequestBuilder<Bitmap> requestBuilder;
            if (!TextUtils.isEmpty(url)) {
                requestBuilder = Glide.with(context)
                        .asBitmap()
                        .load(url);
            } else {
                requestBuilder = Glide.with(context)
                        .asBitmap()
                        .load(uri);
            }
            loadImageIntoImageView(requestBuilder);
        }
    }

    private void loadImageWithHeaders(GoogleDriveLibraryItem item) {
        if (getContext() != null && isAdded()) {
            // Wraps the item's self link in a GlideUrl whose Authorization header carries the
            // item's access token as a Bearer token, so the Google Drive request is sent with
            // credentials.
            GlideUrl url = new GlideUrl(
                    item.getSelfLink(),
                    new LazyHeaders.Builder().addHeader("Authorization", "Bearer " + item.getAccessToken()).build());
            loadImageIntoImageView(Glide.with(getContext())
                    .asBitmap()
                    .load(url));
        }
    }

    /**
     * Common path for every image. It creates an attacher on the current inner ImageView, hides
     * the play button that video previews use, and clears any tap listener. Then it starts the
     * request with the default drawable as placeholder, error and fallback.
     */
    private void loadImageIntoImageView(RequestBuilder<Bitmap> requestBuilder) {
        initAttacher();
        mMediaPreviewImageView.setPlayButtonVisibility(View.GONE);
        mAttacher.setOnPhotoTapListener(null);

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(DRAWABLE_DEFAULT_IMAGE)
                .error(DRAWABLE_DEFAULT_IMAGE)
                .fallback(DRAWABLE_DEFAULT_IMAGE);

        // The custom target sets the bitmap on the inner ImageView itself and then calls
        // mAttacher.update(), so the attacher recomputes its display for the new image.
        requestBuilder
                .apply(requestOptions)
                .transition(new BitmapTransitionOptions().crossFade())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        mMediaPreviewImageView.getImageView().setImageBitmap(resource);
                        mAttacher.update();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // After the base target's handling, a long toast with the general error
                        // message reports the failure.
                        super.onLoadFailed(errorDrawable);
                        ToastUtil.showLong(R.string.error_general);
                    }
                });
    }

    /**
     * Videos are not decoded here. The view shows a thumbnail from VideoUtil, and a tap opens
     * VideoPlayerActivity with the whole attachment rather than just the URL.
     */
    private void loadVideo(final String url) {
        mMediaPreviewImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtil.startActivity(
                        getContext(),
                        VideoPlayerActivity.createIntent(
                                getContext(),
                                mAttachment,
                                2));
            }
        });
        VideoUtil.setOrCreateVideoThumbnail(mMediaPreviewImageView, url);
    }
}
