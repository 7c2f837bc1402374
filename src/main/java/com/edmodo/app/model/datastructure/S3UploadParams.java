package com.edmodo.app.model.datastructure;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

/**
 * Represents the object containing data used to upload and retrieve an uploaded file.
 */
public class S3UploadParams {

    // File upload URL
    private final String mUrl;
    // Filename
    private final String mFilename;
    // The file entry's URL following S3 upload
    private final String mFileUrl;
    // All remaining data for the post request
    private final HashMap<String, String> mPayload;

    /**
     * Holds the target URL, the filename, the resulting file URL and the extra post fields; the
     * server sends the extra fields as "upload_payload".
     */
    @JsonCreator
    public S3UploadParams(@JsonProperty("url") String url, @JsonProperty("filename") String filename,
                          @JsonProperty("file_url") String fileUrl,
                          @JsonProperty("upload_payload") HashMap<String, String> payload) {
        mUrl = url;
        mFilename = filename;
        mFileUrl = fileUrl;
        // The payload map is stored by reference, so later changes by the caller show up here.
        mPayload = payload;
    }

    public HashMap<String, String> getPayload() {
        return mPayload;
    }

    public HashMap<String, String> getUploadPayload() {
        return mPayload;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getFilename() {
        return mFilename;
    }

    public String getFileUrl() {
        return mFileUrl;
    }
}
