/*
 * Parses a JSON array of library items into a list that keeps array order, passing each element's
 * text to one shared EdmodoLibraryItemParser. Any element that fails to parse throws and discards
 * the items already read. Content errors caught inside an item are only logged.
 */
package com.edmodo.androidlibrary.parser.library;

import com.edmodo.androidlibrary.datastructure.library.EdmodoLibraryItem;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EdmodoLibraryItemsParser implements Parser<List<EdmodoLibraryItem>> {
    @Override
    public List<EdmodoLibraryItem> parse(String jsonString) throws JSONException {
        List<EdmodoLibraryItem> libraryItems = new ArrayList<>();
        JSONArray json = new JSONArray(jsonString);

        EdmodoLibraryItemParser parser = new EdmodoLibraryItemParser();
        for (int i = 0; i < json.length(); i++) {
            EdmodoLibraryItem libraryItem = parser.parse(json.getJSONObject(i).toString());
            libraryItems.add(libraryItem);
        }

        return libraryItems;
    }
}
