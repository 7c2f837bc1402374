/*
 * Uploads a thumbnail for a local file to S3 in two network steps. First it requests upload
 * parameters for a thumbnail name derived from the file's S3 name and records the resulting
 * thumbnail URL on the LocalFile. Then it uploads the thumbnail file with those parameters.
 * Outcomes reach the caller through S3UploadListener: every failure path calls onS3UploadFailure
 * with the file's id, and the network-error and null-params paths also show a toast and log.
 */
package com.edmodo.androidlibrary.util;

import android.net.Uri;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.LocalFile;
import com.edmodo.app.model.datastructure.S3UploadParams;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.androidlibrary.network.get.S3UploadParamsRequest;
import com.edmodo.androidlibrary.network.post.S3UploadRequest;
import com.edmodo.library.core.LogUtil;

import java.io.File;

public class UploadUtility {
    /**
     * Passed to LogUtil.e as the class that logged the error.
     */
    private static final Class<UploadUtility> CLASS = UploadUtility.class;

    /**
     * File ids are passed as strings. On success the listener gets the LocalFile, which now has
     * its thumbUrl set, together with the thumbnail's local path.
     */
    public interface S3UploadListener {
        public void onS3UploadIdGenerated(String localFileId);

        public void onS3UploadSuccess(LocalFile localFile, String filePath);

        public void onS3UploadFailure(String localFileId);
    }

    public static void getThumbnailS3UploadParams(final LocalFile localFile,
                                                  final S3UploadListener listener) {
        // Without a '.' in the S3 filename, "_t" is appended to the end of the name.
        String currFilename = localFile.getS3Filename();
        // The split is at the last dot, so the suffix goes before the extension: "photo.jpg"
        // becomes "photo_t.jpg" and "a.b.png" becomes "a.b_t.png". The S3 filename must be
        // non-null.
        int index = currFilename.lastIndexOf(".");
        if (index < 0) {
            index = currFilename.length();
        }
        String firstHalf = currFilename.substring(0, index);
        String secondHalf = currFilename.substring(index);
        String newFilename = firstHalf + "_t" + secondHalf;

        S3UploadParamsRequest request = new S3UploadParamsRequest(newFilename, new NetworkCallback<S3UploadParams>() {
            @Override
            public void onSuccess(S3UploadParams result) {
                // Generate the URL for the given params and save it in the local file
                // The actual file is uploaded next
                String thumbUrl = result.getUrl() + "/" + result.getPayload().get("key");
                // The URL is stored before the upload starts, and no failure path clears it. The
                // LocalFile therefore keeps a thumbUrl even when the upload later fails.
                localFile.setThumbUrl(thumbUrl);
                UploadUtility.uploadThumbnailToS3(result, localFile.getThumbnailFile(), localFile, listener);
            }

            @Override
            public void onError(NetworkError error) {
                onS3UploadError("Error getting S3 Upload Params for thumbnail.", error, listener,
                        localFile.getId());
            }
        });
        request.addToQueue();
    }

    /**
     * Null params go through onS3UploadError with a new NullPointerException, which is created
     * only so the log has an exception to record.
     */
    protected static void uploadThumbnailToS3(S3UploadParams params, final File thumbnail,
                                              final LocalFile localFile, final S3UploadListener listener) {
        if (params != null) {
            // A null thumbnail is logged and reported to the listener as a failure.
            if (thumbnail != null) {
                S3UploadRequest request = new S3UploadRequest(Uri.fromFile(thumbnail), params, new NetworkCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        // Clean up the temporary thumbnail file
                        thumbnail.delete();
                        // getPath only returns the stored pathname, so it still works after the
                        // delete above.
                        listener.onS3UploadSuccess(localFile, thumbnail.getPath());
                    }

                    @Override
                    public void onError(NetworkError error) {
                        onS3UploadError("Could not upload to S3.", error, listener,
                                localFile.getId());
                    }
                });
                request.addToQueue();
            } else {
                LogUtil.e(CLASS, "No thumbnail to upload");
                // Unlike onS3UploadError, this failure path logs and notifies the listener but
                // shows no toast.
                listener.onS3UploadFailure(localFile.getId());
            }
        } else {
            onS3UploadError("S3 Upload Params for thumbnail are null.",
                    new NullPointerException("S3 Upload Params for thumbnail are null."),
                    listener, localFile.getId());
        }
    }

    /**
     * This is the shared failure path for network errors and null params. The listener is notified
     * first, then a generic error toast is shown and the specific message is logged with the
     * exception.
     */
    protected static void onS3UploadError(String errorMessage, Exception exception,
                                          S3UploadListener listener, String localFileId) {
        listener.onS3UploadFailure(localFileId);

        ToastUtil.showShort(R.string.error_uploading_file);
        LogUtil.e(CLASS, errorMessage, exception);
    }

}
