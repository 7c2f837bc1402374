/*
 * Flattens a submission's attachments object into one File list. Entries under "image" come first,
 * then entries under "doc", and getFile builds each one from the same set of keys.
 */
package com.edmodo.androidlibrary.parser.assignments;

import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser class for attachments in an assignment submission.
 *
 */
public class AssignmentSubmissionAttachmentsParser implements Parser<List<File>> {

    @Override
    public List<File> parse(String string) throws JSONException {

        List<File> files = new ArrayList<>();

        JSONObject jsonAttachments = new JSONObject(string);

        // optJSONArray yields null when the key is absent or not an array. A submission with only
        // images, only docs, or neither still parses, and neither gives an empty list.
        JSONArray jsonImageAttachments = jsonAttachments.optJSONArray("image");

        if (jsonImageAttachments != null) {
            for (int i = 0; i < jsonImageAttachments.length(); i++) {
                File file = getFile(jsonImageAttachments.getJSONObject(i));
                files.add(file);
            }
        }

        JSONArray jsonDocAttachments = jsonAttachments.optJSONArray("doc");

        if (jsonDocAttachments != null) {
            for (int i = 0; i < jsonDocAttachments.length(); i++) {
                File file = getFile(jsonDocAttachments.getJSONObject(i));
                files.add(file);
            }
        }

        return files;
    }

    private File getFile(JSONObject jsonFile) throws JSONException {
        long id = jsonFile.getLong("file_id");
        String name = jsonFile.getString("file_name");
        long byteSize = jsonFile.getLong("size");
        String smallSourceUrl = jsonFile.getString("file_url");
        String fileType = jsonFile.getString("type");
        // croc_uuid is the only optional key: optString gives an empty string when it is missing,
        // while the other six getters throw and fail the whole list.
        String crocUuid = jsonFile.optString("croc_uuid");
        String bigSourceUrl = jsonFile.getString("thumb_url");

        return new File(id, name, byteSize, smallSourceUrl, fileType, crocUuid, bigSourceUrl);
    }
}
