/*
 * Parses a JSON array of shareable items, handing each element's text to one reused
 * ShareableItemParser and keeping array order. Any element that fails aborts the whole list with
 * the thrown exception.
 */
package com.edmodo.androidlibrary.parser.shareable;

import com.edmodo.androidlibrary.datastructure.shareable.ShareableItem;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ShareableItemsParser implements Parser<List<ShareableItem>> {

    @Override
    public List<ShareableItem> parse(String jsonString) throws JSONException {
        JSONArray json = new JSONArray(jsonString);
        List<ShareableItem> shareables = new ArrayList<ShareableItem>(json.length());
        ShareableItemParser parser = new ShareableItemParser();

        for (int i = 0; i < json.length(); i++) {
            shareables.add(i, parser.parse(json.getString(i)));
        }

        return shareables;
    }
}
