/*
 * Single listener that a host hands to attachment rows, covering taps, removal through the
 * inherited file-icon listener, the show-more row and inline video playback.
 */
package com.edmodo.library.ui.attachments.callback

import android.view.ViewGroup
import com.edmodo.library.ui.attachments.datastructure.Attachment
import com.edmodo.library.ui.attachments.datastructure.ImageAttachment
import com.edmodo.library.ui.attachments.datastructure.LinkAttachment
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment
import com.edmodo.library.ui.fileicon.EdmFileIconView

/**
 * What the rows of an attachment list report: taps on each kind of attachment, removal, "show
 * more", and the video card to set up and play in.
 */
interface EdmAttachmentListCallback : EdmFileIconView.EdmFileIconRemoveListener {
    fun onFileIconClick(attachment: Attachment?)

    fun onImagePreviewClick(attachment: ImageAttachment?)

    fun onLinkPreviewClick(attachment: LinkAttachment?)

    fun onShowMoreClick()

    /**
     * The video card was bound; its play tag holds the video.
     */
    fun initialVideoView(videoContainer: ViewGroup)

    /**
     * Gets the container to play in, the tapped attachment and its video form; each of the last
     * two may be null.
     */
    fun onVideoPlayClick(videoContainer: ViewGroup, attachment: Attachment?, videoAttachment: VideoAttachment?)
}
