/*
 * Reads one class schedule object into a ClassSchedule from its subject, hours and location
 * fields, all taken through JsonUtil.getString; the subject value is passed on as the schedule's
 * subject id.
 */
package com.edmodo.androidlibrary.parser.profile;

import com.edmodo.androidlibrary.datastructure.profile.ClassSchedule;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassScheduleParser implements Parser<ClassSchedule> {

    @Override
    public ClassSchedule parse(String response) throws JSONException {

        JSONObject json = new JSONObject(response);
        String subjectId = JsonUtil.getString(json, "subject");
        String hours = JsonUtil.getString(json, "hours");
        String location = JsonUtil.getString(json, "location");

        ClassSchedule classSchedule = new ClassSchedule(subjectId, hours, location);
        return classSchedule;
    }
}
