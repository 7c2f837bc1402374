/*
 * Reads one learning style object into a LearningStyle, with the required int id from
 * learning_style_id and the type, description and image URL through JsonUtil.getString.
 */
package com.edmodo.androidlibrary.parser.profile;

import com.edmodo.androidlibrary.datastructure.profile.LearningStyle;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LearningStyleParser implements Parser<LearningStyle> {

    @Override
    public LearningStyle parse(String response) throws JSONException {

        JSONObject json = new JSONObject(response);
        // The id comes from learning_style_id, not id; getInt throws JSONException when it is
        // absent.
        int id = json.getInt("learning_style_id");
        String type = JsonUtil.getString(json, "type");
        String description = JsonUtil.getString(json, "description");
        String imageUrl = JsonUtil.getString(json, "learning_style_image");

        LearningStyle learningStyle = new LearningStyle(id, type, description, imageUrl);
        return learningStyle;
    }
}
