/*
 * Uploads one file straight to S3 as multipart form data, with EdmodoRequest as its base, not
 * OneAPIRequest. The payload fields from S3UploadParams become the form fields. The file is
 * attached under the "file" field, and the target URL comes from the params, not from an API name.
 */
package com.edmodo.androidlibrary.network.post;

import android.net.Uri;

import com.edmodo.app.model.datastructure.S3UploadParams;
import com.edmodo.androidlibrary.network.EdmodoRequest;
import com.edmodo.androidlibrary.network.NetworkCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a direct POST request to s3 that allows multipart/form-data
 */
public class S3UploadRequest extends EdmodoRequest<Void> {
    private static final String FILE = "file";

    /**
     * The upload target taken from the params, returned as the whole base URL.
     */
    private final String mUrl;

    public S3UploadRequest(Uri fileUri, S3UploadParams uploadParams,
            NetworkCallback<Void> callback) {
        // 1 = POST
        super(Method.POST, constructBodyParams(uploadParams), null, callback);

        // The file is added after the payload fields have been passed to the superclass.
        addFileUri(FILE, fileUri);
        mUrl = uploadParams.getUrl();
    }

    private static Map<String, Object> constructBodyParams(S3UploadParams uploadParams) {
        Map<String, Object> map = new HashMap<>();

        // Each payload entry is copied unchanged as a form field; an empty payload sends only the
        // file.
        for (Map.Entry<String, String> entry : uploadParams.getPayload().entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }

        return map;
    }

    @Override
    protected String constructBaseUrl() {
        return mUrl;
    }

    @Override
    protected int getBodyEntityType() {
        // Marks the body as multipart so the fields and the file go out as form data.
        return REQUEST_BODY_MULTIPART;
    }
}
