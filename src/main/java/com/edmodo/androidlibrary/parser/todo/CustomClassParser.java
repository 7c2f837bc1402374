/*
 * Builds one CustomClass from a JSON object string holding an id, a class name and a hex color.
 */
package com.edmodo.androidlibrary.parser.todo;

import com.edmodo.androidlibrary.datastructure.planner.CustomClass;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a string representation of a custom class.
 */
public class CustomClassParser implements Parser<CustomClass> {
    @Override
    public CustomClass parse(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);

        // The id is mandatory: getLong throws JSONException when the key is missing or not a
        // number.
        long id = jsonObject.getLong("id");
        String className = JsonUtil.getString(jsonObject, "class_name");
        String hexColor = JsonUtil.getString(jsonObject, "hex_color");

        return new CustomClass(id, className, hexColor);
    }
}
