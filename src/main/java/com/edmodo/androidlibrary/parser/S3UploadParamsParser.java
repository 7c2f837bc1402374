/*
 * Reads S3 upload parameters into S3UploadParams. url, filename and upload_payload are required
 * and file_url is optional; every upload_payload entry is copied into a string map.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.app.model.datastructure.S3UploadParams;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object parser Impl for S3UploadParams
 */
public class S3UploadParamsParser implements Parser<S3UploadParams> {

    @Override
    public S3UploadParams parse(String jsonDataString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonDataString);

        String url = jsonObject.getString("url");
        String filename = jsonObject.getString("filename");
        // optString yields an empty string, not null, when file_url is absent.
        String fileUrl = jsonObject.optString("file_url");

        JSONObject paramsJsonObject = jsonObject.getJSONObject("upload_payload");
        HashMap<String, String> params = new HashMap<String, String>();

        Iterator keys = paramsJsonObject.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // getString turns non-string values into text, so a numeric field such as 5 is stored
            // as "5".
            params.put(key, paramsJsonObject.getString(key));
         }

        return new S3UploadParams(url, filename, fileUrl, params);
    }

}
