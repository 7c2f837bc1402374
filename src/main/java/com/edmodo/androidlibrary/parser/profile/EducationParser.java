/*
 * Reads one education entry into an Education, requiring the numeric id and profile_id and taking
 * the four descriptive fields as optional text.
 */
package com.edmodo.androidlibrary.parser.profile;

import com.edmodo.androidlibrary.datastructure.profile.Education;
import com.edmodo.androidlibrary.parser.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class EducationParser implements Parser<Education> {

    @Override
    public Education parse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        // getLong throws JSONException when id or profile_id is missing.
        long id = json.getLong("id");
        long profileId = json.getLong("profile_id");
        // optString yields an empty string, not null, when the key is absent.
        String year = json.optString("year");
        String fieldOfStudyName = json.optString("field_of_study_name");
        String institutionName = json.optString("educational_institution_name");
        String degreeName = json.optString("degree_name");
        Education education = new Education(id, profileId, year, fieldOfStudyName, institutionName, degreeName);
        return education;
    }
}
