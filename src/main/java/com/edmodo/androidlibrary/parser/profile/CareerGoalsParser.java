/*
 * Parses a JSON array of career goal objects into a list in array order, handing each element's
 * text to a single reused CareerGoalParser.
 */
package com.edmodo.androidlibrary.parser.profile;

import com.edmodo.androidlibrary.datastructure.profile.CareerGoal;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CareerGoalsParser implements Parser<List<CareerGoal>> {

    @Override
    public List<CareerGoal> parse(String response) throws JSONException {

        // The response must be array text; an object at the top level throws JSONException, and an
        // empty array gives an empty list.
        JSONArray careerGoalsArray = new JSONArray(response);
        List<CareerGoal> careerGoals = new ArrayList<>();
        CareerGoalParser careerOptionParser = new CareerGoalParser();

        for (int i = 0; i < careerGoalsArray.length(); i++) {
            CareerGoal careerGoal = careerOptionParser.parse(careerGoalsArray.getJSONObject(i).toString());
            careerGoals.add(careerGoal);
        }
        return careerGoals;
    }
}
