/*
 * Parses a JSON array of like reactions into a list pre-sized to the element count, reusing one
 * LikeReactionParser for every element and keeping array order.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.stream.Reaction;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageReactionsParser implements Parser<List<Reaction>> {

    @Override
    public List<Reaction> parse(String jsonString) throws JSONException {

        JSONArray json = new JSONArray(jsonString);
        List<Reaction> results = new ArrayList<Reaction>(json.length());
        LikeReactionParser parser = new LikeReactionParser();

        for (int i = 0; i < json.length(); i++) {

            // Each element is handed over as text; a malformed entry throws and drops the whole
            // list.
            final String likeJson = json.getString(i);
            final Reaction like = parser.parse(likeJson);

            results.add(like);
        }

        return results;
    }
}
