/*
 * Parses one timeline entry. It reads the id, grading flags, a type string and the nested item,
 * submission and grade texts, then builds content that depends on the type. Assignments and
 * quizzes pass an optional submission to their parser's constructor and get an optional grade set
 * afterwards, while events and tasks go straight to their own parsers. Empty input or any other
 * type returns null; TimelineParser skips such entries, and ReplyParser stores them as a reply's
 * timeline.
 */
package com.edmodo.androidlibrary.parser.stream;

import android.text.TextUtils;

import com.edmodo.androidlibrary.datastructure.ApiTypes;
import com.edmodo.androidlibrary.datastructure.assignments.Assignment;
import com.edmodo.androidlibrary.datastructure.assignments.AssignmentSubmission;
import com.edmodo.androidlibrary.datastructure.quizzes.Quiz;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizSubmission;
import com.edmodo.androidlibrary.datastructure.stream.MessageContent;
import com.edmodo.androidlibrary.datastructure.stream.MessageMetaData;
import com.edmodo.androidlibrary.datastructure.stream.TimelineItem;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.assignments.AssignmentParser;
import com.edmodo.androidlibrary.parser.grades.GradeParser;
import com.edmodo.androidlibrary.parser.quiz.QuizParser;
import com.edmodo.androidlibrary.parser.quiz.QuizSubmissionParser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TimelineItemParser implements Parser<TimelineItem> {

    @Override
    public TimelineItem parse(String json) throws JSONException {
        // Returning before building the JSONObject means null or empty text gives null rather than
        // a JSONException.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(json);

        String id = jsonObject.getString("id");
        // A missing flag or count falls back to false or 0, while a missing id still throws.
        boolean userCanGrade = jsonObject.optBoolean("user_can_grade", false);
        int numLatestSubmissions = jsonObject.optInt("num_latest_submissions", 0);
        int type = ApiTypes.fromString(JsonUtil.getString(jsonObject,"type"));
        String jsonItem = JsonUtil.getString(jsonObject, "item");
        String jsonSubmission = JsonUtil.getString(jsonObject, "submission");
        String jsonGrade = JsonUtil.getString(jsonObject, "grade");

        // Metadata is parsed from the item text before the switch, so this runs for every entry,
        // including types that then return null.
        MessageMetaData metaData = new MessageMetaDataParser().parse(jsonItem);
        MessageContent content = null;

        // Only assignment, quiz, event and task types are accepted; anything else gives a
        // null item.
        switch (type) {
            case ApiTypes.ASSIGNMENT: {
                AssignmentSubmission submission = null;
                // The submission is parsed first because AssignmentParser takes it in its
                // constructor. A null or empty submission text passes null.
                if (!TextUtils.isEmpty(jsonSubmission)) {
                    submission = new AssignmentSubmissionParser().parse(jsonSubmission);
                }
                content = new AssignmentParser(submission).parse(jsonItem);
                // The grade is applied after parsing. The cast relies on AssignmentParser
                // producing an Assignment, and a null or empty grade text leaves the grade unset.
                if (!TextUtils.isEmpty(jsonGrade)) {
                    ((Assignment) content).setGrade(new GradeParser().parse(jsonGrade));
                }
                break;
            }
            case ApiTypes.QUIZ: {
                QuizSubmission submission = null;
                if (!TextUtils.isEmpty(jsonSubmission)) {
                    // As with assignments, a null or empty submission text leaves the QuizParser
                    // constructor argument null.
                    submission = new QuizSubmissionParser().parse(jsonSubmission);
                }
                content = new QuizParser(submission).parse(jsonItem);
                // The Quiz cast matches the QuizParser result, and the grade is only set when
                // grade text is present.
                if (!TextUtils.isEmpty(jsonGrade)) {
                    ((Quiz) content).setGrade(new GradeParser().parse(jsonGrade));
                }
                break;
            }
            case ApiTypes.EVENT:
                content = new EventStreamItemParser().parse(jsonItem);
                break;
            case ApiTypes.TASK:
                content = new TaskStreamItemParser().parse(jsonItem);
                break;
            default:
                return null;
        }
        // The type passed on is the parsed ApiTypes value. TimelineParser later reads it back to
        // decide whether to expand events by day.
        TimelineItem timelineItem = new TimelineItem(id, type,
                                                     metaData, content, userCanGrade, numLatestSubmissions);
        return timelineItem;
    }
}
