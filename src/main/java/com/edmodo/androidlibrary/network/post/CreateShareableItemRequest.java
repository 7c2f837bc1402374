/*
 * Creates a shareable item with a POST to "shareable_items" and parses the created item from the
 * reply with ShareableItemParser. constructBodyParams copies the parent id, title and description
 * from the given item. It encodes each of the item's contents with ShareableContentParser into a
 * "contents" JSON array.
 */
package com.edmodo.androidlibrary.network.post;

import com.edmodo.androidlibrary.datastructure.shareable.ShareableContent;
import com.edmodo.androidlibrary.datastructure.shareable.ShareableItem;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.shareable.ShareableContentParser;
import com.edmodo.androidlibrary.parser.shareable.ShareableItemParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CreateShareableItemRequest extends OneAPIRequest<ShareableItem> {
    public static final String API_NAME = "shareable_items";

    public CreateShareableItemRequest(ShareableItem shareableItem, 
            NetworkCallback<ShareableItem> callback) {
        // 1 = POST
        super(Method.POST, API_NAME, constructBodyParams(shareableItem),
                new ShareableItemParser(), callback);
    }

    private static Map<String, Object> constructBodyParams(ShareableItem shareableItem) {
        HashMap<String, Object> params = new HashMap<>();
        List<ShareableContent> contentList = shareableItem.getContents();

        // These three keys are always added, even when a value is null.
        params.put("parent_id", shareableItem.getParentId());
        params.put("title", shareableItem.getTitle());
        params.put("description", shareableItem.getDescription());

        // A null or empty content list leaves "contents" out of the body altogether.
        if (contentList != null && !contentList.isEmpty()) {
            JSONArray contents = new JSONArray();
            for (ShareableContent content : contentList) {
                try {
                    contents.put(ShareableContentParser.encode(content));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            params.put("contents", contents);
        }

        return params;
    }
}
