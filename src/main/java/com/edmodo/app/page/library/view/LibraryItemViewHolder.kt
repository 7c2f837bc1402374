/*
 * Binds one library list row to an Edmodo library item (including a pending or failed upload), a
 * OneDrive item or a Google Drive item, filling in the thumbnail, name, info line, upload controls
 * and the "more" button. Each init overload stores the bound item in mLibraryItem. The click
 * listeners are registered once in the init block and read that field only when a click happens.
 * Upload rows set the field to null, so row and "more" clicks are ignored on them. The info line
 * is built by setInfoString from a size and a date, falls back to a date-only string, or is
 * hidden.
 */
package com.edmodo.app.page.library.view

import android.view.View
import android.widget.ImageView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.LibraryItemBinding
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.page.discover.UnavailableResource
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.FileSizeUtil
import com.edmodo.app.util.FileUtil
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.adapter.context
import com.edmodo.library.ui.adapter.getString
import com.edmodo.library.ui.util.ImageUtil
import com.edmodo.library.ui.util.UiUtil
import java.util.Date

class LibraryItemViewHolder(
    override val binding: LibraryItemBinding,
    private val mListener: LibraryItemViewHolderListener?
) : BaseViewHolder(binding) {

    companion object {
        @JvmField
        val ITEM_LAYOUT_ID = R.layout.library_item
    }


    /**
     * Callbacks to the host; shouldShowMoreButton is asked again on every non-upload bind, so the
     * answer can change per item.
     */
    interface LibraryItemViewHolderListener {
        fun onLibraryItemClick(attachable: Attachable)

        fun onUploadRetryButtonClick(uploadItem: EdmodoLibraryItem)

        fun shouldShowMoreButton(attachable: Attachable): Boolean

        fun onLibraryItemMoreClick(attachable: Attachable)
    }

    /**
     * Item that row and "more" clicks act on; it is null while an upload row is shown.
     */
    private var mLibraryItem: Attachable? = null

    init {
        // A row click reaches the listener only when an item is bound. An Edmodo item whose
        // wrapped item is reported unavailable shows an error instead.
        binding.root.setOnClickListener(500L) {
            mLibraryItem?.let {
                if (it is EdmodoLibraryItem && UnavailableResource.isUnavailable(it.item)) {
                    UnavailableResource.showError(context)
                } else {
                    mListener?.onLibraryItemClick(it)
                }
            }
        }

        binding.ivMore.setOnClickListener(500L) {
            mLibraryItem?.let {
                mListener?.onLibraryItemMoreClick(it)
            }
        }
    }

    fun init(libraryItem: EdmodoLibraryItem) {
        val imageView = binding.libraryItemThumbnail
        // The thumbnail is cleared before the upload check, so both the upload path and the normal
        // path start from an empty image view.
        ImageUtil.clear(context, imageView)

        // Upload items take their own path and return early, skipping the type-based thumbnail,
        // title and info logic below.
        if (libraryItem.isUploadItem) {
            initLibraryUploadItem(libraryItem)
            return
        }

        mLibraryItem = libraryItem

        val thumbnailDrawableId = FileUtil.getAttachmentDrawable(libraryItem, false)

        // Type 1 loads the file's thumbUrl with rounded corners, using the type drawable when
        // there is no URL. Type 9 shows the left-arrow icon. Every other type shows the type
        // drawable.
        when (libraryItem.typeInt) {
            1 -> {
                val imageUrl = (libraryItem.item as? File)?.thumbUrl

                if (!imageUrl.isNullOrEmpty()) {
                    val cornerRadius = UiUtil.getDimenInPixels(
                        context,
                        R.dimen.library_thumbnail_corner_radius
                    )

                    ImageUtil.loadCornerImage(
                        context,
                        (libraryItem.item as? File)?.thumbUrl,
                        thumbnailDrawableId,
                        ImageView.ScaleType.CENTER_CROP,
                        cornerRadius,
                        binding.libraryItemThumbnail
                    )
                } else {
                    binding.libraryItemThumbnail.setImageResource(thumbnailDrawableId)
                }
            }
            9 -> {
                binding.libraryItemThumbnail.setImageResource(R.drawable.svg_ic_left_arrow_black)
            }
            else -> binding.libraryItemThumbnail.setImageResource(thumbnailDrawableId)
        }

        // For type 4 the name comes from the wrapped item's title, falling back to the library
        // item's own title when that is null.
        if (libraryItem.typeInt == 4) {
            binding.libraryItemName.text = libraryItem.item?.title ?: libraryItem.title
        } else {
            binding.libraryItemName.text = libraryItem.title
        }

        initEdmodoLibraryItemInfo(libraryItem)

        // The upload controls are hidden because a recycled row may last have shown an upload.
        binding.frameLayoutRetryLoading.visibility = View.GONE
        binding.buttonRetryUpload.visibility = View.GONE
        binding.progressBarUploading.visibility = View.GONE

        // The button shows only when a listener exists and returns true; a null listener hides it.
        binding.ivMore.visibility = if (mListener?.shouldShowMoreButton(libraryItem) == true) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun initLibraryUploadItem(uploadItem: EdmodoLibraryItem) {
        mLibraryItem = null

        // Without a localFile, the thumbnail, name and progress keep whatever the row showed
        // before.
        uploadItem.localFile?.let {
            binding.libraryItemThumbnail.setImageResource(
                FileUtil.getDrawableForFileName(it.originalFilename, false)
            )

            binding.libraryItemName.text = it.originalFilename
            binding.progressBarUploading.setProgress(it.uploadPercentage)
        }
        binding.libraryItemInfo.visibility = View.VISIBLE
        binding.ivMore.visibility = View.GONE

        // Status 0 means in progress. Any other value is shown as failed.
        if (uploadItem.status == 0) {
            binding.libraryItemInfo.setText(R.string.uploading)

            binding.frameLayoutRetryLoading.visibility = View.VISIBLE
            binding.buttonRetryUpload.visibility = View.GONE
            binding.progressBarUploading.visibility = View.VISIBLE
        } else {
            binding.libraryItemInfo.setText(R.string.failed)

            binding.frameLayoutRetryLoading.visibility = View.VISIBLE
            binding.buttonRetryUpload.visibility = View.VISIBLE
            binding.progressBarUploading.apply {
                visibility =
                        View.GONE
                setProgress(0)
            }

            // After the failed state is drawn, any non-zero status is stored as 1.
            uploadItem.status = 1

            // Retry resets status and upload percentage to 0 and rebinds the row through init
            // before notifying the listener, so the row is redrawn from the reset values first.
            binding.buttonRetryUpload.setOnClickListener(2000L) {
                uploadItem.status = 0
                uploadItem.localFile?.uploadPercentage = 0

                init(uploadItem)

                mListener?.onUploadRetryButtonClick(uploadItem)
            }
        }
    }

    /**
     * For OneDrive, type 0 shows the date only (size passed as 0), type 1 shows size and date, and
     * type 2 shows the arrow icon with no info line. Other types leave the thumbnail and info line
     * as they were.
     */
    fun init(item: OneDriveLibraryItem) {
        mLibraryItem = item

        val thumbnailDrawableId = FileUtil.getAttachmentDrawable(item, false)

        when (item.type) {
            0 -> {
                binding.libraryItemThumbnail.setImageResource(thumbnailDrawableId)
                setInfoString(0, item.lastModifiedDateTime)
            }
            1 -> {
                binding.libraryItemThumbnail.setImageResource(thumbnailDrawableId)
                setInfoString(item.size, item.lastModifiedDateTime)
            }
            2 -> {
                binding.libraryItemThumbnail.setImageResource(R.drawable.svg_ic_left_arrow_black)
                binding.libraryItemInfo.visibility = View.GONE
            }
        }

        binding.libraryItemName.text = item.title

        binding.frameLayoutRetryLoading.visibility = View.GONE
        binding.buttonRetryUpload.visibility = View.GONE
        binding.progressBarUploading.visibility = View.GONE

        binding.ivMore.visibility = if (mListener?.shouldShowMoreButton(item) == true) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * For Google Drive, the name and controls are set before the thumbnail is cleared and chosen
     * by type, so the thumbnail logic below runs last.
     */
    fun init(item: GoogleDriveLibraryItem) {
        mLibraryItem = item

        binding.libraryItemName.text = item.title

        binding.frameLayoutRetryLoading.visibility = View.GONE
        binding.buttonRetryUpload.visibility = View.GONE
        binding.progressBarUploading.visibility = View.GONE

        binding.ivMore.visibility = if (mListener?.shouldShowMoreButton(item) == true) {
            View.VISIBLE
        } else {
            View.GONE
        }

        ImageUtil.clear(context, binding.libraryItemThumbnail)

        val thumbnailDrawableId = FileUtil.getAttachmentDrawable(item, false)

        when (item.type) {
            0 -> {
                binding.libraryItemThumbnail.setImageResource(thumbnailDrawableId)
                setInfoString(0, item.modifiedDate)
            }
            1 -> {
                // A type 1 file with a thumbnailUrl gets a rounded, center-cropped image with the
                // type drawable as placeholder. Without a URL it gets the plain drawable.
                if (item.thumbnailUrl.isNullOrEmpty()) {
                    binding.libraryItemThumbnail.setImageResource(thumbnailDrawableId)
                } else {
                    val cornerRadius = UiUtil.getDimenInPixels(
                        context,
                        R.dimen.library_thumbnail_corner_radius
                    )

                    ImageUtil.loadCornerImage(
                        context,
                        item.thumbnailUrl,
                        thumbnailDrawableId,
                        ImageView.ScaleType.CENTER_CROP,
                        cornerRadius,
                        binding.libraryItemThumbnail
                    )
                }

                setInfoString(item.fileSize, item.modifiedDate)
            }
            // Types 2 and 10 share one branch: type drawable plus size and date.
            2, 10 -> {
                binding.libraryItemThumbnail.setImageResource(thumbnailDrawableId)
                setInfoString(item.fileSize, item.modifiedDate)
            }
            3 -> {
                binding.libraryItemThumbnail.setImageResource(R.drawable.svg_ic_left_arrow_black)
                binding.libraryItemInfo.visibility = View.GONE
            }
        }
    }

    /**
     * Types 7 and 8 unwrap a nested EdmodoLibraryItem; if it is null the info line is left
     * untouched. A nested type 0 shows owner and outer date when both are known, otherwise the
     * date only. Any other nested type recurses on the nested item. For example, type 7 wrapping a
     * type 1 file of 2048 bytes shows that file's size and the nested item's date.
     */
    private fun initEdmodoLibraryItemInfo(item: EdmodoLibraryItem) {
        when (item.typeInt) {
            1 -> {
                val file = item.item as File?
                setInfoString(file?.size ?: 0, item.modifiedAt)
            }
            7, 8 -> {
                val sterlingItem = item.item as EdmodoLibraryItem?

                sterlingItem?.let { si ->

                    when (si.typeInt) {
                        0 -> {
                            val creatorName = getCreatorName(item)

                            if (creatorName.isNotEmpty() && item.modifiedAt != null) {
                                setItemInfo(
                                    getString(
                                        R.string.owner_modified_ddd,
                                        creatorName,
                                        getDateString(item.modifiedAt)
                                    )
                                )
                            } else {
                                setInfoString(0, item.modifiedAt)
                            }
                        }
                        else -> {
                            initEdmodoLibraryItemInfo(si)
                        }
                    }
                }
            }
            9 -> {
                //hide info currently
                binding.libraryItemInfo.visibility = View.GONE
            }
            else -> setInfoString(0, item.modifiedAt)
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //Helpers
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private fun setInfoString(size: Long, modificationDate: Date?) {
        // Size is shown only together with a date. Size 0 with a date gives the date-only string,
        // while size 2048 with a null date hides the line entirely.
        if (size > 0 && modificationDate != null) {
            // We have both a date and a size.
            setItemInfo(
                getString(
                    R.string.modified_ddd_and_size,
                    getDateString(modificationDate),
                    FileSizeUtil.formatSize(size)
                )
            )

        } else if (modificationDate != null) {
            // We have only a date.
            val dateString = context.getString(
                R.string.modified_ddd,
                getDateString(modificationDate)
            )
            setItemInfo(dateString)

        } else {
            binding.libraryItemInfo.visibility = View.GONE
        }
    }

    /**
     * Makes the line visible every time, because other branches may have hidden it on a recycled
     * row.
     */
    private fun setItemInfo(info: String) {
        binding.libraryItemInfo.text = info
        binding.libraryItemInfo.visibility = View.VISIBLE
    }

    /**
     * A null date, or a null result from DateUtil, yields an empty string rather than null.
     */
    private fun getDateString(date: Date?): String {
        if (date == null) {
            return ""
        }

        return DateUtil.getLibraryDateString(date).orEmpty()
    }

    /**
     * First and last names are joined with a space, e.g. "Ann" and "Lee" give "Ann Lee". A last
     * name alone keeps the leading space (" Lee"). With no creator or no names the result is
     * empty, which makes the caller fall back to the date-only info.
     */
    private fun getCreatorName(item: EdmodoLibraryItem): String {
        val nameBuilder = StringBuilder()
        val creator = item.creator

        creator?.firstName?.let {
            nameBuilder.append(it)
        }

        creator?.lastName?.let {
            nameBuilder.append(" ")
            nameBuilder.append(it)
        }

        return nameBuilder.toString()
    }

}
