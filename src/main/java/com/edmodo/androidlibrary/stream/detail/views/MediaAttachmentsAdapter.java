/*
 * Shows a list of attachments as large rectangular media items for a horizontal gallery. Each row
 * is a MediaItemViewHolder in non-adding mode, and all rows share the one listener passed in.
 * Binding picks the setItem overload by the item's runtime type. setMediaAttachments keeps the
 * given list by reference, so the caller owns it and must call a notify method after changing it.
 */
package com.edmodo.androidlibrary.stream.detail.views;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.datastructure.LocalFile;
import com.edmodo.androidlibrary.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaAttachmentsAdapter extends RecyclerView.Adapter<MediaItemViewHolder> {

    private List<Attachable> mMediaAttachments = new ArrayList<>();

    private MediaItemViewHolder.MediaItemViewHolderListener mListener;

    private boolean mFileDeletionAllowed;

    public MediaAttachmentsAdapter(MediaItemViewHolder.MediaItemViewHolderListener listener) {
        mListener = listener;
        mFileDeletionAllowed = false;
    }

    @Override
    public MediaItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewGroup parent is the RecyclerView itself
        View view = ViewUtil.inflateView(
                MediaItemViewHolder.LAYOUT_ID_RECT_LARGE, parent);

        // Every holder is built in non-adding mode, so its action icon is the gray remove icon.
        return new MediaItemViewHolder(view, false, mListener);
    }

    @Override
    public void onBindViewHolder(MediaItemViewHolder holder, int position) {
        Attachable attachable = mMediaAttachments.get(position);

        // A LocalFile gets its upload state from the listener each time it is bound. A File uses
        // the current deletion flag. Any other Attachable throws IllegalArgumentException.
        if (attachable instanceof LocalFile) {
            LocalFile localFile = (LocalFile) attachable;
            // Because the holder is in non-adding mode, the false passed here does not hide the
            // icon. The icon shows whenever the upload spinner is hidden.
            holder.setItem(localFile, false,
                    mListener.isMediaItemUploading(localFile));
        } else if (attachable instanceof File) {
            holder.setItem((File) attachable, mFileDeletionAllowed);
        } else {
            throw new IllegalArgumentException("Invalid media attachable type.");
        }
    }

    @Override
    public int getItemCount() {
        return mMediaAttachments.size();
    }

    public void setMediaAttachments(List<Attachable> mediaAttachments) {
        mMediaAttachments = mediaAttachments;
    }

    public void setFileDeletionAllowed(boolean allowed) {
        mFileDeletionAllowed = allowed;
    }

}
