/*
 * Wraps the required boolean "service_enabled" of a JSON object in an AdService. A missing or
 * non-boolean value makes getBoolean throw JSONException.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.ads.AdService;

import org.json.JSONException;
import org.json.JSONObject;

public class AdServiceParser implements Parser<AdService> {

    @Override
    public AdService parse(String jsonStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);

        boolean serviceEnabled = jsonObj.getBoolean("service_enabled");

        return new AdService(serviceEnabled);
    }
}
