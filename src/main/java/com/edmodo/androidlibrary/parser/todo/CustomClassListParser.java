/*
 * Turns a JSON array string into a list of CustomClass objects in array order, handing each
 * element to one shared CustomClassParser.
 */
package com.edmodo.androidlibrary.parser.todo;

import com.edmodo.androidlibrary.datastructure.planner.CustomClass;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses a string representation of a list of custom classes.
 */
public class CustomClassListParser implements Parser<List<CustomClass>> {
    @Override
    public List<CustomClass> parse(String data) throws JSONException {
        CustomClassParser customClassParser = new CustomClassParser();

        JSONArray jsonArray = new JSONArray(data);

        int size = jsonArray.length();
        List<CustomClass> customClasses = new ArrayList<CustomClass>();
        for (int i = 0; i < size; ++i) {
            // getString gives each element back as JSON text for the object parser; one bad
            // element throws JSONException and the whole list is lost.
            customClasses.add(customClassParser.parse(jsonArray.getString(i)));
        }

        return customClasses;
    }
}
