/*
 * Parses one career category object and attaches its goals, which live outside the category in a
 * separate careers object passed in at construction and looked up by the category id.
 */
package com.edmodo.androidlibrary.parser.profile;

import com.edmodo.androidlibrary.datastructure.profile.CareerCategory;
import com.edmodo.androidlibrary.datastructure.profile.CareerGoal;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareerCategoryParser implements Parser<CareerCategory> {

    /**
     * Must be set before parse runs; parse reads it on every call and does not change it.
     */
    private JSONObject mCareersObj;

    public CareerCategoryParser(JSONObject careersObj) {
        mCareersObj = careersObj;
    }

    @Override
    public CareerCategory parse(String response) throws JSONException {

        JSONObject json = new JSONObject(response);
        // getInt makes id required; it is also the key used to find the goals below.
        int id = json.getInt("id");
        String title = JsonUtil.getString(json, "title");
        // The avatars object is required here: a missing one throws JSONException before the goals
        // are read.
        JSONObject avatarsObj = json.getJSONObject("avatars");
        String avatarUrl = JsonUtil.getString(avatarsObj, "large_avatar_url");

        // goals of this category are keyed by the category id
        JSONArray goalArray = mCareersObj.getJSONArray(String.valueOf(id));
        // The lookup above throws JSONException when careers has no key for this id, so every
        // category needs an entry, which may be an empty array.
        CareerGoalsParser goalsParser = new CareerGoalsParser();
        List<CareerGoal> goals = goalsParser.parse(goalArray.toString());

        CareerCategory category = new CareerCategory(id, title, avatarUrl, goals);
        return category;
    }
}
