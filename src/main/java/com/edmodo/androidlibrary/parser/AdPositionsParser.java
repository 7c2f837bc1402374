/*
 * Turns a JSON object into AdPositions built from the integers "fixed" and "interval".
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.ads.AdPositions;

import org.json.JSONException;
import org.json.JSONObject;

public class AdPositionsParser implements Parser<AdPositions> {

    @Override
    public AdPositions parse(String jsonStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);

        int fixed = jsonObj.getInt("fixed");
        // Only "fixed" is required; optInt yields 0 when "interval" is missing or not numeric.
        int interval = jsonObj.optInt("interval");

        return new AdPositions(fixed, interval);
    }
}
