/*
 * Decodes a folder JSON object, requiring id, name and description. It encodes a Folder for
 * sending with only its name.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.Folder;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderParser implements Parser<Folder> {

    @Override
    public Folder parse(String jsonStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);

        long id = jsonObj.getLong("id");
        // The JSON "name" becomes the Folder title; getString throws JSONException if it or
        // "description" is missing.
        String title = jsonObj.getString("name");
        String description = jsonObj.getString("description");

        return new Folder(id, title, description);
    }

    public JSONObject encode(Folder folder) throws JSONException {
        JSONObject folderObj = new JSONObject();
        folderObj.put("name", folder.getTitle());

        return folderObj;
    }
}
