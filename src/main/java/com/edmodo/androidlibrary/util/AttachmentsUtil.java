/*
 * Turns picked URIs into LocalFile upload records and downloads attachments while showing progress
 * in a notification. createLocalFile can shrink an over-wide image and then cut a square
 * thumbnail. Because scaling runs first and swaps the record's URI, the thumbnail comes from the
 * scaled copy. downloadFile picks a URL, file name and notification id by attachable type, posts a
 * notification, then queues a download request. That request's callbacks keep updating the same
 * notification and open the file when done. Items with string ids borrow their position in
 * STRING_NOTIFICATION_IDS as a numeric notification id, and completion or failure clears that slot
 * via removeStringNotificationId.
 */
package com.edmodo.androidlibrary.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import android.util.Pair;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.MediaType;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.Dimension;
import com.edmodo.androidlibrary.datastructure.LocalFile;
import com.edmodo.androidlibrary.datastructure.StringIdentifiable;
import com.edmodo.androidlibrary.datastructure.library.EdmodoLibraryItem;
import com.edmodo.androidlibrary.datastructure.library.GoogleDriveLibraryItem;
import com.edmodo.androidlibrary.datastructure.library.OneDriveLibraryItem;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.androidlibrary.network.get.EdmodoDownloadRequest;
import com.edmodo.androidlibrary.network.get.GoogleDriveDownloadRequest;
import com.edmodo.app.util.ActivityUtil;
import com.edmodo.library.core.LogUtil;
import com.edmodo.app.util.DeviceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class AttachmentsUtil {

    /**
     * Passed to LogUtil as the log source when a file descriptor cannot be opened.
     */
    private static final Class CLASS = AttachmentsUtil.class;

    //The id list for the notifications of OneDrive and Google Drive items
    public static final List<String> STRING_NOTIFICATION_IDS = new ArrayList<>();


    /**
     * Builds the record with a fresh UUID and the name and size read from the picked URI. When
     * shouldScaleDownForUpload is false, the URI is kept as picked and no thumbnail is made.
     */
    public static LocalFile createLocalFile(Context context, Uri uri, boolean shouldScaleDownForUpload) {
        LocalFile localFile = new LocalFile(DeviceUtil.INSTANCE.generateUniqueUUID(), uri, FileUtil.getFileName(uri), FileUtil.getFileSize(context, uri));
        if (shouldScaleDownForUpload) {
            scaleDownForUploadIfNecessary(context, localFile);
            // Runs after scaling on purpose, so the thumbnail is read from the record's current
            // URI, which is the scaled copy if one was made.
            setThumbnailIfImage(context,localFile);
        }
        return localFile;
    }

    /**
     * The image check uses the original filename's extension, not the file content. Width and
     * height both come from one integer resource, so the target box is square. If the descriptor
     * cannot be opened, the record is left without a thumbnail.
     */
    public static void setThumbnailIfImage(Context context, LocalFile localFile) {
        int mediaType = FileUtil.getMediaTypeFromFileExtension(localFile.getOriginalFilename());

        if (mediaType == MediaType.IMAGE) {
            Resources resources = context.getResources();

            int targetWidth = resources.getInteger(RES_ID_THUMBNAIL_SIZE);
            int targetHeight = targetWidth;

            ParcelFileDescriptor parcelFileDescriptor = getFileDescriptor(context,  localFile.getUri());
            if (parcelFileDescriptor != null) {
                File thumbnailFile = ImageUtil.scaleImageFromFile(parcelFileDescriptor, targetWidth, targetHeight);
                localFile.setThumbnailFile(thumbnailFile);
                localFile.setThumbUrl(Uri.fromFile(thumbnailFile).toString());
            }
        }
    }


    /**
     * Only the two string-id item types are handled; any other attachable, or an id not in the
     * list (index -1), is ignored. A cleared slot is never handed out again: a later download of
     * the same item appends its id at the end and gets a new index.
     */
    public static void removeStringNotificationId(Attachable attachable){
        if(attachable instanceof OneDriveLibraryItem || attachable instanceof GoogleDriveLibraryItem){
            String id  = ((StringIdentifiable) attachable).getId();
            // The slot is cleared rather than removed so later entries are not shifted, and a
            // download still running for a later item keeps the index it was given at start.
            int index = STRING_NOTIFICATION_IDS.indexOf(id);
            if (index >= 0) {
                STRING_NOTIFICATION_IDS.set(index, null);
            }
        }

    }


    /**
     * Must be given one of the four handled attachable types. Each call builds its own
     * notification builder, which the request callbacks capture and mutate on every progress
     * report.
     */
    @SuppressLint("NewApi")
    public static void downloadFile(final Context context, final Attachable attachable, String _authorizationToken){
        final String authorizationToken = _authorizationToken;

        // Starts as a determinate bar at 0 of 100.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentTitle(attachable.getTitle())
                .setContentText(context.getString(R.string.download_notification))
                .setProgress(100, 0, false);

        final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        String url  ="";
        String fileName  ="";
        // Every notify for this download reuses this id, so each progress update replaces the
        // notification instead of adding a new one.
        int notificationId = 0;

        //Figure out the id and the url for the notification
        if(attachable instanceof com.edmodo.androidlibrary.datastructure.File ){
            com.edmodo.androidlibrary.datastructure.File file = (com.edmodo.androidlibrary.datastructure.File) attachable;
            // The numeric id, cast to int, serves directly as the notification id.
            notificationId =(int) file.getId();
            url = file.getDownloadUrl();
            fileName = file.getTitle();
        }else if(attachable instanceof EdmodoLibraryItem){
            EdmodoLibraryItem selectedFile = (EdmodoLibraryItem)attachable;
            notificationId = (int)selectedFile.getId();
            // The item's content must be a File; any other content makes this cast throw
            // ClassCastException.
            com.edmodo.androidlibrary.datastructure.File file = (com.edmodo.androidlibrary.datastructure.File) selectedFile.getContent();
            url = file.getDownloadUrl();
            fileName = file.getTitle();
        }else if( attachable instanceof OneDriveLibraryItem) {
            OneDriveLibraryItem file = (OneDriveLibraryItem) attachable;
            String fileId = file.getId();
            // Example: with an empty list, item "x" is appended and gets id 0, then item "y" gets
            // id 1. Starting "x" again while its slot is still held finds index 0, so it reuses
            // that notification.
            boolean isIdInList = STRING_NOTIFICATION_IDS.contains(fileId);
            if(isIdInList){
                notificationId = STRING_NOTIFICATION_IDS.indexOf(fileId);
            }else{
                STRING_NOTIFICATION_IDS.add(fileId);
                notificationId = STRING_NOTIFICATION_IDS.indexOf(fileId);
            }
            url = file.getShareLinkUrl();
            fileName = attachable.getTitle();
        }else if(attachable instanceof GoogleDriveLibraryItem){
            GoogleDriveLibraryItem file = (GoogleDriveLibraryItem) attachable;
            String fileId = file.getId();
            boolean isIdInList = STRING_NOTIFICATION_IDS.contains(fileId);
            if(isIdInList){
                notificationId = STRING_NOTIFICATION_IDS.indexOf(fileId);
            }else{
                STRING_NOTIFICATION_IDS.add(fileId);
                notificationId = STRING_NOTIFICATION_IDS.indexOf(fileId);
            }
            url = file.getSelfLink();
            fileName = file.getTitle();
        }else{
            // Thrown before notify is called, so an unsupported type never leaves a notification
            // behind.
            throw new IllegalArgumentException("Invalid content type: " + attachable.getClass().getName());
        }

        //Start the download
        final int finalNotificationId = notificationId;
        mNotifyManager.notify(finalNotificationId, notification);
        // The token alone picks the request class. A null token uses the plain download request
        // for every type, while a non-null token uses GoogleDriveDownloadRequest, which also
        // receives the token.
        if(authorizationToken == null) {
            new EdmodoDownloadRequest(url, fileName, new NetworkCallback<Pair<Integer, java.io.File>>() {
                @Override
                public void onSuccess(Pair<Integer, java.io.File> progressBundle) {
                    // The callback fires repeatedly with the percent done and the target file;
                    // only a value of exactly 100 is treated as finished.
                    if (progressBundle.first == 100) {
                        Intent notificationIntent = null;
                        notificationIntent = new Intent(Intent.ACTION_VIEW);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Uri uri = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            notificationIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(context, BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance().getFileProvider(), progressBundle.second);
                        } else {
                            uri = Uri.fromFile(progressBundle.second);
                        }
                        String mimeType = FileUtil.getMimeType(uri);
                        notificationIntent.setDataAndType(uri, mimeType);
                        // Wraps the same view intent so that tapping the finished notification
                        // opens the file again.
                        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            // The file is also opened right away. If no app handles its MIME type,
                            // a toast naming the attachment is shown instead.
                            ActivityUtil.startActivity(context, notificationIntent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtil.showLong(R.string.unable_to_open_file_message, attachable.getTitle());
                        }
                        mBuilder.setContentIntent(intent);
                        mBuilder.setContentText(context.getString(R.string.download_complete));
                        // Zero max and progress removes the bar from the notification.
                        mBuilder.setProgress(0, 0, false);
                        removeStringNotificationId(attachable);
                        // Tells the media scanner about the downloaded file, always using its file
                        // URI whatever the API level.
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(progressBundle.second)));
                    } else {
                        // Example: a report of 40 shows the bar at 40 of 100.
                        mBuilder.setProgress(100, progressBundle.first, false);
                        //Only allow to cancel when not completed.
                        mBuilder.setAutoCancel(true);
                    }
                    // Reposting under the same id updates the notification in place.
                    mNotifyManager.notify(finalNotificationId, mBuilder.build());
                }

                @Override
                public void onError(NetworkError networkError) {
                    // On failure the notification text changes to the failure message. The id slot
                    // is freed so a retry of the same item appends a fresh entry.
                    mBuilder.setContentText(context.getString(R.string.download_fail));
                    mBuilder.setAutoCancel(true);
                    mNotifyManager.notify(finalNotificationId, mBuilder.build());
                    removeStringNotificationId(attachable);
                }


            }).addToQueue();
        }else{
            // Mirrors the branch above callback for callback, differing only in the request class
            // and token, so a change to one branch must also be made in the other.
            new GoogleDriveDownloadRequest(url, fileName,authorizationToken, new NetworkCallback<Pair<Integer, java.io.File>>() {
                @Override
                public void onSuccess(Pair<Integer, java.io.File> progressBundle) {
                    if (progressBundle.first == 100) {
                        Intent notificationIntent = null;
                        notificationIntent = new Intent(Intent.ACTION_VIEW);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Uri uri = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            notificationIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(context, BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance().getFileProvider(), progressBundle.second);
                        } else {
                            uri = Uri.fromFile(progressBundle.second);
                        }
                        String mimeType = FileUtil.getMimeType(uri);
                        notificationIntent.setDataAndType(uri, mimeType);
                        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            ActivityUtil.startActivity(context, notificationIntent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtil.showLong(R.string.unable_to_open_file_message, attachable.getTitle());
                        }
                        mBuilder.setContentIntent(intent);
                        mBuilder.setContentText(context.getString(R.string.download_complete));
                        mBuilder.setProgress(0, 0, false);
                        removeStringNotificationId(attachable);
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(progressBundle.second)));
                    } else {
                        mBuilder.setProgress(100, progressBundle.first, false);
                        //Only allow to cancel when not completed.
                        mBuilder.setAutoCancel(true);
                    }
                    mNotifyManager.notify(finalNotificationId, mBuilder.build());
                }

                @Override
                public void onError(NetworkError networkError) {
                    mBuilder.setContentText(context.getString(R.string.download_fail));
                    mBuilder.setAutoCancel(true);
                    mNotifyManager.notify(finalNotificationId, mBuilder.build());
                    removeStringNotificationId(attachable);
                }


            }).addToQueue();
        }



    }


    /**
     * Only images whose width is strictly greater than the resource maximum are rescaled. With a
     * maximum of 1000, a 1600-wide image is rescaled while a 1000-wide one is kept. The original
     * filename is left alone, so later extension checks still see the picked name.
     */
    private static void scaleDownForUploadIfNecessary(Context context, LocalFile localFile) {
        int mediaType = FileUtil.getMediaTypeFromFileExtension(localFile.getOriginalFilename());

        if (mediaType == MediaType.IMAGE) {
            ParcelFileDescriptor parcelFileDescriptor = getFileDescriptor(context, localFile.getUri());

            if (parcelFileDescriptor != null) {
                Dimension imageDimension = ImageUtil.getImageDimensions(parcelFileDescriptor);

                Resources resources = context.getResources();
                int maxWidth = resources.getInteger(RES_ID_UPLOAD_MAX_WIDTH);

                if (imageDimension.getWidth() > maxWidth) {
                    // The target bounds are the maximum width and the image's own height; the
                    // resulting file replaces the record's URI and size.
                    File scaledFile = ImageUtil.scaleImageFromFile(parcelFileDescriptor, maxWidth, imageDimension.getHeight());
                    Uri uri = Uri.fromFile(scaledFile);

                    localFile.setUri(uri);
                    localFile.setSize(FileUtil.getFileSize(context, uri));
                }
            }
        }
    }

    /**
     * Opens the URI read-only. On FileNotFoundException it logs the error through LogUtil, the
     * stack trace and the shared exception logger, then returns null. Callers then skip the step
     * that needed the descriptor.
     */
    @Nullable
    private static ParcelFileDescriptor getFileDescriptor(Context context, Uri uri) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            LogUtil.e(CLASS, "Unable to open file descriptor.", e);
            e.printStackTrace();
            BaseEdmodoContext.logException(e);
        }
        return parcelFileDescriptor;
    }

    /**
     * These hold resource ids; the actual integers are read through getResources() at each call.
     */
    private static final int RES_ID_THUMBNAIL_SIZE = R.integer.image_thumbnail_size;
    private static final int RES_ID_UPLOAD_MAX_WIDTH = R.integer.image_upload_max_width;

}
