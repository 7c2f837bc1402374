/*
 * Turns a poll JSON object into a Poll. It reads the poll's id, question text and the current
 * user's chosen answer id, then builds one PollAnswer per element of poll_answers, keeping array
 * order. A missing id or poll_answers key, or a missing id or num_votes inside any answer, makes
 * org.json throw JSONException and no poll is returned.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.stream.Poll;
import com.edmodo.androidlibrary.datastructure.stream.PollAnswer;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollContentParser implements Parser<Poll> {

    public Poll parse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        long pollId = jsonObject.getLong("id");
        String pollQuestion = JsonUtil.getString(jsonObject, "text");
        // optLong falls back to -1 when the key is absent, so -1 is the "no answer from this user"
        // value the Poll receives.
        long currentUserAnswerId = jsonObject.optLong("user_poll_answer_id", -1);
        JSONArray jsonArrayAnswers = jsonObject.getJSONArray("poll_answers");

        // The list is filled in the same order as the JSON array, so answer positions match the
        // server's ordering.
        List<PollAnswer> pollAnswers = new ArrayList();
        for (int i = 0; i < jsonArrayAnswers.length(); i++) {
            JSONObject jsonObjectAnswer = jsonArrayAnswers.getJSONObject(i);

            long answerId = jsonObjectAnswer.getLong("id");
            String answer = JsonUtil.getString(jsonObjectAnswer, "answer");
            int voteCount = jsonObjectAnswer.getInt("num_votes");

            pollAnswers.add(new PollAnswer(answerId, answer, voteCount));
        }

        return new Poll(pollId, pollQuestion, pollAnswers, currentUserAnswerId);
    }
}
