/*
 * Binds one Attachable to a list row and lets an optional listener shape the row's behaviour.
 * setAttachment fills the icon, name and description, decides whether the download, remove and
 * switch icons appear by asking the listener, and installs a click handler that opens the
 * attachment. Each view is looked up by id and may be absent, so every step quietly skips the
 * views the inflated layout lacks. Two separate loading modes exist: setLoadingContainerVisibility
 * toggles isEnabled and can show upload progress, while startLoading and stopLoading swap the
 * content and loading containers and toggle isClickable.
 */
package com.edmodo.app.page.attachment

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.constant.MediaType
import com.edmodo.app.model.datastructure.ActivityStudio
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.ZoomRecordingFile
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.page.discover.UnavailableResource
import com.edmodo.app.page.todo.agenda.AgendaAttachmentView
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.EdmodoLibraryItemUtil
import com.edmodo.app.util.FileUtil
import com.edmodo.app.widget.tint.TintableImageView
import com.edmodo.library.ui.adapter.getContext
import com.edmodo.library.ui.progressbar.EdmCircleProgressBar
import com.edmodo.library.ui.util.ImageUtil

open class AttachmentViewHolder(
    val rootView: View,
    private val callback: AttachmentViewHolderListener?,
    private val previewAbility: Int
) : RecyclerView.ViewHolder(rootView), IAttachmentViewHolder,
    AttachmentLoadingCallback {
    companion object {
        @JvmField
        val ITEM_LAYOUT_ID = R.layout.lib_non_media_attachment_item
        @JvmField
        val ITEM_LAYOUT_ID_SMALL = R.layout.lib_non_media_attachment_small_item
    }

    private val attachmentContainer: View? =
        rootView.findViewById(R.id.attachmentContainer)
    protected val iconImageView: ImageView? =
        rootView.findViewById(R.id.imageviewAttachmentType)
    protected val descriptionTextView: TextView? =
        rootView.findViewById(R.id.textviewAttachmentDescription)
    private val mRemoveAttachmentImageView: TintableImageView? =
        rootView.findViewById(R.id.imageviewRemoveAttachment)
    private val mDownloadAttachmentImageView: TintableImageView? =
        rootView.findViewById(R.id.ivDownloadWorksheet)
    private val mSwitchAttachmentImageView: TintableImageView? =
        rootView.findViewById(R.id.imageviewSwitchAttachment)

    private val mNameTextView: TextView? =
        rootView.findViewById(R.id.textviewAttachmentName)
    private val mLoadingContainer: RelativeLayout? =
        rootView.findViewById(R.id.loadingContainer)
    private val mCpbProgress: EdmCircleProgressBar? = rootView.findViewById(R.id.cpbProgress)

    /**
     * Set only by a non-null setAttachment; a null bind hides the row but leaves the previous
     * value here, so getAttachment keeps returning it.
     */
    private var mAttachment: Attachable? = null

    fun getAttachment(): Attachable? = mAttachment

    protected fun getAttachmentContainer(): View? = attachmentContainer

    override fun setAttachment(attachment: Attachable?) {
        // A null attachment hides the whole row and skips every other step, including resetting
        // the loading overlay and enabled state.
        if (attachment == null) {
            rootView.visibility = View.GONE
            return
        }

        mAttachment = attachment
        rootView.visibility = View.VISIBLE
        // The listener is replaced on each bind and captures this attachment, so a recycled row
        // never opens a stale item.
        rootView.setOnClickListener {
            // The unavailability check runs before the listener may intercept, so unavailable
            // items only show the error.
            if (UnavailableResource.isUnavailable(attachment)) {
                UnavailableResource.showError(getContext())
                return@setOnClickListener
            }

            // A true result from onInterceptNonMediaItemSelected consumes the click; with no
            // callback the default opening path always runs.
            if (callback != null && callback.onInterceptNonMediaItemSelected(
                    attachment, previewAbility
                )
            ) {
                return@setOnClickListener
            }

            //Need support download with token for Google Drive Library attachment
            if (attachment is GoogleDriveLibraryItem) {
                AgendaAttachmentView.getTokenAndOpenFile(it, attachment, previewAbility)
            } else {
                AttachmentsUtil.showAttachment(rootView.context, attachment, previewAbility)
            }
        }

        setIcon(attachment)
        setName(attachment)
        setDescription(attachment)
        setDownloadAttachmentButton(attachment)
        setRemoveAttachmentButton(attachment)
        setSwitchAttachmentButton(attachment)
        // Each bind clears any loading overlay and re-enables the row left over from a previous
        // use of this recycled holder.
        mLoadingContainer?.visibility = View.GONE
        rootView.isEnabled = true
    }

    @JvmOverloads
    fun setLoadingContainerVisibility(isVisible: Boolean, uploadPercentage: Int = -1) {
        if (isVisible) {
            rootView.visibility = View.VISIBLE
            rootView.isEnabled = false
            mLoadingContainer?.visibility = View.VISIBLE

            // A negative percentage, including the default -1, makes the progress indeterminate.
            mCpbProgress?.setIndeterminate(uploadPercentage < 0)

            // The value shown is one less than given, floored at zero: 50 shows 49, 100 shows 99,
            // and 0 or -1 show 0.
            mCpbProgress?.setProgress(Math.max(0, uploadPercentage - 1))
        } else {
            // Hiding does not reset the progress bar's indeterminate state or value; the next
            // visible call sets both again.
            rootView.isEnabled = true
            mLoadingContainer?.visibility = View.GONE
        }
    }

    protected open fun setIcon(attachment: Attachable) {
        if (iconImageView == null) {
            return
        }

        // The type drawable is resolved before branching because most paths use it, either
        // directly or through its resource id.
        val drawable: Drawable? = ContextCompat.getDrawable(
            rootView.context,
            FileUtil.getAttachmentDrawable(attachment, false)
        )

        if (attachment is LocalFile) {
            //Judge the media type by the uploaded name if present, otherwise by the original name
            val mediaType = FileUtil.getMediaTypeFromFileExtension(
                if (attachment.s3Filename.isNullOrEmpty()) attachment.originalFilename
                else attachment.s3Filename
            )

            if (mediaType == MediaType.IMAGE) {
                // Image files load from their local uri, with the same type drawable resource id
                // handed to ImageUtil.loadImage.
                ImageUtil.loadImage(
                    iconImageView.context,
                    attachment.uri,
                    FileUtil.getAttachmentDrawable(attachment, false),
                    ImageView.ScaleType.FIT_CENTER,
                    iconImageView
                )
            } else {
                iconImageView.setImageDrawable(drawable)
            }
        } else if (attachment is Embed) {
            // Embeds load their thumbnail URL, handing ic_link_active to the loader instead of the
            // type drawable.
            ImageUtil.loadImage(
                iconImageView.context,
                attachment.thumbUrl,
                R.drawable.ic_link_active, ImageView.ScaleType.FIT_CENTER, iconImageView
            )
        } else {
            iconImageView.setImageDrawable(drawable)
        }
    }

    private fun setName(attachment: Attachable) {
        //Activity Studio items show their subtitle as the name
        val name =
            if (isActivityStudio(attachment)) {
                attachment.fileSubtitle
            } else {
                attachment.title
            }

        // Setting isVisible to false makes the view GONE, so a null or empty name takes no space;
        // the text is still assigned.
        mNameTextView?.isVisible = !name.isNullOrEmpty()
        mNameTextView?.text = name
    }

    private fun isZoomRecordingFile(attachment: Attachable): Boolean {
        return EdmodoLibraryItemUtil.isZoomRecordingFile(attachment)
    }

    private fun isActivityStudio(attachment: Attachable): Boolean {
        return EdmodoLibraryItemUtil.isActivityStudio(attachment)
    }

    protected open fun setDescription(attachment: Attachable) {
        // The first matching branch wins in the order listed; types matching none leave the
        // description null and its view hidden.
        var description: String? = null

        if (attachment is Link) {
            description = attachment.linkUrl
        } else if (attachment is Embed) {
            description = attachment.originatingLinkUrl
        } else if (attachment is ZoomRecordingFile) {
            description = attachment.duration
        } else if (attachment is ActivityStudio) {
            description = attachment.url
        } else if (attachment is EdmodoLibraryItem) {
            // Library items are unwrapped to their innermost content; only Link, Embed and
            // ZoomRecordingFile content yields a description.
            when (val parsedAttachment = getEdmodoLibraryItemContent(attachment)){
                is Link    -> description = parsedAttachment.linkUrl
                is Embed    -> description = parsedAttachment.originatingLinkUrl
                is ZoomRecordingFile    ->  description = parsedAttachment.duration
            }
        } else if (attachment is Worksheet) {
            // Without a callback, or with the default implementation, worksheets get a null
            // description.
            description = callback?.getWorksheetDescription(attachment)
        }

        descriptionTextView?.isVisible = !description.isNullOrEmpty()
        descriptionTextView?.text = description
    }

    /**
     * Recurses through nested EdmodoLibraryItem wrappers until the item is some other type or
     * null; a null item returns null.
     */
    private fun getEdmodoLibraryItemContent(libraryItem: EdmodoLibraryItem): Attachable? {
        val parsedAttachment = libraryItem.item

        return if (parsedAttachment is EdmodoLibraryItem) {
            getEdmodoLibraryItemContent(parsedAttachment)
        } else {
            parsedAttachment
        }
    }

    private fun setDownloadAttachmentButton(attachment: Attachable) {
        if (mDownloadAttachmentImageView == null) {
            return
        }

        // Comparing to true treats a null callback as false, and lets callback be used without a
        // null check inside the click listener.
        if (callback?.onNeedShowDownloadIcon(attachment) == true) {
            mDownloadAttachmentImageView.visibility = View.VISIBLE
            mDownloadAttachmentImageView.setOnClickListener {
                callback.let {
                    it.onDownloadIconClick(attachment)
                }
            }
        } else {
            mDownloadAttachmentImageView.visibility = View.GONE
        }
    }

    /**
     * Implementers must supply isMediaItemUploading and onRemoveAttachment; every other member has
     * a default that hides its icon, intercepts nothing or returns no description.
     */
    interface AttachmentViewHolderListener {
        fun isMediaItemUploading(localFile: LocalFile?): Boolean

        fun onNeedShowDeleteIcon(attachment: Attachable): Boolean {
            return false
        }

        fun onRemoveAttachment(view: View, attachment: Attachable)

        fun onNeedShowDownloadIcon(attachment: Attachable): Boolean {
            return false
        }

        /**
         * Return true to handle the row click yourself and stop the default opening of the
         * attachment.
         */
        fun onInterceptNonMediaItemSelected(
            attachment: Attachable,
            previewAbility: Int
        ): Boolean {
            return false
        }

        /**
         * Provide the details underneath the Worksheet title in library.
         * @param worksheet - The specific Worksheet
         * @return String provide detail to the user, return null if not implement.
         */
        fun getWorksheetDescription(worksheet: Worksheet?): String? {
            return null
        }

        fun onDownloadIconClick(attachment: Attachable) {}

        fun onSwitchIconClick(attachment: Attachable) {}
        fun onNeedShowSwitchIcon(attachment: Attachable): Boolean {
            return false
        }
    }

    private fun setRemoveAttachmentButton(attachment: Attachable) {
        // Unlike the download and switch buttons, this one has no early return; safe calls skip
        // the work when the view is absent.
        if (callback?.onNeedShowDeleteIcon(attachment) == true) {
            mRemoveAttachmentImageView?.visibility = View.VISIBLE
            mRemoveAttachmentImageView?.setOnClickListener {
                callback.let {
                    // Passes the row's rootView, not the tapped icon, to onRemoveAttachment.
                    it.onRemoveAttachment(rootView, attachment)
                }
            }
        } else {
            mRemoveAttachmentImageView?.visibility = View.GONE
        }
    }

    private fun setSwitchAttachmentButton(attachment: Attachable) {
        if (mSwitchAttachmentImageView == null) {
            return
        }

        if (callback?.onNeedShowSwitchIcon(attachment) == true) {
            mSwitchAttachmentImageView.visibility = View.VISIBLE
            mSwitchAttachmentImageView.setOnClickListener {
                callback.let {
                    it.onSwitchIconClick(attachment)
                }
            }
        } else {
            mSwitchAttachmentImageView.visibility = View.GONE
        }
    }

    override fun startLoading() {
        // INVISIBLE keeps the content's space in the layout, so the row keeps its size while the
        // loading container covers it.
        attachmentContainer?.visibility = View.INVISIBLE
        mLoadingContainer?.visibility = View.VISIBLE
        // This pair uses isClickable rather than isEnabled and changes attachmentContainer, which
        // setAttachment and setLoadingContainerVisibility never touch; in this class only
        // stopLoading restores them.
        rootView.isClickable = false
    }

    override fun stopLoading() {
        attachmentContainer?.visibility = View.VISIBLE
        mLoadingContainer?.visibility = View.GONE
        rootView.isClickable = true
    }
}
