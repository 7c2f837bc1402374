/*
 * Parses a JSON array of relationship objects into a list, running each element's JSON text
 * through one RelationshipParser.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.Relationship;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Object parser Impl for List<Relationship>
 */
public class RelationshipsParser implements Parser<List<Relationship>> {

    @Override
    public List<Relationship> parse(String jsonDataString) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonDataString);

        int len = jsonArray.length();
        // The list is presized to the array length. Any element that fails to parse throws, and no
        // partial list is returned.
        List<Relationship> result = new ArrayList<Relationship>(len);
        RelationshipParser relationshipParser = new RelationshipParser();

        for (int i = 0; i < len; i++) {
            String strRelationship = jsonArray.getString(i);
            result.add(relationshipParser.parse(strRelationship));
        }
        return result;
    }
}
