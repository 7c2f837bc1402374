/*
 * Turns picked files into upload-ready LocalFile objects, downloads attachments behind a progress
 * notification, and routes a tapped attachment to a viewer, player, browser tab or download by its
 * runtime type. Viewing starts at show or showAttachment, which dispatch on the Attachable
 * subtype; image and video cases open preview activities, while other files pass through a storage
 * permission check into downloadFile, which hands the work to a background task.
 * onDownloadFileSuccess opens the saved file and marks that same notification complete. The only
 * shared state is STRING_NOTIFICATION_IDS, which downloadFile fills for items with string ids and
 * removeStringNotificationId clears after a download. Upload preparation runs in a fixed order:
 * copy, rotate, scale down, then thumbnail.
 */
package com.edmodo.app.util

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.util.Patterns
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.application.NotificationUtil
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.constant.Code
import com.edmodo.app.constant.MediaType
import com.edmodo.app.constant.PreviewAbility
import com.edmodo.app.model.datastructure.ActivityStudio
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.ZoomRecordingFile
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.model.datastructure.quizzes.QuizContent
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.multimedia.MultiMedia
import com.edmodo.app.page.attachment.AttachmentLoadingCallback
import com.edmodo.app.page.common.EdmodoWebViewActivity
import com.edmodo.app.page.common.GoogleMakeCopyWebViewActivity
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.page.common.video.JwplayerVideoViewerActivity
import com.edmodo.app.page.common.video.NativeVideoPlayerActivity
import com.edmodo.app.page.common.video.VideoPlayerActivity
import com.edmodo.app.widget.MediaPreviewImageView
import com.edmodo.library.core.datastructure.StringIdentifiable
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.launchUI
import java.io.File
import java.io.FileNotFoundException
import java.util.UUID
import kotlin.random.Random

/**
 * As a singleton object, its string-id list is shared by every caller in the process and lasts as
 * long as the process does.
 */
object AttachmentsUtil {

    /**
     * Holds a resource id, not a size; the pixel value is read from the context's resources when a
     * thumbnail is made.
     */
    private val RES_ID_THUMBNAIL_SIZE = R.integer.image_thumbnail_size
    /**
     * Resource id for the width limit above which an image is scaled down before upload, read at
     * use time like the thumbnail size.
     */
    private val RES_ID_UPLOAD_MAX_WIDTH = R.integer.image_upload_max_width
    /**
     * Download progress is reported on a 0..100 scale, so the value set on the notification reads
     * as a percentage; the success path sets it to this maximum to fill the bar.
     */
    private const val DOWNLOAD_FILE_NOTIFICATION_MAX_PROGRESS = 100

    // Maps string ids to integer notification ids by their index in this list.
    private val STRING_NOTIFICATION_IDS = mutableListOf<String?>()

    /**
     * Name and size are always read from the caller's original uri; a fresh unique id is generated
     * for the returned object. Only when preparing for upload is the uri replaced by a private
     * copy, then by rotated and scaled versions, so the thumbnail is made from exactly the image
     * that will be uploaded.
     */
    @JvmStatic
    fun createLocalFile(context: Context?, uri: Uri?, shouldPrepareForUpload: Boolean): LocalFile {
        val fileName = FileUtil.getFileName(uri)
        val fileSize = FileUtil.getFileSize(context, uri)

        val localFile = LocalFile(DeviceUtil.generateUniqueUUID(), uri, fileName, fileSize)

        if (shouldPrepareForUpload) {
            // Starts upload progress at zero so the upload UI begins empty.
            localFile.uploadPercentage = 0
            // Resolves to the private three-argument overload, which copies the content and
            // repoints localFile.uri; the rotate and scale steps then read that copy instead of
            // the caller's uri.
            createLocalFile(context, uri, localFile)
            // Rotation runs before scaling so the width check in the next step sees the image as
            // it will be displayed.
            rotateImageIfNecessary(context, localFile)
            scaleDownForUploadIfNecessary(context, localFile)
            setThumbnailIfImage(context, localFile)
        }

        return localFile
    }

    /**
     * Non-images are left untouched. For images, the current uri is scaled into a square bound of
     * thumbnailSize on each side; if the descriptor can't be opened or scaling returns null,
     * thumbnailFile and thumbUrl keep whatever they held.
     */
    private fun setThumbnailIfImage(context: Context?, localFile: LocalFile) {
        context ?: return
        // 3 is the image media type
        if (FileUtil.getMediaTypeFromFileExtension(localFile.originalFilename) == MediaType.IMAGE) {

            val thumbnailSize = context.resources.getInteger(RES_ID_THUMBNAIL_SIZE)

            getFileDescriptor(context, localFile.uri)?.let { fileDescriptor ->
                val thumbnailImageFile = BitmapUtil.scaleImageFromFile(fileDescriptor, thumbnailSize, thumbnailSize)
                if (thumbnailImageFile != null) {
                    localFile.thumbnailFile = thumbnailImageFile
                    // thumbUrl stores the thumbnail as a file-scheme uri string, alongside the
                    // File object itself.
                    localFile.thumbUrl = Uri.fromFile(thumbnailImageFile).toString()
                }
            }
        }
    }

    /**
     * Only OneDrive and Google Drive items are removed here. Discover resource ids added by
     * downloadFile stay in the list, so their indexes remain taken. The entry's slot is cleared
     * rather than removed, so later entries keep their indexes.
     */
    fun removeStringNotificationId(item: Attachable) {
        if (item is OneDriveLibraryItem || item is GoogleDriveLibraryItem) {
            // Only OneDrive and Google Drive items get here, so the id is a string; indexOf
            // compares with equals, matching the value downloadFile added.
            val id = (item as? StringIdentifiable)?.id
            val index = STRING_NOTIFICATION_IDS.indexOf(id)
            // If the id is null, indexOf(null) finds an already cleared slot and setting it to
            // null again changes nothing.
            if (index >= 0) STRING_NOTIFICATION_IDS[index] = null
        }
    }

    /**
     * Names the whole-quiz PDF from title and quiz id; for example title "Unit 3  Quiz" with id 42
     * becomes "Unit 3  Quiz-42.pdf" and then "Unit_3_Quiz-42.pdf", since each run of whitespace
     * turns into one underscore.
     */
    fun downloadQuizSubmissionsPDF(
        fragment: Fragment,
        quizId: Long,
        quizTitle: String?
    ) {
        var filename = "$quizTitle-$quizId.pdf"
        filename = filename.replace("\\s+".toRegex(), "_")

        // A submission id of 0 tells the private overload that this is a whole-quiz download.
        downloadQuizSubmissionsPDF(fragment, filename, quizId, 0)
    }

    /**
     * Names one submitter's PDF; title "Quiz A", quiz id 7 and submitter "Student One" give
     * "Quiz_A-7-Student_One.pdf" after whitespace replacement.
     */
    fun downloadQuizSubmissionPDF(
        fragment: Fragment,
        quizId: Long,
        quizSubmissionId: Long,
        quizTitle: String?,
        submitterName: String?
    ) {
        var filename = "$quizTitle-$quizId-$submitterName.pdf"
        filename = filename.replace("\\s+".toRegex(), "_")

        // The quiz id goes in as 0 so the private overload downloads only the given submission.
        downloadQuizSubmissionsPDF(fragment, filename, 0, quizSubmissionId)
    }

    /**
     * Posts a notification at 0 of 100, shows a wait indicator on the fragment, then launches
     * DownloadQuizSubmissionsPdfTask on an IO coroutine with the same builder, manager and id so
     * it can keep updating that one notification.
     */
    private fun downloadQuizSubmissionsPDF(
        fragment: Fragment,
        filename: String,
        quizId: Long,
        quizSubmissionId: Long
    ) {
        // A detached fragment has no context, so nothing is posted or launched.
        val context = fragment.context ?: return

        // Both ids at zero means neither public entry point supplied a usable id, so the user gets
        // a failure toast and no download starts.
        if (quizId == 0L && quizSubmissionId == 0L) {
            ToastUtil.showLong(R.string.download_fail)
            return
        }

        val notificationService = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val notificationBuilder = NotificationUtil
            .getNotificationBuilder(context, "com.fusionprojects.edmodo-notification2")
            .setContentTitle(filename)
            .setContentText(context.getString(R.string.download_notification))
            .setProgress(DOWNLOAD_FILE_NOTIFICATION_MAX_PROGRESS, 0, false)
            .setAutoCancel(true)

        val notification = notificationBuilder.build()
        // This is the id the task later uses to update or replace the notification just posted.
        val notificationId = Random(100000).nextInt()
        notificationService.notify(notificationId, notification)

        fragment.showWaitIndicator(
            false,
            context.getString(R.string.download_notification),
            null
        )

        launchIO(task = DownloadQuizSubmissionsPdfTask(notificationBuilder, notificationService, notificationId, quizId,
            filename, quizSubmissionId, context, fragment))
    }

    /**
     * Picks a notification id, download url and file name by attachment type, sanitizes the name,
     * posts a 0-progress notification, then hands everything to DownloadFileTask on an IO
     * coroutine. A null context or file, or an unsupported type, returns before any notification
     * appears.
     */
    @JvmStatic
    fun downloadFile(context: Context?, file: Attachable?, googleDriveAccessToken: String?) {
        context ?: return
        file ?: return

        val notificationService = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val notificationBuilder = NotificationUtil
            .getNotificationBuilder(context, "com.fusionprojects.edmodo-notification2")
            .setContentTitle(file.title)
            .setContentText(context.getString(R.string.download_notification))
            .setProgress(DOWNLOAD_FILE_NOTIFICATION_MAX_PROGRESS, 0, false)
            .setAutoCancel(true)

        val notification = notificationBuilder.build()
        val notificationId: Int
        var downloadUrl: String?
        val fileName: String?

        when (file) {
            is com.edmodo.app.model.datastructure.File -> {
                // toInt keeps only the low 32 bits of the Long id, so the notification id is that
                // truncated value.
                notificationId = file.id.toInt()
                downloadUrl = file.downloadUrl
                fileName = file.title
            }
            is EdmodoLibraryItem -> {
                notificationId = file.id.toInt()
                // A library item downloads the File it wraps; if it wraps something else, url and
                // name are null and the name falls back to a random UUID below.
                val libraryFile = file.item as? com.edmodo.app.model.datastructure.File
                downloadUrl = libraryFile?.downloadUrl
                fileName = libraryFile?.title
            }
            is OneDriveLibraryItem -> {
                // String ids can't be notification ids directly, so the item's position in
                // STRING_NOTIFICATION_IDS is used: the first new id added gets index 0, the next
                // 1, and downloading the same id again reuses its index and updates the same
                // notification.
                val id = file.id
                if (!STRING_NOTIFICATION_IDS.contains(id))
                    STRING_NOTIFICATION_IDS.add(id)

                notificationId = STRING_NOTIFICATION_IDS.indexOf(id)
                val shareUrl = file.shareLinkUrl
                // SharePoint share links are rewritten by OneDriveUtil.getFixedUrl before
                // download; any other share link is used unchanged.
                downloadUrl =
                    if (OneDriveUtil.hasSharePointUrl(shareUrl)) OneDriveUtil.getFixedUrl(shareUrl) else shareUrl
                fileName = file.title

            }
            is GoogleDriveLibraryItem -> {
                val id = file.id
                if (!STRING_NOTIFICATION_IDS.contains(id))
                    STRING_NOTIFICATION_IDS.add(id)

                notificationId = STRING_NOTIFICATION_IDS.indexOf(id)
                // Downloads from the Drive selfLink; the caller's googleDriveAccessToken goes to
                // the task along with it.
                downloadUrl = file.selfLink
                fileName = file.title
            }
            is DiscoverSingleResource -> {
                // The numeric resource id is stored as a string so it shares the same index list
                // as the Drive ids.
                val id = file.id.toString()
                if (!STRING_NOTIFICATION_IDS.contains(id)) {
                    STRING_NOTIFICATION_IDS.add(id)
                }

                notificationId = STRING_NOTIFICATION_IDS.indexOf(id)
                val uri = UrlUtil.parse(file.url)
                // The name comes from the url's last path segment, so a url ending in
                // /files/sheet.pdf yields "sheet.pdf"; an unparseable url falls back to the id,
                // and a url with no segments gives null, which becomes a UUID below.
                fileName = if (uri != null) uri.lastPathSegment else id

                downloadUrl = file.url
            }
            is MultiMedia -> {
                notificationId = file.id.toInt()
                fileName = file.title
                downloadUrl = file.url
            }
            else -> {
                // Unsupported types are only logged; no notification is posted and no task starts.
                ExceptionLogUtil.log(IllegalArgumentException("Invalid content type: ${file.javaClass.name}"))
                return
            }
        }

        // An empty or missing name becomes a random UUID with no extension. Otherwise each of \ /
        // : * ? " < > | is replaced by two underscores, so "a/b:c.pdf" becomes "a__b__c.pdf".
        val fixedFileName = if (fileName.isNullOrEmpty()) {
            UUID.randomUUID().toString()
        } else {
            //replace special characters
            fileName!!.replace("""[\\/:*?"<>|]""".toRegex(), "__")
        }

        // Posting under the chosen id means a repeat download of the same item replaces its
        // existing notification rather than adding one.
        notificationService.notify(notificationId, notification)
        ToastUtil.showLong(R.string.download_notification)

        launchIO(task = DownloadFileTask(downloadUrl, fixedFileName, googleDriveAccessToken, notificationBuilder,
            notificationService, notificationId, context, file))
    }

    /**
     * Runs once the download has been written to saveToFile: it tries to open the file at once,
     * repoints the same notification at that file as complete, frees the item's string id slot,
     * asks the media scanner to index the file and shows a toast.
     */
    fun onDownloadFileSuccess(
        saveToFile: File,
        context: Context,
        notificationBuilder: NotificationCompat.Builder,
        notificationId: Int,
        file: Attachable
    ) {
        val notificationService =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK is required because the context may not be an Activity; CLEAR_TASK clears any
        // existing task of the target app's activity before launching.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // From API 24, handing a file-scheme uri to another app throws FileUriExposedException, so
        // the file is exposed through the FileProvider authority with read and write grants
        // instead.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            FileProvider.getUriForFile(
                context,
                AppSettings.current.fileProvider,
                saveToFile
            )
        } else {
            Uri.fromFile(saveToFile)
        }

        // From Android P, HEIC files are typed as generic images so image viewers offer to open
        // them.
        if (SdkVersionUtil.isEqualsOrLaterP() && FileUtil.isHeicType(uri)) {
            intent.setDataAndType(uri, "image/*")
        } else {
            intent.setDataAndType(uri, FileUtil.getMimeType(uri))
        }

        // Wraps the same view intent so tapping the finished notification opens the file again.
        val activityIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // A missing handler only produces a toast; the notification is still marked complete
        // below.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtil.showLong(R.string.unable_to_open_file_message, file.title.orEmpty())
        }

        notificationBuilder.setContentIntent(activityIntent)
        // The builder is the same one passed to the download task, so title and auto-cancel carry
        // over and only text, progress and tap action change.
        notificationBuilder.setContentText(context.getString(R.string.download_complete))
        notificationBuilder.setProgress(DOWNLOAD_FILE_NOTIFICATION_MAX_PROGRESS, DOWNLOAD_FILE_NOTIFICATION_MAX_PROGRESS, false)
        notificationService.notify(notificationId, notificationBuilder.build())

        //Remove from string id when download is done
        removeStringNotificationId(file)

        // Asks the media scanner to index the downloaded file
        context.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(saveToFile)
            )
        )

        // The toast reuses the completion text set on the notification.
        val successMessage = context.getString(R.string.download_complete)
        ToastUtil.showLong(successMessage)
    }

    /**
     * Copies the uri's content into a temp file in the "Uploads" directory and points
     * localFile.uri at the copy, so later steps read and replace a file the app owns. If no temp
     * file can be created, the original uri is kept.
     */
    private fun createLocalFile(context: Context?, uri: Uri?, localFile: LocalFile) {
        val fileName = FileUtil.getFileName(uri)
        val tempFile = FileUtil.createTempFile(context, fileName, "Uploads")

        if (tempFile != null) {
            FileUtil.writeToTempFile(context, uri, tempFile.absolutePath)
            localFile.uri = FileUtil.getFileUri(context, tempFile)
        } else {
            localFile.uri = uri
        }
    }

    /**
     * Only images are rotated; the EXIF rotation is read from a file path derived from the uri,
     * and a degree of 0 or below leaves the image as is. A rotated copy replaces the current file
     * through resetLocalFileUri.
     */
    private fun rotateImageIfNecessary(context: Context?, localFile: LocalFile) {
        context ?: return

        if (FileUtil.getMediaTypeFromFileExtension(localFile.originalFilename) == MediaType.IMAGE) {

            val filePath = FileUtil.getFilePath(context, localFile.uri)
            val imageRotationDegree = BitmapUtil.getImageRotateDegree(filePath)
            val fileDescriptor = getFileDescriptor(context, localFile.uri)

            if (fileDescriptor != null && imageRotationDegree > 0) {
                val rotatedImageFile =
                    BitmapUtil.rotateImageFromFile(fileDescriptor, imageRotationDegree)
                resetLocalFileUri(context, localFile, rotatedImageFile)
            }
        }
    }

    /**
     * Images no wider than the configured maximum are left alone. A wider one is scaled with the
     * maximum as its width bound and its own height as the height bound, so width alone triggers
     * scaling; for example a 4000-pixel-wide image with a 1600 limit is bounded to 1600 wide.
     */
    private fun scaleDownForUploadIfNecessary(context: Context?, localFile: LocalFile) {
        context ?: return

        if (FileUtil.getMediaTypeFromFileExtension(localFile.originalFilename) == MediaType.IMAGE) {
            getFileDescriptor(context, localFile.uri)?.let { fileDescriptor ->
                val (imageWidth, imageHeight) = BitmapUtil.getImageDimensions(fileDescriptor)
                val scaledImageMaxWidth = context.resources.getInteger(RES_ID_UPLOAD_MAX_WIDTH)
                if (imageWidth > scaledImageMaxWidth) {
                    val scaledImageFile = BitmapUtil.scaleImageFromFile(
                        fileDescriptor,
                        scaledImageMaxWidth,
                        imageHeight
                    )
                    resetLocalFileUri(context, localFile, scaledImageFile)
                }
            }
        }
    }

    /**
     * A null result from rotating or scaling changes nothing. Otherwise the previous temp file is
     * deleted before the uri is switched, so copy, rotated and scaled versions don't pile up, and
     * the size is re-read because the bytes changed.
     */
    private fun resetLocalFileUri(context: Context, localFile: LocalFile, tempFile: File?) {
        tempFile?.let {
            FileUtil.deleteTempFile(context, localFile.uri)
            // The new uri is file-scheme, unlike the uri FileUtil.getFileUri gave the first copy.
            val fileUri = Uri.fromFile(tempFile)
            localFile.uri = fileUri
            localFile.size = FileUtil.getFileSize(context, fileUri)
        }
    }

    /**
     * Opens the uri read-only; a null uri, a missing file or denied access yields null, with the
     * exception logged, and every caller treats null as a reason to skip its step.
     */
    private fun getFileDescriptor(context: Context, uri: Uri?): ParcelFileDescriptor? {
        uri ?: return null

        try {
            return context.contentResolver.openFileDescriptor(uri, "r")
        } catch (e: FileNotFoundException) {
            ExceptionLogUtil.log(e)
        } catch (e: SecurityException) {
            ExceptionLogUtil.log(e)
        }

        return null
    }

    /**
     * The first matching type wins, so a class that matches more than one of these checks goes to
     * the earliest branch. A null item and unknown types are only logged.
     */
    fun show(context: Context?, item: Attachable?, previewAbility: Int, callback: ActivityIntentCallback?) {
        when (item) {
            is Link -> determineIfLinkIsFile(context, item, previewAbility, callback)
            is ActivityStudio -> showActivityStudio(context, item)
            is Embed -> showLinkOrEmbed(context, item, previewAbility, callback)
            is com.edmodo.app.model.datastructure.File -> showFile(context, item, previewAbility)
            is ZoomRecordingFile -> showZoomRecording(context, item)
            is QuizContent -> showTimelineItemPreview(context, item, callback)
            is Assignment -> showTimelineItemPreview(context, item, callback)
            is EdmodoLibraryItem -> showEdmodoLibraryItem(context, item, previewAbility, callback)
            is OneDriveLibraryItem -> showOneDriveLibraryItem(context, item, previewAbility)
            is GoogleDriveLibraryItem -> showGoogleDriveLibraryItem(context, item, previewAbility)
            is LocalFile -> showUploadedFile(context, item, previewAbility)
            is Message -> ActivityUtil.startActivity(context, callback?.getMessageDetailIntent(item, false))
            null -> ExceptionLogUtil.log(IllegalStateException("Attachable is null."))
            else -> ExceptionLogUtil.log(IllegalArgumentException("Invalid attachable type."))
        }
    }

    /**
     * Requires a link whose url matches Patterns.WEB_URL; otherwise a short invalid-link toast is
     * shown. Branch order matters: a resource detail url such as the platform domain followed by
     * /discover/resource/123 also contains the domain followed by /discover, so the detail check
     * must come first or the detail page would never open.
     */
    private fun determineIfLinkIsFile(context: Context?, link: Link?, previewAbility: Int, intentCallback: ActivityIntentCallback?) {
        val url = link?.linkUrl

        if (link != null && url != null && Patterns.WEB_URL.matcher(url).matches()) {
            when {
                // Google Drive links are checked on a UI coroutine by DetermineLinkIsFileTask
                // rather than routed here.
                url.contains("drive.google.com") -> {
                    launchUI(task = DetermineLinkIsFileTask(link, context, previewAbility, intentCallback))
                }
                url.contains(".sharepoint.com") -> {
                    showLinkOrEmbed(context, link, previewAbility, intentCallback)
                }
                // Each branch that needs the callback is skipped when it is null, so such urls
                // fall through to showLinkOrEmbed.
                intentCallback != null && isDiscoverResourceDetailPageUrl(url) -> {
                    ActivityUtil.startActivity(context, intentCallback.getResourceDetailIntent(url))
                }
                intentCallback != null && isDiscoverPageUrl(url) -> {
                    ActivityUtil.startActivity(context, intentCallback.getDiscoverTabIntent())
                }
                intentCallback != null && isAnnouncementPageUrl(url) -> {
                    showAnnouncement(context, link, previewAbility, intentCallback, url)
                }
                else -> {
                    showLinkOrEmbed(context, link, previewAbility, intentCallback)
                }
            }
        } else {
            ToastUtil.showShort(R.string.invalid_link)
        }
    }

    /**
     * A plain substring test against the configured platform domain; a null url gives false.
     */
    fun isDiscoverResourceDetailPageUrl(url: String?): Boolean {
        return url?.contains(AppSettings.current.platformDomain + "/discover/resource") ?: false
    }

    private fun isDiscoverPageUrl(url: String?): Boolean {
        return url?.contains(AppSettings.current.platformDomain + "/discover") ?: false
    }

    private fun isAnnouncementPageUrl(url: String?): Boolean {
        return url?.contains(AppSettings.current.platformDomain + "/announcement") ?: false
    }

    /**
     * Takes the second path segment as the announcement id, so a path of /announcement/555 gives
     * segments "announcement" and "555" and opens announcement 555. A missing or non-numeric
     * segment falls back to showing the link normally.
     */
    private fun showAnnouncement(context: Context?, attachment: Attachable, previewAbility: Int, intentCallback: ActivityIntentCallback, url: String) {
        var annoId: String? = null

        val uri = Uri.parse(url)
        uri?.pathSegments?.let { pathSegments ->
            // The announcement id is the second path segment
            if (pathSegments.size > 1) {
                val secondSegment = uri.pathSegments[1]
                annoId = secondSegment
            }
        }

        annoId?.toLongOrNull()?.let {
            ActivityUtil.startActivity(context, intentCallback.getAnnouncementDetailIntent(it))
        } ?: run {
            showLinkOrEmbed(context, attachment, previewAbility, intentCallback)
        }
    }

    /**
     * Only Link and Embed are handled; any other attachment type does nothing here.
     */
    fun showLinkOrEmbed(context: Context?, attachment: Attachable, previewAbility: Int, intentCallback: ActivityIntentCallback?) {
        when (attachment) {
            is Link -> {
                val url = attachment.linkUrl

                if (url != null && isPostLink(url)) {
                    // The greedy pattern strips everything up to the last slash, so a post url
                    // ending in /post/987 leaves "987"; trailing text that isn't a number gives
                    // null and nothing opens.
                    val messageId = url.replaceFirst(".*/".toRegex(), "").toLongOrNull()

                    //Open message detail view
                    if (messageId != null && intentCallback != null) {
                        ActivityUtil.startActivity(context, intentCallback.getMessageDetailIntent(messageId))
                    }
                } else if (isYoutubeUrl(url)) {
                    showYouTubeVideo(context, attachment, url)
                } else {
                    // Links that are neither posts nor YouTube videos go to DeepLinkUtil, which
                    // gets an Activity resolved from the context.
                    DeepLinkUtil.handleLink(ActivityUtil.getActivity(context), url)
                }
            }
            is Embed -> {
                val embedHtmlContent = attachment.content
                // Without an originating url, the embed's raw HTML is checked for a YouTube video
                // instead.
                val linkUrl = attachment.originatingLinkUrl ?: embedHtmlContent

                // HTML that mentions either player marker opens in the JW Player viewer before any
                // YouTube check.
                if (embedHtmlContent != null && (embedHtmlContent.contains("jwplayer") || embedHtmlContent.contains("jwplatform"))) {
                    ActivityUtil.startActivity(context, JwplayerVideoViewerActivity.createIntent(attachment))
                } else if (isYoutubeUrl(linkUrl)) {
                    showYouTubeVideo(context, attachment, linkUrl)
                } else if (context != null) {
                    BrowserUtil.launchEdmodoCustomTab(context, attachment, previewAbility)
                }
            }
        }
    }

    /**
     * On API 23 and later YouTube plays in the native player activity; older versions open the
     * no-cookie embed address in a custom tab, and with a null context nothing opens.
     */
    private fun showYouTubeVideo(context: Context?, attachment: Attachable, url: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityUtil.startActivity(context, NativeVideoPlayerActivity.createIntent(attachment))
        } else if (context != null) {
            //Older versions open the no-cookie embed url in a custom tab.
            BrowserUtil.launchEdmodoCustomTab(context, getNoCookieYoutubeUrl(url))
        }
    }

    @JvmStatic
    fun isYoutubeUrl(url: String?): Boolean {
        return url != null && com.edmodo.library.ui.util.VideoUtil.isYouTubeVideo(url)
    }

    /**
     * Builds the no-cookie embed address from the extracted video id; when no id can be extracted,
     * the input is returned unchanged, including null.
     */
    @JvmStatic
    fun getNoCookieYoutubeUrl(url: String?): String? {
        val id = url?.let { com.edmodo.library.ui.util.VideoUtil.getYouTubeVideoId(it) }
        if (!id.isNullOrEmpty()) {
            return "https://www.youtube-nocookie.com/embed/$id"
        }

        return url
    }

    private fun isPostLink(url: String?): Boolean {
        // Must match the whole string: http or https, a host containing the fixed word in the
        // pattern, then messages, post or posts and digits only, so a url ending in /posts/12
        // matches but one with a trailing slash or query does not.
        return url?.matches("""https?://[^/]*edmodo[^/]*/(messages|post|posts)/\d+""".toRegex()) ?: false
    }

    /**
     * The result only feeds extension-based media type detection, so fileType is preferred, then
     * title, then the download url.
     */
    private fun getFilenameOrExtension(file: com.edmodo.app.model.datastructure.File?): String? {
        val title = file?.fileType ?: file?.title
        return title ?: file?.downloadUrl
    }

    private fun showZoomRecording(context: Context?, file: ZoomRecordingFile?) {
        // A null recording or a non-positive id is ignored.
        if (file != null && file.id > 0) {
            ActivityUtil.startActivity(context, EdmodoWebViewActivity.createIntent(file.playUrl))
        }
    }

    private fun showActivityStudio(context: Context?, file: ActivityStudio) {
        ActivityUtil.startActivity(context, EdmodoWebViewActivity.createIntent(file.url))
    }

    /**
     * Images and videos both open in the image preview activity here; any other file goes to the
     * download path without a Drive token.
     */
    fun showFile(context: Context?, file: com.edmodo.app.model.datastructure.File, previewAbility: Int) {
        when (FileUtil.getMediaTypeFromFileExtension(getFilenameOrExtension(file))) {
            // Image and video media types
            MediaType.IMAGE, MediaType.VIDEO -> showImage(context, file, previewAbility)
            else -> checkPermission(context, file, null)
        }
    }

    private fun showImage(context: Context?, item: Attachable, previewAbility: Int) {
        ActivityUtil.startActivity(context, ImagePreviewActivity.createIntent(item, previewAbility))
    }

    private fun showVideo(context: Context?, item: Attachable, previewAbility: Int) {
        ActivityUtil.startActivity(context, VideoPlayerActivity.createIntent(item, previewAbility))
    }

    /**
     * Only a BaseActivity can hold the permission callback, so any other context does nothing.
     * When write permission is missing, CheckPermissionWithToken is stored so the download can
     * resume with the same token once the user answers.
     */
    private fun checkPermission(context: Context?, file: Attachable, googleDriveAccessToken: String?) {
        context ?: return
        if (context !is BaseActivity<*>) return

        //first check, if no permission, callback and require for permission.
        //Second check, if granted, download file.
        if (PermissionsUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE).not()) {
            // Need write permission of external storage to write file to directory.
            context.permissionCallback = CheckPermissionWithToken(context, file, googleDriveAccessToken)
            PermissionsUtil.checkAndRequestPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            downloadFile(context, file, googleDriveAccessToken)
        }
    }

    /**
     * Needs an Activity and a callback; the request code lets the caller's result handler
     * recognize the preview's result.
     */
    private fun showTimelineItemPreview(context: Context?, attachment: Attachable, activityIntentCallback: ActivityIntentCallback?) {
        if (context is Activity && activityIntentCallback != null) {
            ActivityUtil.startActivityForResult(
                context,
                activityIntentCallback.getTimelinePreviewIntent(attachment),
                Code.LIBRARY_DISPLAY_ITEM_DETAILS
            )
        }
    }

    /**
     * Dispatches on typeInt. The wrapper item, not the inner file, is passed to showImage and
     * checkPermission, so downloadFile's library-item branch later unwraps the File from it.
     */
    private fun showEdmodoLibraryItem(context: Context?, item: EdmodoLibraryItem, previewAbility: Int, activityIntentCallback: ActivityIntentCallback?) {
        val libraryItem = item.item

        when (item.typeInt) {
            // File
            1 -> {
                val file = libraryItem as? com.edmodo.app.model.datastructure.File

                when (FileUtil.getMediaTypeFromFileExtension(getFilenameOrExtension(file))) {
                    MediaType.IMAGE, MediaType.VIDEO -> showImage(context, item, previewAbility)
                    else -> checkPermission(context, item, null)
                }
            }
            // Link
            2 -> {
                determineIfLinkIsFile(
                    context,
                    libraryItem as? Link,
                    previewAbility,
                    activityIntentCallback
                )
            }
            // Embed
            3 -> {
                libraryItem?.let { showLinkOrEmbed(context, it, previewAbility, activityIntentCallback) }
            }
            // These types open the timeline preview with the wrapper item.
            4, 5 -> {
                showTimelineItemPreview(context, item, activityIntentCallback)
            }
            // Wrapped library items
            7, 8 -> {
                // Unwraps one level and dispatches again on the inner item; recursion stops when
                // the inner item is not a library item.
                if (libraryItem is EdmodoLibraryItem) {
                    showEdmodoLibraryItem(context, libraryItem, previewAbility, activityIntentCallback)
                }
            }
            // Zoom recording
            10 -> {
                showZoomRecording(context, (libraryItem as? ZoomRecordingFile))
            }
            else -> {
                // Unknown types are only logged.
                ExceptionLogUtil.log(IllegalArgumentException("Invalid library item type:${item.typeInt}"))
            }
        }
    }

    /**
     * Media type comes from the title: images open the preview, videos open the video player, and
     * anything else goes to download.
     */
    private fun showOneDriveLibraryItem(context: Context?, item: OneDriveLibraryItem, previewAbility: Int) {
        when (FileUtil.getMediaTypeFromFileExtension(item.title)) {
            MediaType.IMAGE -> showImage(context, item, previewAbility)
            MediaType.VIDEO -> showVideo(context, item, previewAbility)
            else -> checkPermission(context, item, null)
        }
    }

    /**
     * Only plain files are previewed or downloaded, with the item's own access token passed along
     * for download; Google Docs-style files and drawings open in a web view, and any other type
     * does nothing.
     */
    private fun showGoogleDriveLibraryItem(context: Context?, item: GoogleDriveLibraryItem, previewAbility: Int) {
        when (item.type) {
            GoogleDriveLibraryItem.TYPE_FILE -> {
                when (FileUtil.getMediaTypeFromFileExtension(item.title)) {
                    MediaType.IMAGE -> {
                        ActivityUtil.startActivity(context, ImagePreviewActivity.createIntent(item, previewAbility))
                    }
                    MediaType.VIDEO -> {
                        showVideo(context, item, previewAbility)
                    }
                    else -> {
                        checkPermission(context, item, item.accessToken)
                    }
                }
            }
            GoogleDriveLibraryItem.TYPE_GOOGLE_FILE, GoogleDriveLibraryItem.TYPE_GOOGLE_DRAWING -> {
                ActivityUtil.startActivity(context, EdmodoWebViewActivity.createIntent(item, previewAbility))
            }
        }
    }

    private fun showUploadedFile(context: Context?, localFile: LocalFile, previewAbility: Int) {
        // Prefer the uploaded S3 filename over the original one.
        val fileName = localFile.s3Filename ?: localFile.originalFilename
        // Images and videos open their viewers directly; other types are opened by another app
        // through a view intent.
        when (FileUtil.getMediaTypeFromFileExtension(fileName)) {
            MediaType.IMAGE -> {
                ActivityUtil.startActivity(
                    context,
                    ImagePreviewActivity.createIntent(localFile, previewAbility)
                )
            }
            MediaType.VIDEO -> {
                showVideo(context, localFile, previewAbility)
            }
            else -> {
                val uri = localFile.uri
                val filePath = uri?.path

                // A file-scheme uri is re-exposed through the FileProvider authority so the viewer
                // app can read it with the granted permission.
                if (context != null && filePath != null && uri?.scheme == ContentResolver.SCHEME_FILE) {
                    val fileProviderAuthority = AppSettings.current.fileProvider
                    val file = File(filePath ?: "")
                    val newUri = FileProvider.getUriForFile(context, fileProviderAuthority, file)

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = newUri
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    // Check if the file is in external storage and requires permission
                    if (isExternalStorageFile(file) &&
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED && context is BaseActivity<*>
                    ) {
                        // If file is in external storage and permission not granted, request the necessary permissions
                        context.permissionCallback = ShowUploadedFileCallback(context, intent)

                        // Asks for read and write together with request code 1; the stored
                        // ShowUploadedFileCallback carries the intent so the file can open after
                        // the user answers.
                        ActivityCompat.requestPermissions(
                            context, arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ),
                            1
                        )
                    } else {
                        // Otherwise open the file directly
                        ActivityUtil.startActivity(context, intent)
                    }
                } else {
                    // If path is null or scheme is not 'file', handle the URI directly
                    val intent = Intent(Intent.ACTION_VIEW)
                    // Content uris and others are handed over unchanged with a read grant.
                    intent.data = localFile.uri
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    ActivityUtil.startActivity(context, intent)
                }
            }
        }
    }

    /**
     * Canonical paths resolve symlinks and ".." parts before the prefix comparison; any exception
     * while resolving yields false.
     */
    private fun isExternalStorageFile(file: File): Boolean {
        var isExternal = false
        try {
            val canonicalPath = file.canonicalPath
            val externalStoragePath = Environment.getExternalStorageDirectory().canonicalPath
            isExternal = canonicalPath.startsWith(externalStoragePath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isExternal
    }

    /**
     * Media type comes from the title: images load the download url as a preview, videos get a
     * thumbnail from that url, and other types are logged with the view unchanged.
     */
    @JvmStatic
    fun loadImage(imageView: MediaPreviewImageView?, file: com.edmodo.app.model.datastructure.File) {
        imageView ?: return

        val mediaType = FileUtil.getMediaTypeFromFileExtension(file.title)
        val imageDownloadUrl = file.downloadUrl

        when (mediaType) {
            MediaType.IMAGE -> {
                imageView.setImagePreview(imageDownloadUrl)
            }
            MediaType.VIDEO -> {
                VideoUtil.setOrCreateVideoThumbnail(imageView, imageDownloadUrl)
            }
            else -> {
                ExceptionLogUtil.log(
                    IllegalArgumentException(
                        "Trying to load image/video with invalid media type: $mediaType"
                    )
                )
            }
        }
    }

    /**
     * The app flavor check decides between the classroom route, which goes through show with a
     * callback, and the parents route, which uses custom tabs.
     */
    @JvmStatic
    fun showAttachment(context: Context?, item: Attachable?, previewAbility: Int) {
        if (Edmodo.isClassroomApp()) {
            showClassroomAttachment(context, item, previewAbility)
        } else {
            showParentsAttachment(context, item, previewAbility)
        }
    }

    /**
     * Dispatches by type. Google Docs links go to any app that handles a plain view intent,
     * YouTube links and embeds to the video player, viewable files to the image preview or a
     * custom tab, and files that can't be viewed to download.
     */
    private fun showParentsAttachment(context: Context?, item: Attachable?, previewAbility: Int) {
        when (item) {
            is Link -> {
                val url = item.linkUrl

                if (!item.googleDocType.isNullOrEmpty()) {
                    // Google Docs links are handed to an app that can view them.
                    if (url != null) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        context?.startActivity(intent)
                    }
                } else if (isYoutubeUrl(url)) {
                    showYouTubeVideo(context, item, url)
                } else if (context != null) {
                    BrowserUtil.launchParentsCustomTab(context, item)
                }
            }
            is ZoomRecordingFile -> {
                showZoomRecording(context, item)
            }
            is Embed -> {
                var linkUrl = item.originatingLinkUrl

                if (linkUrl == null) {
                    // Without an originating url, the embed's HTML content is checked for YouTube
                    // instead.
                    linkUrl = item.content
                }

                // YouTube videos are shown in the video player
                if (isYoutubeUrl(linkUrl)) {
                    showYouTubeVideo(context, item, linkUrl)
                } else if (context != null) {
                    BrowserUtil.launchParentsCustomTab(context, item)
                }
            }
            is com.edmodo.app.model.datastructure.File -> {
                if (FileUtil.isFileViewable(item.title)) {
                    if (FileUtil.getMediaTypeFromFileExtension(item.title) == MediaType.IMAGE) {
                        // This route always previews with PreviewAbility.VIEW, whatever
                        // previewAbility the caller passed.
                        val intent = ImagePreviewActivity.createIntent(item, PreviewAbility.VIEW)
                        context?.startActivity(intent)
                    } else if (context != null) {
                        BrowserUtil.launchParentsCustomTab(context, item)
                    }
                } else {
                    checkPermission(context, item)
                }
            }
            else -> {
                // Any other non-null attachment opens in a parents custom tab.
                if (item != null && context != null) {
                    BrowserUtil.launchParentsCustomTab(context, item)
                }
            }
        }
    }

    /**
     * Same flow as the private overload, but a null file returns early, the stored callback is
     * CheckPermissionWithoutToken, and the download runs with no Drive token.
     */
    fun checkPermission(context: Context?, file: Attachable?) {
        file ?: return
        if (context !is BaseActivity<*>) return

        //first check, if no permission, callback and require for permission.
        //Second check, if granted, download file.
        if (PermissionsUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE).not()) {
            // Need write permission of external storage to write file to directory.
            context.permissionCallback = CheckPermissionWithoutToken(context, file)
            PermissionsUtil.checkAndRequestPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            downloadFile(context, file, null)
        }
    }

    /**
     * Shows a worksheet's link in a Google app or a web view.
     * @param isEditMode whether the worksheet is resolved before its link is shown.
     */
    fun showMakeCopyWorksheet(fragment: Fragment, worksheet: Worksheet, timelineItemId: String?,
        creatorId: Long, previewAbility: Int, isEditMode: Boolean, callback: AttachmentLoadingCallback?) {
        // A file worksheet is never opened here; only a toast is shown, and its text depends on
        // the mode. Both toasts are formatted with the web path.
        if (worksheet.resourceType == "file" && worksheet.originalResource is com.edmodo.app.model.datastructure.File) {

            if (isEditMode) {
                ToastUtil.showShort(R.string.microsoft_worksheet_message_2, AppSettings.current.newWebPath)
            } else {
                ToastUtil.showShort(R.string.cannot_view_the_worksheet, AppSettings.current.newWebPath)
            }

        } else if (worksheet.resourceType == "link" && worksheet.originalResource is Link) {
            // Normal link or make copied link.
            if (isEditMode) {
                resolveWorksheet(fragment, worksheet, timelineItemId, callback)
            } else {
                // A missing title or url becomes an empty string rather than stopping the launch.
                val title = (worksheet.originalResource as? Link)?.title ?: ""
                val googleUrl = (worksheet.originalResource as? Link)?.linkUrl ?: ""
                startGoogleAppOrWebView(fragment, title, googleUrl)
            }
        } else {
            // Any other resource type or mismatched resource shows the edit-mode toast and logs
            // the worksheet's title and type.
            ToastUtil.showShort(R.string.microsoft_worksheet_message_2, AppSettings.current.newWebPath)
            ExceptionLogUtil.log(IllegalArgumentException("Could not show this work sheet. Attachment name: " +
                    "${worksheet.title}, resource type: ${worksheet.resourceType}"))
        }
    }

    /**
     * Only file worksheets go on to showFile with the SAVE ability, so an image or video worksheet
     * still opens the preview while other files download.
     */
    fun downloadWorksheet(fragment: Fragment, worksheet: Worksheet) {
        if (worksheet.resourceType == "file" && worksheet.originalResource is com.edmodo.app.model.datastructure.File) {
            val originalResource = worksheet.originalResource as? com.edmodo.app.model.datastructure.File ?: return
            showFile(fragment.context, originalResource, PreviewAbility.SAVE)
        } else {
            ToastUtil.showShort(R.string.cannot_view_the_worksheet, AppSettings.current.newWebPath)
        }
    }

    fun determineIfLinkIsMakeCopied(fragment: Fragment, link: Link, previewAbility: Int) {
        val url = link.linkUrl
        // Only links containing the Google Docs host skip showAttachment and go straight to the
        // Google app or web view.
        if (url.isNullOrEmpty() || !url.contains("docs.google.com")) {
            showAttachment(fragment.context, link, previewAbility)
        } else {
            //Google Docs link.
            startGoogleAppOrWebView(fragment, link.title, url)
        }
    }

    // It is normal link and make copied link
    private fun startGoogleAppOrWebView(fragment: Fragment, title: String?, url: String) {
        // Substring checks run in order, and each also requires its editor app to be installed.
        // For example, a spreadsheet url with the Sheets app missing moves on to the document
        // check and opens in the web view unless the url also contains "document".
        val urlUri = Uri.parse(url)
        if (url.contains("spreadsheets") && AppUtil.checkPackInfo("com.google.android.apps.docs.editors.sheets")) {
            startGoogleOfficeApp(fragment, urlUri)
        } else if (url.contains("document") && AppUtil.checkPackInfo("com.google.android.apps.docs.editors.docs")) {
            startGoogleOfficeApp(fragment, urlUri)
        } else if (url.contains("presentation") && AppUtil.checkPackInfo("com.google.android.apps.docs.editors.slides")) {
            startGoogleOfficeApp(fragment, urlUri)
        } else {
            ActivityUtil.startActivity(fragment, GoogleMakeCopyWebViewActivity.createIntent(title, url))
        }
    }

    /**
     * Sends a plain view intent; the package check above only confirms an editor is installed, and
     * the system picks which app handles it.
     */
    private fun startGoogleOfficeApp(fragment: Fragment, uri: Uri) {
        ActivityUtil.startActivity(fragment, Intent(Intent.ACTION_VIEW, uri))
    }

    private fun resolveWorksheet(
        fragment: Fragment,
        worksheet: Worksheet,
        timelineItemId: String?,
        callback: AttachmentLoadingCallback?
    ) {
        // The task is started on a UI coroutine tied to the fragment, and gets the callback so
        // loading can be reported.
        launchUI(fragment, task = ResolveWorksheetTask(callback, worksheet, fragment))
    }

    private fun showClassroomAttachment(context: Context?, item: Attachable?, previewAbility: Int) {
        // A null context produces a null callback, so branches in show that need the callback do
        // nothing.
        show(context, item, previewAbility, context?.let { ShowClassroomAttachmentCallback(it) })
    }

    @JvmStatic
    fun getShareLink(message: Message?): Link? {
        if (message == null) {
            return null
        }

        // Elvis binds looser than +, so the stored share url wins and only its absence builds
        // prefix plus id; a prefix ending in /post/ with id 42 gives that prefix followed by "42".
        val shareUrl = message.shareUrl ?: AppSettings.current.urlPostPrefix + message.id
        val shareImage = message.creator?.smallAvatar

        return Link(message.contentText, shareUrl, shareImage, false)
    }

    /**
     * Handles a resolved worksheet like the view path: links open in a Google app or the web view,
     * and files or missing resources get the toast.
     */
    fun onResolveWorksheetSuccess(response: Worksheet, fragment: Fragment) {
        if (response.resourceType == "file" && response.file != null) {
            ToastUtil.showShort(R.string.microsoft_worksheet_message_2, AppSettings.current.newWebPath)
        } else if (response.resourceType == "link" && response.link != null) {
            // A null link url becomes an empty string, which goes to the web view unless it
            // matches an editor.
            startGoogleAppOrWebView(fragment, response.link.title, response.link.linkUrl ?: "")
        } else {
            ToastUtil.showShort(R.string.microsoft_worksheet_message_2, AppSettings.current.newWebPath)
        }
    }

    /**
     * Supplies the intents for screens that routing in this object opens but doesn't build itself;
     * the message-detail overloads cover post urls by id and attachments that are messages.
     * getDiscoverTabIntent may return null.
     */
    interface ActivityIntentCallback {
        fun getAnnouncementDetailIntent(announcementId: Long): Intent
        fun getMessageDetailIntent(messageId: Long): Intent
        fun getMessageDetailIntent(message: Message, replyButtonClicked: Boolean): Intent
        fun getResourceDetailIntent(deepLink: String?): Intent
        fun getDiscoverTabIntent(): Intent?
        fun getTimelinePreviewIntent(attachment: Attachable): Intent
    }
}
