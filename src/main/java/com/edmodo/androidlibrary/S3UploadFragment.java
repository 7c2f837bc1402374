/*
 * Uploads a LocalFile to S3 as a chain of requests, each started from the previous step's success
 * callback. getS3UploadParams asks the server for upload params by the file's original name.
 * uploadFile then sends the file's Uri with those params, and uploadThumbnail follows when the
 * file has a thumbnail. A failure at the params or file step calls handleS3UploadFailure with the
 * file id. A finished upload calls handleS3UploadSuccess, after the thumbnail step when there is
 * one.
 */
package com.edmodo.androidlibrary;

import android.net.Uri;

import com.edmodo.androidlibrary.datastructure.LocalFile;
import com.edmodo.app.model.datastructure.S3UploadParams;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.androidlibrary.network.get.S3UploadParamsRequest;
import com.edmodo.androidlibrary.network.post.S3UploadRequest;
import com.edmodo.library.core.LogUtil;
import com.edmodo.androidlibrary.util.ToastUtil;
import com.edmodo.androidlibrary.util.UploadUtility;

public abstract class S3UploadFragment extends BaseFragment {
    /**
     * Class passed to LogUtil for the error logs below.
     */
    private static final Class CLASS = S3UploadFragment.class;

    protected void getS3UploadParams(final LocalFile localFile) {
        new S3UploadParamsRequest(localFile.getOriginalFilename(),
                new NetworkCallback<S3UploadParams>() {
                    @Override
                    public void onSuccess(S3UploadParams s3UploadParams) {
                        // The hook runs before setS3FileName, so an override sees the LocalFile
                        // without its S3 file name set yet.
                        onGetS3UploadParamsSuccess(localFile, s3UploadParams);

                        // The file name on S3 is the one given in the S3 upload params response.
                        localFile.setS3FileName(s3UploadParams.getFilename());
                        uploadFile(localFile, s3UploadParams);
                    }

                    @Override
                    public void onError(NetworkError error) {
                        // Only this step shows a toast. A failure of the file upload itself is
                        // reported to the subclass and logged without one.
                        handleS3UploadFailure(localFile.getId());
                        ToastUtil.showShort(R.string.error_uploading_file);
                        LogUtil.e(CLASS, "Error retrieving S3 Upload Params.", error);
                    }
                }).addToQueue();
    }

    private void uploadFile(final LocalFile localFile, S3UploadParams s3UploadParams) {
        new S3UploadRequest(localFile.getUri(), s3UploadParams, new NetworkCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // A file with a thumbnail is reported as uploaded only after the thumbnail step
                // reports success.
                if (localFile.getThumbnailFile() != null) {
                    uploadThumbnail(localFile);
                } else {
                    handleS3UploadSuccess(localFile);
                }
            }

            @Override
            public void onError(NetworkError error) {
                handleS3UploadFailure(localFile.getId());
                LogUtil.e(CLASS, "Error uploading file to S3.", error);
            }
        }).addToQueue();
    }

    protected void uploadThumbnail(LocalFile localFile) {
        // The success callback's localFile parameter shadows the method's, so
        // handleS3UploadSuccess receives the file UploadUtility passes back. Failure reports the
        // id UploadUtility passes back.
        UploadUtility.getThumbnailS3UploadParams(localFile, new UploadUtility.S3UploadListener() {
            @Override
            public void onS3UploadIdGenerated(String id) {
                // Do nothing
            }

            @Override
            public void onS3UploadSuccess(LocalFile localFile, String url) {
                handleS3UploadSuccess(localFile);
            }

            @Override
            public void onS3UploadFailure(String id) {
                handleS3UploadFailure(id);
            }
        });
    }

    /**
     * After getting the S3 upload params, we can override this to take an action to be done
     * before the upload is started.
     * This is a hook. You only need to override this if needed.
     *
     * @param localFile the file that is being uploaded
     * @param s3UploadParams the parameters for uploading to S3
     */
    protected void onGetS3UploadParamsSuccess(LocalFile localFile, S3UploadParams s3UploadParams) {
    }

    protected abstract void addLocalFile(LocalFile localFile);

    protected abstract void addLocalFile(Uri attachmentUri);

    protected abstract void handleS3UploadFailure(String fileId);

    protected abstract void handleS3UploadSuccess(LocalFile file);
}
