/*
 * Maps a district JSON object onto District. The id is required, the name and address fields are
 * read through JsonUtil, and the cover image URL is optional.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.District;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DistrictParser implements Parser<District> {

    @Override
    public District parse(String jsonStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);

        long id = jsonObj.getLong("id");
        String name = JsonUtil.getString(jsonObj, "name");
        // optString with a null fallback leaves coverImageUrl null when the key is absent, instead
        // of making it an empty string.
        String coverImageUrl = jsonObj.optString("cover_image_url", null);
        String address = JsonUtil.getString(jsonObj, "address");
        String city = JsonUtil.getString(jsonObj, "city");
        String county = JsonUtil.getString(jsonObj, "county");
        String state = JsonUtil.getString(jsonObj, "state");
        String zipCode = JsonUtil.getString(jsonObj, "zip_code");

        return new District(id, name, coverImageUrl, address, city, county, state, zipCode);
    }
}
