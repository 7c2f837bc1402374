/*
 * Runs the horizontal media attachment strip inside a larger item view. The constructor finds the
 * inner RecyclerView, gives it a horizontal linear layout and item spacing, and attaches a
 * MediaAttachmentsAdapter that sends clicks to the given listener. The holder owns one list and
 * hands it to the adapter by reference. Each setter clears that list, copies the new items in,
 * hands it over again and calls notifyDataSetChanged, so the adapter never holds the caller's
 * list.
 */
package com.edmodo.androidlibrary.stream.detail.views;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.datastructure.LocalFile;
import com.edmodo.app.widget.adapter.itemdecoration.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MediaAttachmentsViewHolder extends RecyclerView.ViewHolder {

    public static final int LAYOUT_ID = R.layout.media_attachments_item;

    /**
     * Once the first set or clear call runs, this list is shared with mAdapter. Change it only
     * through the methods below, which notify the adapter.
     */
    private List<Attachable> mMediaAttachments = new ArrayList<>();

    private RecyclerView mRecyclerView;

    private MediaAttachmentsAdapter mAdapter;

    private MediaItemViewHolder.MediaItemViewHolderListener mListener;

    public MediaAttachmentsViewHolder(View itemView,
            MediaItemViewHolder.MediaItemViewHolderListener listener) {
        super(itemView);

        // View is a child of a RecyclerView
        mRecyclerView = (RecyclerView) itemView.findViewById(
                R.id.recyclerViewMediaAttachments);

        // Prep RecyclerView properties
        mRecyclerView.setLayoutManager(new LinearLayoutManager(
                mRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));

        // getDimension returns a float in pixels, and the cast drops the fraction: 10.5 becomes
        // 10.
        int spacing = (int) mRecyclerView.getContext()
                .getResources().getDimension(R.dimen.guide_spacing_8);
        mRecyclerView.addItemDecoration(new SpacingItemDecoration(spacing));

        // Create the adapter
        mListener = listener;
        mAdapter = new MediaAttachmentsAdapter(mListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * GONE hides the strip and frees its layout space. The adapter's items stay as they are.
     */
    public void toggleVisibility(boolean visibility) {
        if (visibility) {
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    public void clearAttachments() {
        mMediaAttachments.clear();
        mAdapter.setMediaAttachments(mMediaAttachments);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only the element references are copied. Later changes to the passed list do not reach the
     * adapter until one of these setters runs again.
     */
    public void setAttachments(List<Attachable> mediaAttachments) {
        mMediaAttachments.clear();
        mMediaAttachments.addAll(mediaAttachments);
        mAdapter.setMediaAttachments(mMediaAttachments);
        mAdapter.notifyDataSetChanged();
    }

    public void setFiles(List<File> files) {
        mMediaAttachments.clear();
        mMediaAttachments.addAll(files);
        mAdapter.setMediaAttachments(mMediaAttachments);
        mAdapter.notifyDataSetChanged();
    }

    public void setLocalFiles(List<LocalFile> localFiles) {
        mMediaAttachments.clear();
        mMediaAttachments.addAll(localFiles);
        mAdapter.setMediaAttachments(mMediaAttachments);
        mAdapter.notifyDataSetChanged();
    }

}
