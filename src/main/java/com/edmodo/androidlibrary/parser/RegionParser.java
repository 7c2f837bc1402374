/*
 * Builds a Region from a JSON object. It takes id, provider, name and key from the top level and
 * the ad positions from the nested meta.ad_positions object through AdPositionsParser.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.ads.AdPositions;
import com.edmodo.androidlibrary.datastructure.ads.Region;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object parser Impl for Region
 */
public class RegionParser implements Parser<Region>{

    @Override
    public Region parse(String jsonDataString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonDataString);
        // Only id is required here; a missing id throws JSONException.
        long id = jsonObject.getLong("id");
        String provider = JsonUtil.getString(jsonObject, "provider");
        String name = JsonUtil.getString(jsonObject, "name");
        String key = JsonUtil.getString(jsonObject, "key");

        JSONObject metaObject = jsonObject.optJSONObject("meta");

        // optJSONObject returns null when the key is absent or not an object. So whenever meta or
        // meta.ad_positions is missing or of another type, the Region gets null ad positions.
        if(null != metaObject) {
            JSONObject jSonAdPositions = metaObject.optJSONObject("ad_positions");
            if(null != jSonAdPositions) {
                AdPositionsParser adPositionsParser = new AdPositionsParser();
                AdPositions adPositions = adPositionsParser.parse(jSonAdPositions.toString());

                return new Region(id, provider, name, key, adPositions);
            } else {
                return new Region(id, provider, name, key, null);
            }
        } else {
            return new Region(id, provider, name, key, null);
        }
    }
}
