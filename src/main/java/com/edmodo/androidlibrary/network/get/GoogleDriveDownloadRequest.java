/*
 * Reuses the parent's download and callback unchanged, only adding a bearer Authorization header
 * built from the given token.
 */
package com.edmodo.androidlibrary.network.get;

import android.util.Pair;

import com.edmodo.androidlibrary.network.NetworkCallback;

import java.io.File;

/**
 * Downloads a Google Drive file like {@link EdmodoDownloadRequest}, authorized with the user's
 * Google access token.
 */
public class GoogleDriveDownloadRequest extends EdmodoDownloadRequest {

    public GoogleDriveDownloadRequest(String url, String fileName, String authorizationToken,
            NetworkCallback<Pair<Integer, File>> networkCallback) {
        super(url, fileName, networkCallback);
        // The header value is "Bearer " followed by the token, so a token "abc" is sent as "Bearer
        // abc".
        addHeader("Authorization", "Bearer " + authorizationToken);
    }
}
