/*
 * Reads one career goal object into a CareerGoal, with id and category_id as required ints
 * (missing or non-numeric values throw JSONException) and title and description read through
 * JsonUtil.getString.
 */
package com.edmodo.androidlibrary.parser.profile;

import com.edmodo.androidlibrary.datastructure.profile.CareerGoal;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CareerGoalParser implements Parser<CareerGoal> {

    @Override
    public CareerGoal parse(String response) throws JSONException {

        JSONObject json = new JSONObject(response);
        int id = json.getInt("id");
        int categoryId = json.getInt("category_id");
        String title = JsonUtil.getString(json, "title");
        String description = JsonUtil.getString(json, "description");

        CareerGoal careerGoal = new CareerGoal(id, categoryId, title, description);
        return careerGoal;
    }
}
