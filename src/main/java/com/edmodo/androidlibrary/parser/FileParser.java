/*
 * Converts a file JSON object into File, and encodes a File back into a JSON object for sending.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FileParser implements Parser<File> {

    @Override
    public File parse(String jsonStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);

        Long attachmentId = JsonUtil.getLong(jsonObj, "attachment_id");
        // id, file_name and thumb_url use the throwing getters, so if any of them is missing the
        // parse fails; size falls back to 0.
        long id = jsonObj.getLong("id");
        String title = jsonObj.getString("file_name");
        long size = jsonObj.optLong("size", 0);

        String fileUrl;
        // download_url wins over file_url. When both are missing or null, the method returns null,
        // which the list parsers treat as an entry to skip.
        if (! jsonObj.isNull("download_url")) {
            fileUrl = jsonObj.getString("download_url");
        } else if (! jsonObj.isNull("file_url")) {
            fileUrl = jsonObj.getString("file_url");
        } else {
            return null;
        }

        String fileType = JsonUtil.getString(jsonObj, "file_type");
        // optString returns an empty string when croc_uuid is absent, so s3Name is not null here.
        String s3Name = jsonObj.optString("croc_uuid");
        String thumbUrl = jsonObj.getString("thumb_url");

        return new File(id, title, size, fileUrl, fileType, s3Name, thumbUrl, attachmentId);
    }

    public JSONObject encode(File file) throws JSONException {
        JSONObject fileObj = new JSONObject();

        long id = file.getId();
        // An id of 0 counts as absent and is left out of the output, and thumb_url is likewise
        // written only when it is set.
        if (id != 0) {
            fileObj.put("id", id);
        }

        if (file.getThumbUrl() != null) {
            fileObj.put("thumb_url", file.getThumbUrl());
        }

        // The title is written under "name", together with the s3 name and size, whether or not an
        // id was included.
        fileObj.put("name", file.getTitle());
        fileObj.put("s3_name", file.getS3FileName());
        fileObj.put("size", file.getSize());

        return fileObj;
    }
}
