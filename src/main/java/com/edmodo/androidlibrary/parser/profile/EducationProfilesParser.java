/*
 * Parses a JSON array of education entries into a list, delegating each element to one
 * EducationParser.
 */
package com.edmodo.androidlibrary.parser.profile;

import android.text.TextUtils;

import com.edmodo.androidlibrary.datastructure.profile.Education;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EducationProfilesParser implements Parser<List<Education>> {
    @Override
    public List<Education> parse(String response) throws JSONException {
        // A null or empty response returns null, not an empty list, so callers must check for
        // null.
        if (!TextUtils.isEmpty(response)) {
            JSONArray json = new JSONArray(response);
            EducationParser parser = new EducationParser();
            List<Education> educationProfiles = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                // get(i).toString() hands each element's JSON text to EducationParser, which
                // expects an object and throws JSONException otherwise.
                Education education = parser.parse(json.get(i).toString());
                educationProfiles.add(education);
            }
            return educationProfiles;
        }
        return null;
    }
}
