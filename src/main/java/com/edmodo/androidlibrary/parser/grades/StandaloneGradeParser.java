/*
 * Builds a StandaloneGrade from one JSON object. The creation date string is converted by DateUtil
 * as a UTC string.
 */
package com.edmodo.androidlibrary.parser.grades;

import com.edmodo.androidlibrary.datastructure.grades.StandaloneGrade;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StandaloneGradeParser implements Parser<StandaloneGrade> {
    @Override
    public StandaloneGrade parse(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);

        // id is required, and getLong throws JSONException when it is missing or not convertible
        // to a number. The optLong call below turns a missing group_id into 0.
        long id = json.getLong("id");
        String title = JsonUtil.getString(json, "title");
        long groupId = json.optLong("group_id");
        String defaultTotal = JsonUtil.getString(json, "default_total");
        String creationDateString = JsonUtil.getString(json, "creation_date");
        Date creationDate = DateUtil.getDateFromUTCString(creationDateString);

        StandaloneGrade standaloneGrade = new StandaloneGrade(id, title, groupId, defaultTotal,
                creationDate);
        return standaloneGrade;
    }
}
