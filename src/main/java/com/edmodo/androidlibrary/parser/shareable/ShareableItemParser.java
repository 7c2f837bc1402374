/*
 * Builds one ShareableItem from a JSON object. The scalar fields and the creator are read
 * directly, each entry of the contents array goes through a single shared ShareableContentParser,
 * and the optional tags array is copied as strings.
 */
package com.edmodo.androidlibrary.parser.shareable;

import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.datastructure.shareable.ShareableContent;
import com.edmodo.androidlibrary.datastructure.shareable.ShareableItem;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.profile.UserParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareableItemParser implements Parser<ShareableItem> {

    @Override
    public ShareableItem parse(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        ShareableContentParser contentParser = new ShareableContentParser();

        long id = json.getLong("id");
        String title = json.getString("title");
        String description = json.getString("description");
        User creator = new UserParser().parse(json.getString("creator"));
        long parentId = json.getLong("parent_id");
        JSONArray jsonContents = json.getJSONArray("contents");
        // optJSONArray yields null when tags is absent or is not an array, and the tags list then
        // stays empty instead of null; a missing contents array throws instead.
        JSONArray jsonTags = json.optJSONArray("tags");

        List<ShareableContent> contents = new ArrayList<ShareableContent>(jsonContents.length());
        List<String> tags = new ArrayList<>();

        for (int i = 0; i < jsonContents.length(); i++) {
            // Index i always equals the list's current size, so add(i, ...) appends and keeps the
            // server's order.
            contents.add(i, contentParser.parse(jsonContents.getString(i)));
        }

        if (jsonTags != null) {
            for (int i = 0; i < jsonTags.length(); i++) {
                tags.add(jsonTags.getString(i));
            }
        }

        return new ShareableItem(id, title, description, creator, parentId, tags, contents);
    }
}
