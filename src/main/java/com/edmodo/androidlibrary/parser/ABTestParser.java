/*
 * Reads a JSON object's "name" and "group" strings through JsonUtil and wraps them in an ABTest.
 * Text that is not valid JSON makes the JSONObject constructor throw JSONException.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.ABTest;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ABTestParser implements Parser<ABTest> {

    @Override
    public ABTest parse(String jsonStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);
        String name = JsonUtil.getString(jsonObj, "name");
        String testGroup = JsonUtil.getString(jsonObj, "group");
        return new ABTest(name, testGroup);
    }
}
