/*
 * Binds rows of a MediaStore cursor to square media tiles. For each row it derives a URI for the
 * item and asks the listener for a cached LocalFile for that URI, building and caching one on a
 * miss. It then shows the tile with the listener's selection state for the same URI. On Android 10
 * and later the URI comes from the row id and media type; before that it comes from the file path
 * column, so the cursor must carry the columns the running version reads.
 */
package com.edmodo.app.page.stream.composer

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.ViewGroup
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.FileUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.RecyclerViewCursorAdapter

class MediaGalleryAdapter(
    private val mContext: Context,
    private val mMediaItemViewHolderListener: MediaItemViewHolder.MediaItemViewHolderListener,
    private val mMediaGalleryAdapterListener: MediaGalleryAdapterListener
) : RecyclerViewCursorAdapter<MediaItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaItemViewHolder {
        val v = ViewUtil.inflateView(MediaItemViewHolder.LAYOUT_ID_SQUARE, parent)
        return MediaItemViewHolder(v, true, mMediaItemViewHolderListener)
    }

    override fun onBindViewHolder(holder: MediaItemViewHolder, cursor: Cursor?) {
        // A null cursor leaves the holder unbound, still showing whatever it held before.
        if (cursor == null) {
            return
        }

        // Both branches give a nullable URI, and a null value flows on into the cache lookup,
        // LocalFile creation and selection check below.
        val imageStoreUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 (SDK 29) and above: build a content URI from the row id
            val idColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID)

            // Pick the content URI by media type
            val mediaTypeColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)
            // -1 if the column is missing, which results in a null URI
            val mediaType = if (mediaTypeColumnIndex >= 0) cursor.getInt(mediaTypeColumnIndex) else -1

            when (mediaType) {
                // Check for Image
                MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE -> {
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idColumnIndex))
                }
                // Check for Video
                MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO -> {
                    ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idColumnIndex))
                }
                // Other types get no URI
                else -> null
            }
        } else {
            // Android 9 (SDK 28) and below: use the file path from the "_data" column
            val dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            val imageLocalPath = cursor.getString(dataColumnIndex)
            // A null result from addFileScheme gives a null URI instead of being parsed.
            FileUtil.addFileScheme(imageLocalPath)?.let { Uri.parse(it) }
        }
        // The URI is the cache key, so rebinding the same media item reuses its LocalFile instead
        // of creating it again.
        var localFile = mMediaGalleryAdapterListener.getCachedLocalFile(imageStoreUri)

        if (localFile == null) {
            localFile = AttachmentsUtil.createLocalFile(mContext, imageStoreUri, false)
            // The new entry is stored against the cursor row position, while lookups use the URI.
            // How the two are matched is up to the listener.
            mMediaGalleryAdapterListener.setCachedLocalFile(localFile, cursor.position)
        }

        holder.setItem(localFile, mMediaGalleryAdapterListener.isSelectedItem(imageStoreUri), false, false)
    }

    /**
     * Implemented by the gallery's owner, which keeps the LocalFile cache and the selection. The
     * URIs passed in may be null.
     */
    interface MediaGalleryAdapterListener {

        fun getCachedLocalFile(uri: Uri?): LocalFile?
        fun isSelectedItem(uri: Uri?): Boolean
        fun setCachedLocalFile(localFile: LocalFile?, position: Int)
    }
}
