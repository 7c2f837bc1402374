/*
 * Inflates its layout and wires the buttons and the text field to one CommentComposeViewListener.
 * It keeps two parallel lists, the attachments and their holders, in step with the children of the
 * attachment container, so one index finds the model, its holder and its view. The host adds
 * attachments through addAttachment or setAttachments. Removals by the user arrive through the
 * holder callbacks this view implements and are passed on to the listener. The host pushes upload
 * progress in, and indexOf routes it to the right holder.
 */
package com.edmodo.app.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.edmodo.androidlibrary.R;
import com.edmodo.app.constant.MediaType;
import com.edmodo.app.model.datastructure.Attachable;
import com.edmodo.app.model.datastructure.File;
import com.edmodo.app.model.datastructure.LocalFile;
import com.edmodo.app.model.datastructure.assignments.Worksheet;
import com.edmodo.app.page.attachment.AttachmentViewHolder;
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder;
import com.edmodo.app.util.FileUtil;
import com.edmodo.app.util.ToastUtil;
import com.edmodo.app.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment composer of the stream and assignment pages: a text field with attach, picture, sketch
 * and GIF buttons, a post button, and a row of the attachments picked so far (up to a limit), each
 * removable and showing its upload progress.
 */
public class CommentComposeView extends LinearLayout implements
        MediaItemViewHolder.MediaItemViewHolderListener,
        AttachmentViewHolder.AttachmentViewHolderListener {

    /**
     * Null until setListener is called; every click and callback checks for it, so with none set
     * the buttons do nothing and nothing shows as uploading.
     */
    private CommentComposeViewListener mListener;

    private final List<Attachable> mAttachments = new ArrayList<>();
    /** The holder shown for each entry of mAttachments, at the same index. */
    private final List<Object> mHolders = new ArrayList<>();
    /**
     * MAX_VALUE means no limit until setAttachmentLimitation is called.
     */
    private int mAttachmentLimitation = Integer.MAX_VALUE;
    private boolean mAttachmentsAllowed = true;
    private boolean mGifEnabled = false;
    /**
     * isGifEnabled reports false until setGifEnabled is called, whatever the layout shows. The
     * entrance flag starts true, so the GIF button can be used once shown, unless
     * setGifEntranceEnabled turns it off.
     */
    private boolean mGifEntranceEnabled = true;

    /**
     * Wraps the attachment container and is hidden by toggleAttachmentContainer whenever the list
     * is empty.
     */
    private final View mAttachmentScrollView;
    /**
     * Its children sit at the same indices as mAttachments and mHolders. removeAttachment relies
     * on this when it removes a view by index.
     */
    private final LinearLayout mAttachmentContainer;
    private final View mAttachImageView;
    private final View mPictureImageView;
    private final View mSketchImageView;
    private final View mGifImageView;
    private final EditText mCommentEditText;
    private final View mLoadingProgressBar;
    private final View mPostTextView;

    public CommentComposeView(Context context) {
        this(context, null);
    }

    public CommentComposeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentComposeView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        // Attaches the layout to this view. This must come before the findViewById calls below,
        // which all look into it.
        inflate(context, R.layout.comment_compose_view, this);

        mAttachmentScrollView = findViewById(R.id.attachmentScrollView);
        mAttachmentContainer = findViewById(R.id.attachmentListContainer);
        mAttachImageView = findViewById(R.id.imageViewAttach);
        mPictureImageView = findViewById(R.id.imageViewPicture);
        mSketchImageView = findViewById(R.id.imageViewSketch);
        mGifImageView = findViewById(R.id.imageViewGif);
        mCommentEditText = findViewById(R.id.editTextComment);
        mLoadingProgressBar = findViewById(R.id.progressBarLoading);
        mPostTextView = findViewById(R.id.textViewPost);

        // The three attach buttons lead to pickers that add one more attachment, so they stop at
        // the limit with a toast.
        mAttachImageView.setOnClickListener(v -> {
            if (mListener != null && checkAttachmentLimitation()) {
                mListener.onAttachmentButtonClick();
            }
        });
        mPictureImageView.setOnClickListener(v -> {
            if (mListener != null && checkAttachmentLimitation()) {
                mListener.onPictureButtonClick();
            }
        });
        mSketchImageView.setOnClickListener(v -> {
            if (mListener != null && checkAttachmentLimitation()) {
                mListener.onSketchPadButtonClick();
            }
        });
        // The GIF button skips the limit check that the other three buttons make.
        mGifImageView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAttachmentGifButtonClick();
            }
        });
        mPostTextView.setOnClickListener(v -> {
            if (mListener != null) {
                // The text is passed as typed, untrimmed and possibly empty. Deciding whether it
                // can be posted is left to the listener.
                mListener.onPostInputButtonClick(mCommentEditText.getText().toString());
            }
        });
        mCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Forwarded on every change, including those made by setCommentText and reset.
                if (mListener != null) {
                    mListener.doOnTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setListener(@Nullable CommentComposeViewListener listener) {
        mListener = listener;
    }

    /** The most attachments the composer takes; the attach buttons refuse more. */
    public void setAttachmentLimitation(int attachmentLimitation) {
        mAttachmentLimitation = attachmentLimitation;
    }

    /** Shows or hides the attach, picture and sketch buttons; attachments already shown stay. */
    public void setAttachmentsAllowed(boolean attachmentsAllowed) {
        mAttachmentsAllowed = attachmentsAllowed;
        // The GIF button is left as it is; setGifEnabled governs it.
        int visibility = attachmentsAllowed ? VISIBLE : GONE;
        mAttachImageView.setVisibility(visibility);
        mPictureImageView.setVisibility(visibility);
        mSketchImageView.setVisibility(visibility);
    }

    /** The hint is set in both states, so callers pass the one that explains the new state. */
    public void setEditingEnabled(boolean enabled, @StringRes int hintResId) {
        mCommentEditText.setEnabled(enabled);
        mCommentEditText.setHint(hintResId);
        mAttachImageView.setEnabled(enabled);
        mPictureImageView.setEnabled(enabled);
        mSketchImageView.setEnabled(enabled);
        // The GIF button needs both editing and its own entrance flag. setGifEntranceEnabled
        // applies the same rule from the other side, so either call order gives the same result.
        mGifImageView.setEnabled(enabled && mGifEntranceEnabled);
        mPostTextView.setEnabled(enabled);
    }

    /** Whether the GIF button shows. */
    public boolean isGifEnabled() {
        return mGifEnabled;
    }

    public void setGifEnabled(boolean gifEnabled) {
        mGifEnabled = gifEnabled;
        mGifImageView.setVisibility(gifEnabled ? VISIBLE : GONE);
    }

    /** Whether the GIF button, when it shows, can be used. */
    public boolean isGifEntranceEnabled() {
        return mGifEntranceEnabled;
    }

    public void setGifEntranceEnabled(boolean gifEntranceEnabled) {
        mGifEntranceEnabled = gifEntranceEnabled;
        // The text field's enabled state serves as the editing flag set by setEditingEnabled.
        mGifImageView.setEnabled(gifEntranceEnabled && mCommentEditText.isEnabled());
    }

    public void setCommentText(@Nullable CharSequence text) {
        mCommentEditText.setText(text);
    }

    public void showKeyboard() {
        ViewUtil.INSTANCE.setFocusAndShowKeyboard(getContext(), mCommentEditText);
    }

    /**
     * The progress bar takes the post button's place; INVISIBLE keeps the button's space so the
     * row does not shift.
     */
    public void setLoading(boolean loading) {
        mPostTextView.setVisibility(loading ? INVISIBLE : VISIBLE);
        mLoadingProgressBar.setVisibility(loading ? VISIBLE : GONE);
    }

    /** Clears the text, the loading state and every attachment. */
    public void reset() {
        mCommentEditText.setText("");
        setLoading(false);
        // A null list clears every attachment and hides their row, through setAttachments.
        setAttachments(null);
    }

    /** Shows these attachments instead of the current ones. */
    public void setAttachments(@Nullable List<? extends Attachable> attachments) {
        // All three stores are cleared together, so the indices line up before the new items are
        // added.
        mAttachments.clear();
        mHolders.clear();
        mAttachmentContainer.removeAllViews();
        if (attachments != null) {
            for (Attachable attachment : attachments) {
                // Each item goes through addAttachment, which does not check the limit, so a
                // longer list is shown in full.
                addAttachment(attachment);
            }
        }
        // Runs again after the loop so that an empty or null list hides the row, since
        // addAttachment is not called then.
        toggleAttachmentContainer();
    }

    public void addAttachment(@NonNull Attachable attachment) {
        View view;
        Object holder;
        // isMedia chooses the small media tile for pictures and videos and the small file row for
        // everything else; the holder kind stays fixed for the attachment's lifetime.
        if (isMedia(attachment)) {
            view = ViewUtil.inflateView(MediaItemViewHolder.Companion.getLAYOUT_ID_RECT_SMALL(), mAttachmentContainer);
            holder = new MediaItemViewHolder(view, false, this);
        } else {
            view = ViewUtil.inflateView(AttachmentViewHolder.ITEM_LAYOUT_ID_SMALL, mAttachmentContainer);
            holder = new AttachmentViewHolder(view, this, 0);
        }
        // The model, holder and view are appended in the same order, which keeps the three lists
        // aligned. There is no duplicate check, so adding the same item twice shows it twice, and
        // lookups find the first.
        mAttachments.add(attachment);
        mHolders.add(holder);
        bind(holder, attachment);
        mAttachmentContainer.addView(view);
        toggleAttachmentContainer();
    }

    /** Removes the attachment without telling the listener (the caller drops it itself). */
    public void removeAttachment(@Nullable Attachable attachment) {
        int index = indexOf(attachment);
        // A null or unknown attachment finds no index and leaves everything as it is.
        if (index < 0) {
            return;
        }
        mAttachments.remove(index);
        mHolders.remove(index);
        // Removing the same index from all three lists keeps them aligned.
        mAttachmentContainer.removeViewAt(index);
        toggleAttachmentContainer();
    }

    /** Redraws the attachment of this local file, e.g. once its upload has finished. */
    public void onAttachmentChanged(@NonNull LocalFile localFile) {
        int index = indexOf(localFile);
        if (index >= 0) {
            // The updated copy replaces the stored one, so later lookups and removals hand out the
            // fresh object. The holder is bound again in place, and no view is inflated.
            mAttachments.set(index, localFile);
            bind(mHolders.get(index), localFile);
        }
    }

    /** Shows the upload percentage of this local file on its attachment. */
    public void onAttachmentUploadPercentageChanged(@NonNull LocalFile localFile) {
        int index = indexOf(localFile);
        // Unknown files are ignored, for example progress that arrives after the user removed the
        // attachment.
        if (index < 0) {
            return;
        }
        Object holder = mHolders.get(index);
        // addAttachment creates only these two holder kinds, so anything that is not a media item
        // holder is an AttachmentViewHolder.
        if (holder instanceof MediaItemViewHolder) {
            ((MediaItemViewHolder) holder).setLoadingProgressBarVisibility(true, localFile.getUploadPercentage());
        } else {
            ((AttachmentViewHolder) holder).setLoadingContainerVisibility(true, localFile.getUploadPercentage());
        }
    }

    private void bind(Object holder, Attachable attachment) {
        // Upload state is asked of the listener, and only a LocalFile can be uploading; with no
        // listener, nothing shows as uploading.
        boolean uploading = attachment instanceof LocalFile && isMediaItemUploading((LocalFile) attachment);
        if (holder instanceof MediaItemViewHolder) {
            MediaItemViewHolder mediaHolder = (MediaItemViewHolder) holder;
            if (attachment instanceof LocalFile) {
                mediaHolder.setItem((LocalFile) attachment, false, uploading, true);
            } else {
                // Media that is not a LocalFile is bound as a File, since isMedia reports media
                // only for a LocalFile or a File.
                mediaHolder.setItem((File) attachment, true);
            }
        } else {
            AttachmentViewHolder attachmentHolder = (AttachmentViewHolder) holder;
            attachmentHolder.setAttachment(attachment);
            // A file row shows progress only while uploading; otherwise it looks as setAttachment
            // leaves it.
            if (uploading) {
                attachmentHolder.setLoadingContainerVisibility(true, ((LocalFile) attachment).getUploadPercentage());
            }
        }
    }

    /** Local files are matched by id, since the upload callbacks hand in updated copies. */
    private int indexOf(@Nullable Attachable attachment) {
        for (int i = 0; i < mAttachments.size(); i++) {
            Attachable shown = mAttachments.get(i);
            // Matches the same instance first, then a LocalFile with the same id. Two LocalFiles
            // that both have null ids also match, since TextUtils.equals treats two nulls as
            // equal.
            if (shown == attachment || (shown instanceof LocalFile && attachment instanceof LocalFile
                    && TextUtils.equals(((LocalFile) shown).getId(), ((LocalFile) attachment).getId()))) {
                return i;
            }
        }
        // -1 means not found, and every caller checks for it before indexing.
        return -1;
    }

    /** Pictures and videos picked on the device, and pictures already uploaded, show as media items. */
    private static boolean isMedia(Attachable attachment) {
        if (attachment instanceof LocalFile) {
            LocalFile localFile = (LocalFile) attachment;
            // The S3 name is used when it is not empty, else the original filename. Only the
            // extension of that name decides the type, and both IMAGE and VIDEO count as media
            // here.
            String name = TextUtils.isEmpty(localFile.getS3Filename()) ? localFile.getOriginalFilename() : localFile.getS3Filename();
            int mediaType = FileUtil.getMediaTypeFromFileExtension(name);
            return mediaType == MediaType.IMAGE || mediaType == MediaType.VIDEO;
        }
        if (attachment instanceof File) {
            File file = (File) attachment;
            // For uploaded files the file type is tried first, then the title, then the download
            // URL. Only IMAGE counts here, so an uploaded video shows as a file row.
            String name = file.getFileType() != null ? file.getFileType() : file.getTitle() != null ? file.getTitle() : file.getDownloadUrl();
            return FileUtil.getMediaTypeFromFileExtension(name) == MediaType.IMAGE;
        }
        return false;
    }

    private boolean checkAttachmentLimitation() {
        // Counts the attachments before a new pick. With a limit of 3, two attachments let the
        // button through and three show the toast; a limit of 0 or less blocks every pick.
        if (mAttachments.size() < mAttachmentLimitation) {
            return true;
        }
        ToastUtil.showShort(R.string.attachment_limit_has_been_reached);
        return false;
    }

    private void toggleAttachmentContainer() {
        mAttachmentScrollView.setVisibility(mAttachments.isEmpty() ? GONE : VISIBLE);
    }

    /** A removal by the user: the view goes and the listener is told. */
    private void onAttachmentRemovedByUser(@Nullable Attachable attachment) {
        // The view is removed before the listener hears of it, so the listener's own call to
        // removeAttachment finds nothing and returns.
        removeAttachment(attachment);
        if (mListener != null) {
            mListener.onAttachmentRemoved(attachment);
        }
    }

    // Media item and attachment holder callbacks.

    @Override
    public boolean isMediaItemUploading(@Nullable LocalFile file) {
        // Holders and bind share the listener as the one source of upload state.
        return mListener != null && mListener.isMediaItemUploading(file);
    }

    @Override
    public void onMediaItemRemoved(@Nullable LocalFile file) {
        onAttachmentRemovedByUser(file);
    }

    @Override
    public void onMediaItemRemoved(@Nullable File file) {
        onAttachmentRemovedByUser(file);
    }

    /**
     * Taps on a media item do nothing in the composer.
     */
    @Override
    public void onMediaItemSelected(int position, @Nullable LocalFile file) {
    }

    @Override
    public void onMediaItemSelected(int position, @Nullable File file) {
    }

    @Override
    public boolean onInterceptMediaItemSelected(int position, @NonNull List<? extends Attachable> attachments) {
        return false;
    }

    /**
     * Every attachment in the composer shows a delete icon, so the user can remove each one;
     * download and switch icons never show.
     */
    @Override
    public boolean onNeedShowDeleteIcon(@NonNull Attachable attachment) {
        return true;
    }

    @Override
    public void onRemoveAttachment(@NonNull View view, @NonNull Attachable attachment) {
        onAttachmentRemovedByUser(attachment);
    }

    @Override
    public boolean onNeedShowDownloadIcon(@NonNull Attachable attachment) {
        return false;
    }

    @Override
    public boolean onInterceptNonMediaItemSelected(@NonNull Attachable attachment, int previewAbility) {
        return false;
    }

    @Nullable
    @Override
    public String getWorksheetDescription(@Nullable Worksheet worksheet) {
        return null;
    }

    @Override
    public void onDownloadIconClick(@NonNull Attachable attachment) {
    }

    @Override
    public void onSwitchIconClick(@NonNull Attachable attachment) {
    }

    @Override
    public boolean onNeedShowSwitchIcon(@NonNull Attachable attachment) {
        return false;
    }

    /**
     * Callbacks for the user's actions in the composer.
     */
    public interface CommentComposeViewListener {
        /**
         * Reached only while the limit is not yet reached; the same holds for the picture and
         * sketch calls.
         */
        void onAttachmentButtonClick();

        void onPictureButtonClick();

        void onSketchPadButtonClick();

        /**
         * Called on every GIF button click, regardless of the attachment limit.
         */
        void onAttachmentGifButtonClick();

        /** The text of the field as it is when the post button is clicked. */
        void onPostInputButtonClick(@Nullable String input);

        /** Each change of the text, with the arguments of {@link TextWatcher#onTextChanged}. */
        default void doOnTextChanged(@Nullable CharSequence text, int start, int count, int after) {
        }

        /** The user removed this attachment from the composer. */
        void onAttachmentRemoved(@Nullable Attachable attachment);

        /** Whether this local file is still uploading, so its attachment shows the progress. */
        boolean isMediaItemUploading(@Nullable LocalFile localFile);
    }
}
