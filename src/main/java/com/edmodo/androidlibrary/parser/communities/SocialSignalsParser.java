/*
 * Splits a JSON array of entries into a school list and a district list of social signals. Each
 * entry may hold a school value and a district value. Both go as text to one shared
 * SocialSignalParser, and the two lists are wrapped together in SocialSignals.
 */
package com.edmodo.androidlibrary.parser.communities;

import android.text.TextUtils;

import com.edmodo.androidlibrary.datastructure.communities.SocialSignal;
import com.edmodo.androidlibrary.datastructure.communities.SocialSignals;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialSignalsParser implements Parser<SocialSignals> {

    @Override
    public SocialSignals parse(String jsonString) throws JSONException {
        JSONArray jar = new JSONArray(jsonString);

        ArrayList<SocialSignal> schoolSignals = new ArrayList<>();
        ArrayList<SocialSignal> districtSignals = new ArrayList<>();

        SocialSignalParser parser = new SocialSignalParser();

        for (int i=0; i<jar.length(); i++) {
            JSONObject jot = jar.getJSONObject(i);
            // optString yields an empty string for a missing key, and TextUtils.isEmpty skips it.
            // An entry with only a school value therefore adds to the school list alone.
            String school = jot.optString("school");
            String district = jot.optString("district");

            if (!TextUtils.isEmpty(school)) {
                // Each value is parsed as its own JSON object, so the two lists can differ in
                // length from each other and from the array.
                schoolSignals.add(parser.parse(school));
            }
            if (!TextUtils.isEmpty(district)) {
                districtSignals.add(parser.parse(district));
            }
        }

        return new SocialSignals(schoolSignals, districtSignals);
    }
}
