/*
 * Builds a SnapshotDescription from a response whose fields sit inside a top-level "data" object.
 * quiz_id, title, due_date, completed_ids and standards are required and throw JSONException when
 * missing. group_ids, level and subject are optional. The completed count passed to the
 * constructor is derived from the parsed id list rather than read from the JSON.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.stream.SnapshotDescription;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.app.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnapshotContentParser implements Parser<SnapshotDescription> {

    @Override
    public SnapshotDescription parse(String data) throws JSONException {
        JSONObject json = new JSONObject(data).getJSONObject("data");

        String shareId = json.getString("quiz_id");
        String quizTitle = json.getString("title");
        // due_date is read as a whole number and converted by DateUtil.dateFromSecondsSinceEpoch.
        // The result is stored in the variable passed as the snapshot's date.
        Date quizCreationDate = DateUtil.dateFromSecondsSinceEpoch(json.getLong("due_date"));

        JSONArray idsJson = json.getJSONArray("completed_ids");
        ArrayList<Long> completedIds = new ArrayList<Long>(idsJson.length());
        for (int i = 0; i < idsJson.length(); i++) {
            // Adding at index i appends, because i always equals the list's current size at this
            // point.
            completedIds.add(i, idsJson.getLong(i));
        }

        JSONArray standardsJson = json.getJSONArray("standards");
        String[] standards = new String[standardsJson.length()];
        for (int i = 0; i < standardsJson.length(); i++) {
            standards[i] = standardsJson.getString(i);
        }

        JSONArray groupsJson = json.optJSONArray("group_ids");
        String[] groupIds;
        if (groupsJson == null) {
            // An absent group_ids gives null rather than an empty array, so callers can tell "not
            // sent" apart from "no groups".
            groupIds = null;
        } else {
            groupIds = new String[groupsJson.length()];
            for (int i = 0; i < groupsJson.length(); i++) {
                groupIds[i] = groupsJson.getString(i);
            }
        }

        // optString returns an empty string, not null, when level or subject is missing.
        String level = json.optString("level");
        String subject = json.optString("subject");

        // The count argument is completedIds.size(). For example, completed_ids [4, 9, 12] gives
        // 3.
        SnapshotDescription snapshot = new SnapshotDescription(shareId, null, quizCreationDate,
                                                               null, quizTitle,
                                                               completedIds.size(), standards,
                                                               groupIds, completedIds, level, subject);
        return snapshot;
    }

}
