/*
 * Reads one JSON recipient object into a Group, keeping the raw "type" string rather than a code;
 * RecipientsParser.encode later uses that string to place the group under "groups" or
 * "parent_groups".
 */
package com.edmodo.androidlibrary.parser.recipients;

import com.edmodo.androidlibrary.datastructure.recipients.Group;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for parsing Group objects.
 */
public class GroupRecipientParser implements Parser<Group> {

    @Override
    public Group parse(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        
        long id = json.getLong("recipient_id");
        String type = JsonUtil.getString(json, "type");
        String title = JsonUtil.getString(json, "title");
        String color = JsonUtil.getString(json, "hex_color");
        // An absent or non-boolean "parent_read_only" yields false.
        boolean parentReadOnly = json.optBoolean("parent_read_only", false);
        
        return new Group(id, type, title, color, parentReadOnly);
    }

}
