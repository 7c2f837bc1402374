/*
 * Pulls the learning_styles array out of a response object and parses each element with one reused
 * LearningStyleParser, keeping array order.
 */
package com.edmodo.androidlibrary.parser.profile;

import com.edmodo.androidlibrary.datastructure.profile.LearningStyle;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearningStylesParser implements Parser<List<LearningStyle>> {

    private static final String LEARNING_STYLES = "learning_styles";

    @Override
    public List<LearningStyle> parse(String response) throws JSONException {

        List<LearningStyle> styles = new ArrayList<>();
        JSONObject json = new JSONObject(response);
        // A missing learning_styles key throws JSONException; an empty array yields an empty list.
        JSONArray array = json.getJSONArray(LEARNING_STYLES);
        LearningStyleParser styleParser = new LearningStyleParser();

        for (int i = 0; i < array.length(); i++) {
            LearningStyle style = styleParser.parse(array.getJSONObject(i).toString());
            styles.add(style);
        }
        return styles;
    }
}
