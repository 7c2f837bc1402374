/*
 * Parses one page of a Google Drive file listing into a GoogleDriveFilesResponse holding the
 * next-page token and the items. Each entry of the items array goes through one shared
 * GoogleDriveLibraryItemParser as JSON text.
 */
package com.edmodo.androidlibrary.parser.library;

import com.edmodo.androidlibrary.datastructure.library.GoogleDriveFilesResponse;
import com.edmodo.androidlibrary.datastructure.library.GoogleDriveLibraryItem;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDriveFilesResponseParser implements Parser<GoogleDriveFilesResponse> {

    private static final String NEXT_PAGE_TOKEN = "nextPageToken";
    private static final String ITEMS = "items";

    @Override
    public GoogleDriveFilesResponse parse(String jsonString) throws JSONException {

        JSONObject json = new JSONObject(jsonString);

        String nextPageToken = JsonUtil.getString(json, NEXT_PAGE_TOKEN);

        GoogleDriveLibraryItemParser parser = new GoogleDriveLibraryItemParser();
        List<GoogleDriveLibraryItem> items = new ArrayList<>();
        // getJSONArray throws JSONException when items is missing, so parsing succeeds only when
        // the key is present, even if the array is empty.
        JSONArray itemsJson = json.getJSONArray(ITEMS);
        for (int ii = 0; ii < itemsJson.length(); ii++) {
            GoogleDriveLibraryItem item = parser.parse(itemsJson.getJSONObject(ii).toString());
            // The item parser returns null for Google forms, so forms are dropped. For example, an
            // items array of three entries with one form yields a list of two.
            if (item != null) {
                items.add(item);
            }
        }

        return new GoogleDriveFilesResponse(nextPageToken, items);
    }
}
