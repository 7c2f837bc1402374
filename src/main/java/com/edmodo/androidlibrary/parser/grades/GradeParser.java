/*
 * Turns one grade JSON object into a Grade. It reads the score, total and graded time as strings,
 * then hands nested values to other parsers: the grader and submitter go through a single
 * UserParser, the graded item through AssignmentParser or QuizParser, and an optional standalone
 * grade through StandaloneGradeParser. Each nested parser receives its value as text and builds
 * its own JSONObject. When the grader, submitter, assignment/quiz or standalone_grade key is
 * absent, the matching field stays null.
 */
package com.edmodo.androidlibrary.parser.grades;

import android.text.TextUtils;

import com.edmodo.androidlibrary.datastructure.grades.Grade;
import com.edmodo.androidlibrary.datastructure.grades.StandaloneGrade;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.datastructure.stream.TaskItem;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.assignments.AssignmentParser;
import com.edmodo.androidlibrary.parser.profile.UserParser;
import com.edmodo.androidlibrary.parser.quiz.QuizParser;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GradeParser implements Parser<Grade> {
    public GradeParser() {}

    /**
     * Parses JSON representation of a Grade.
     * @param jsonString String of JSON to parse
     * @return Grade object
     * @throws JSONException
     */
    @Override
    public Grade parse(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);

        String score = JsonUtil.getString(json,"grade_score");
        String total = JsonUtil.getString(json,"grade_total");
        String gradedAtString = JsonUtil.getString(json,"graded_at");
        Date gradedAt = DateUtil.getDateFromUTCString(gradedAtString);

        UserParser parser = new UserParser();
        User grader = null;
        if (json.has("grader"))
            grader = parser.parse(json.getString("grader"));

        User submitter = null;
        if (json.has("submitter"))
            submitter = parser.parse(json.getString("submitter"));

        TaskItem gradedItem = null;
        // An assignment key takes precedence over quiz. If assignment is present but its value
        // comes back empty, gradedItem stays null and a quiz key in the same object is never read,
        // because the else-if branch is skipped.
        if (json.has("assignment")) {
            String assignmentString = JsonUtil.getString(json,"assignment");
            if (!TextUtils.isEmpty(assignmentString)) {
                gradedItem = new AssignmentParser(null).parse(assignmentString);
            }
        }
        else if (json.has("quiz")) {
            gradedItem = new QuizParser(null).parse(JsonUtil.getString(json,"quiz"));
        }

        StandaloneGrade standaloneGrade = null;
        // standalone_grade is checked separately from the graded item, so one grade can carry both
        // an assignment or quiz and a standalone grade.
        if (json.has("standalone_grade")) {
            standaloneGrade = new StandaloneGradeParser().parse(json.getString("standalone_grade"));
        }

        return new Grade(score, total, gradedAt, grader,
                submitter, gradedItem, standaloneGrade);
    }
}
