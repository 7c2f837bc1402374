/*
 * Builds the career category list from a response holding a career_categories array and a careers
 * object, parsing each category with one CareerCategoryParser that shares the careers object so it
 * can attach the category's goals; list order follows the array.
 */
package com.edmodo.androidlibrary.parser.profile;

import com.edmodo.androidlibrary.datastructure.profile.CareerCategory;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareerCategoriesParser implements Parser<List<CareerCategory>> {

    private static final String CAREER_CATEGORIES = "career_categories";
    private static final String CAREERS = "careers";

    @Override
    public List<CareerCategory> parse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        List<CareerCategory> careerCategories = new ArrayList<>();
        JSONArray careerCategoryArray = json.getJSONArray(CAREER_CATEGORIES);
        JSONObject careersObj = json.getJSONObject(CAREERS);
        // One parser is reused for every category because its only state is the shared careers
        // object.
        CareerCategoryParser categoryParser = new CareerCategoryParser(careersObj);

        // Each element is written back to text because the parser interface accepts only a String.
        for (int i = 0; i < careerCategoryArray.length(); i++) {
            CareerCategory careerCategory =
                    categoryParser.parse(careerCategoryArray.getJSONObject(i).toString());
            careerCategories.add(careerCategory);
        }
        return careerCategories;
    }
}
