/*
 * Builds a GET request for S3 upload parameters, parsed into S3UploadParams, in one of two modes:
 * a plain file upload named by filename in a fixed bucket, or an avatar upload described by a
 * format and a size code.
 */
package com.edmodo.androidlibrary.network.get;

import com.edmodo.app.model.datastructure.S3UploadParams;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.S3UploadParamsParser;

/**
 * S3UploadParamsRequest
 */
public class S3UploadParamsRequest extends OneAPIRequest<S3UploadParams> {

    private static final String API_NAME = "files/s3_upload_params"; //$NON-NLS-1$
    /**
     * Size codes accepted by the avatar constructor; AVATAR_SMALL maps to avatar_size small and
     * AVATAR_LARGE to large.
     */
    public static final int AVATAR_SMALL = 0;
    public static final int AVATAR_LARGE = 1;

    /**
     * Constructor of S3UploadParamsRequest
     *
     * @param filename
     * @param networkCallback network callback
     */
    public S3UploadParamsRequest(String filename, NetworkCallback<S3UploadParams> networkCallback) {
        super(Method.GET, API_NAME, new S3UploadParamsParser(), networkCallback);
        addUrlParam("bucket", "bucket.example");
        addUrlParam("filename", filename);
    }

    public S3UploadParamsRequest(String avatarFormat, int avatarSize, NetworkCallback<S3UploadParams> networkCallback) {
        super(Method.GET, API_NAME, new S3UploadParamsParser(), networkCallback);
        addUrlParam("avatar", true);
        addUrlParam("avatar_format", avatarFormat);
        if (avatarSize == AVATAR_SMALL) {
            addUrlParam("avatar_size", "small");
        } else if (avatarSize == AVATAR_LARGE) {
            addUrlParam("avatar_size", "large");
        } else {
            // Any other size code fails at construction; for example, 2 throws
            // IllegalArgumentException before the request can be sent.
            throw new IllegalArgumentException("Invalid avatar size code.");
        }
    }
}
