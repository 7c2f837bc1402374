package com.edmodo.androidlibrary.stream;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edmodo.androidlibrary.MediaType;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.Embed;
import com.edmodo.androidlibrary.datastructure.Link;
import com.edmodo.androidlibrary.datastructure.LocalFile;
import com.edmodo.androidlibrary.datastructure.library.EdmodoLibraryItem;
import com.edmodo.androidlibrary.util.FileUtil;
import com.edmodo.androidlibrary.util.ImageUtil;
import com.edmodo.androidlibrary.widget.TintableImageView;

/**
 * Base view holder for attachments. Sets generic fields such as name, description, and attachment type
 * icon.
 */
public class AttachmentViewHolder extends RecyclerView.ViewHolder
        implements AttachmentClickListener.AttachmentLoadingCallback {
    
    public static final int ITEM_LAYOUT_ID = R.layout.lib_non_media_attachment_item;
    public static final int ITEM_LAYOUT_ID_SMALL = R.layout.lib_non_media_attachment_small_item;

    protected ImageView mIconImageView;
    protected TextView mDescriptionTextView;

    private View mRootView;
    private View mAttachmentContainer;
    private TextView mNameTextView;
    private TintableImageView mRemoveAttachmentImageView;
    private RelativeLayout mLoadingContainer;

    private final AttachmentViewHolderListener mCallback;
    private final int mPreviewAbility;

    private Attachable mAttachment;

    /**
     * The activity argument is accepted but not stored or used here. A null callback hides the
     * remove button and turns SSO failure into a no-op.
     */
    public AttachmentViewHolder(View rootView, AttachmentViewHolderListener callback, int previewAbility, Activity activity) {
        super(rootView);
        mRootView = rootView;
        mAttachmentContainer = rootView.findViewById(R.id.attachment_container);
        mIconImageView = (ImageView) rootView.findViewById(R.id.imageview_attachment_type);
        mNameTextView = (TextView) rootView.findViewById(R.id.textview_attachment_name);
        mDescriptionTextView = (TextView) rootView.findViewById(R.id.textview_attachment_description);
        mRemoveAttachmentImageView = (TintableImageView) rootView.findViewById(R.id.imageview_remove_attachment);
        mLoadingContainer = (RelativeLayout) rootView.findViewById(R.id.loading_container);

        mCallback = callback;
        mPreviewAbility = previewAbility;
    }

    /**
     * No listener, so the attachment cannot be removed and SSO failures are ignored.
     */
    public static AttachmentViewHolder newInstance(View rootView, int previewAbility) {
        return new AttachmentViewHolder(rootView, null, previewAbility, null);
    }

    public static AttachmentViewHolder newInstanceWithAttachmentViewHolderListener(View rootView,
                                                                                   AttachmentViewHolderListener callback,
                                                                                   int previewAbility) {
        return new AttachmentViewHolder(rootView, callback, previewAbility, null);
    }

    /**
     * Sets fields on this view.
     *
     * @param attachment Attachment content to display.
     */
    public void setAttachment(final Attachable attachment) {
        // A null attachment hides the whole row but leaves the previous mAttachment and listeners
        // in place, so getAttachment may still return the old value.
        if (attachment == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }
        mAttachment = attachment;
        mRootView.setVisibility(View.VISIBLE);

        // Captures this attachment, not mAttachment, so a rebound holder replaces the listener
        // rather than sharing state. Nothing happens on click when no AttachmentClickListener
        // provider exists.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttachmentClickListener instance = AttachmentClickListener.getInstance();
                if (instance != null) {
                    instance.onAttachmentClick(mRootView.getContext(), attachment, mPreviewAbility, AttachmentViewHolder.this);
                }
            }
        });

        if (mCallback != null) {
            mRemoveAttachmentImageView.setVisibility(View.VISIBLE);
            mRemoveAttachmentImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.onRemoveAttachment(mRootView, attachment);
                }
            });
        } else {
            mRemoveAttachmentImageView.setVisibility(View.GONE);
        }

        setIcon(attachment);
        setName(attachment);
        setDescription(attachment);

        // Rebinding clears any loading state left over from the previous attachment shown in this
        // recycled holder.
        mLoadingContainer.setVisibility(View.GONE);
        mRootView.setEnabled(true);
    }

    /**
     * Changes visibility of loading progress bar.
     *
     * @param isLoading True to show the loading progress view.
     */
    public void setLoadingContainerVisibility(boolean isLoading) {
        // Loading disables the root view so it cannot be clicked twice; it is also forced visible
        // even if a null attachment had hidden it.
        if (isLoading) {
            mRootView.setVisibility(View.VISIBLE);
            mRootView.setEnabled(false);
            mLoadingContainer.setVisibility(View.VISIBLE);
        } else {
            mRootView.setEnabled(true);
            mLoadingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * @return Not null. Root view of this view holder.
     */
    public View getRootView() {
        return mRootView;
    }

    /**
     * @return Attachment displayed in this view holder. May be null.
     */
    public Attachable getAttachment() {
        return mAttachment;
    }

    /**
     * INVISIBLE, not GONE, keeps the container's space so the row height does not jump while the
     * spinner shows.
     */
    @Override
    public void startLoading() {
        mAttachmentContainer.setVisibility(View.INVISIBLE);
        mLoadingContainer.setVisibility(View.VISIBLE);
        mRootView.setClickable(false);
    }

    @Override
    public void stopLoading() {
        mAttachmentContainer.setVisibility(View.VISIBLE);
        mLoadingContainer.setVisibility(View.GONE);
        mRootView.setClickable(true);
    }

    @Override
    public void onSSOLaunchFail() {
        // Uses the last bound attachment, which may differ from the one clicked if the holder was
        // rebound meanwhile.
        if (mCallback != null) {
            mCallback.onLaunchSSOActivity(mAttachment);
        }
    }

    /**
     * Sets icon, using attachment content. Subclasses can override this for specialized icon setting.
     *
     * @param attachment Not null. Attachment content to inspect for icon to set.
     */
    protected void setIcon(Attachable attachment) {
        // Resolved up front as the fallback for attachments that are not loaded as images below.
        Drawable iconDrawable = ContextCompat.getDrawable(mRootView.getContext(),
                FileUtil.getAttachmentDrawable(attachment, false));

        if (attachment instanceof LocalFile) {
            LocalFile file = (LocalFile) attachment;
            // Prefers the S3 filename and falls back to the original name when the S3 one is null
            // or empty.
            String fileName = !TextUtils.isEmpty(file.getS3Filename()) ? file.getS3Filename() : file.getOriginalFilename();

            // If gallery image, use ImageUtil to load image.
            if (FileUtil.getMediaTypeFromFileExtension(fileName) == MediaType.IMAGE) {
                // The type drawable doubles as the placeholder while the image loads.
                ImageUtil.loadImage(mIconImageView.getContext(),
                        file.getUri(),
                        FileUtil.getAttachmentDrawable(attachment, false),
                        ImageView.ScaleType.FIT_CENTER,
                        mIconImageView);
                return;
            }
        } else if (attachment instanceof Embed) {
            Embed embed = (Embed) attachment;
            ImageUtil.loadImage(mIconImageView.getContext(),
                    embed.getThumbUrl(),
                    R.drawable.ic_link_active,
                    ImageView.ScaleType.FIT_CENTER,
                    mIconImageView);
            return;
        }
        // Reached for non-image local files and every type other than LocalFile and Embed.
        mIconImageView.setImageDrawable(iconDrawable);
    }

    /**
     * Sets name, using attachment content.
     *
     * @param attachment Not null. Attachment content to inspect for name to set.
     */
    private void setName(Attachable attachment) {
        String name = attachment.getTitle();
        // Hidden when the title is null or empty so no blank line takes space.
        mNameTextView.setVisibility(!TextUtils.isEmpty(name) ? View.VISIBLE : View.GONE);
        mNameTextView.setText(name);
    }

    /**
     * Sets description, using attachment content. Subclasses can override this for specialized
     * description setting.
     *
     * @param attachment Not null. Attachment content to inspect for description to set.
     */
    protected void setDescription(Attachable attachment) {
        String description = null;

        if (attachment instanceof Link) {
            description = ((Link) attachment).getUrl();
        } else if (attachment instanceof Embed) {
            description = ((Embed) attachment).getLinkUrl();
        } else if (attachment instanceof EdmodoLibraryItem) {
            // Nested library items are unwrapped first; if the innermost content is neither Link
            // nor Embed the description stays null and is hidden.
            Attachable contentAttachment = getEdmodoLibraryItemContent((EdmodoLibraryItem) attachment);
            if (contentAttachment instanceof Link) {
                description = ((Link) contentAttachment).getUrl();
            } else if (contentAttachment instanceof Embed) {
                description = ((Embed) contentAttachment).getLinkUrl();
            }
        }
        mDescriptionTextView.setVisibility(!TextUtils.isEmpty(description) ? View.VISIBLE : View.GONE);
        mDescriptionTextView.setText(description);
    }

    /**
     * EDM library items may be nested within each other. This method recursively gets
     * the non-edm library item that the library item wraps.
     *
     * @param edmodoLibraryItem Attachment being inspected.
     * @return The non-edm library item contained.
     */
    private Attachable getEdmodoLibraryItemContent(EdmodoLibraryItem edmodoLibraryItem) {
        // Recursion ends at the first content that is not a library item; a cycle of items would
        // overflow the stack.
        Attachable contentAttachable = edmodoLibraryItem.getContent();
        if (contentAttachable instanceof EdmodoLibraryItem) {
            return getEdmodoLibraryItemContent((EdmodoLibraryItem) contentAttachable);
        } else {
            return contentAttachable;
        }
    }

    public interface AttachmentViewHolderListener {
        /**
         * Called when the remove button on an attachment item is pressed. Callback's responsibility
         * to remove the attachment from the view.
         *
         * @param view       View that this listener is associated with.
         * @param attachment Attachment to remove.
         */
        void onRemoveAttachment(View view, Attachable attachment);

        /**
         * Called when the Single Sign-On Activity should be launched.
         *
         * @param attachment The attachment to be SSO-ed
         */
        void onLaunchSSOActivity(Attachable attachment);
    }
}
