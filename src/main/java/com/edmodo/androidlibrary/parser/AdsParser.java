/*
 * Builds an Ads value from three keyed JSON objects. Each entry of "regions" is parsed by
 * RegionParser, each entry of "key_values" is kept as a string, and each entry of "ad_services" is
 * parsed by AdServiceParser. The JSON keys become the map keys, and the three finished maps are
 * passed to Ads together.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.ads.AdService;
import com.edmodo.androidlibrary.datastructure.ads.Ads;
import com.edmodo.androidlibrary.datastructure.ads.Region;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsParser implements Parser<Ads> {

    @Override
    public Ads parse(String jsonStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);

        // Parses regions
        JSONObject regionsObj = jsonObj.optJSONObject("regions");
        // HashMap keeps no key order, so the order of regions in the JSON text is not preserved.
        Map<String, Region> regionMap = new HashMap<>();
        Iterator<String> regionIter = regionsObj.keys();
        while (regionIter.hasNext()) {
            String regionName = regionIter.next();
            // Each region value must be a JSON object, or the cast throws ClassCastException. The
            // object is turned back into text because RegionParser takes a string.
            JSONObject regionObj = (JSONObject) regionsObj.get(regionName);
            Region region = new RegionParser().parse(regionObj.toString());
            regionMap.put(regionName, region);
        }

        // Parses keyValues
        JSONObject keyValuesObj = jsonObj.optJSONObject("key_values");
        Map<String, String> keyValueMap = new HashMap<>();
        Iterator<String> keyValueIter = keyValuesObj.keys();
        while (keyValueIter.hasNext()) {
            String keyValueName = keyValueIter.next();
            // Values must be JSON strings; a number or boolean here throws ClassCastException
            // rather than being converted to text.
            String keyValue = (String) keyValuesObj.get(keyValueName);
            keyValueMap.put(keyValueName, keyValue);
        }

        // Parses adServices
        JSONObject adServicesObj = jsonObj.optJSONObject("ad_services");
        Map<String, AdService> adServiceMap = new HashMap<>();
        Iterator<String> adServiceIter = adServicesObj.keys();
        while (adServiceIter.hasNext()) {
            String adName = adServiceIter.next();
            // Ad service entries follow the same object-then-text path as regions, with a new
            // AdServiceParser made for each one.
            JSONObject adObj = (JSONObject) adServicesObj.get(adName);
            AdService adService = new AdServiceParser().parse(adObj.toString());
            adServiceMap.put(adName, adService);
        }

        return new Ads(regionMap, keyValueMap, adServiceMap);
    }
}
