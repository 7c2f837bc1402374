/*
 * Parses a OneDrive listing response into OneDriveLibraryItems in array order. It reads the
 * required value array and passes each element's JSON text to one shared
 * OneDriveLibraryItemParser. Nothing is filtered. Any element that fails, whether with
 * JSONException or the date parser's IllegalStateException, aborts the whole list.
 */
package com.edmodo.androidlibrary.parser.library;

import com.edmodo.androidlibrary.datastructure.library.OneDriveLibraryItem;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveLibraryItemsParser implements Parser<List<OneDriveLibraryItem>> {

    private static final String KEY_VALUE = "value";

    @Override
    public List<OneDriveLibraryItem> parse(String jsonString) throws JSONException {

        JSONObject json = new JSONObject(jsonString);

        JSONArray valueJson = json.getJSONArray(KEY_VALUE);

        List<OneDriveLibraryItem> libraryItems = new ArrayList<OneDriveLibraryItem>();

        OneDriveLibraryItemParser parser = new OneDriveLibraryItemParser();
        for (int ii = 0; ii < valueJson.length(); ii++) {
            OneDriveLibraryItem libraryItem = parser.parse(valueJson.getJSONObject(ii).toString());
            libraryItems.add(libraryItem);
        }

        return libraryItems;
    }
}
