/*
 * GETs grades filtered by quiz id and submitter id sent as URL parameters; GradesParser turns the
 * response into the list of Grade given to the callback. Both ids are always sent, even when zero.
 */
package com.edmodo.parents.network;

import com.edmodo.androidlibrary.datastructure.grades.Grade;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.grades.GradesParser;

import java.util.List;

/**
 * Gets the grades a user got for a quiz.
 */
public class GetGradesRequest extends OneAPIRequest<List<Grade>> {

    private static final String API_NAME = "grades";

    public GetGradesRequest(long quizId, long submitterId, NetworkCallback<List<Grade>> callback) {
        super(Method.GET, API_NAME, new GradesParser(), callback);
        addUrlParam("quiz_id", quizId);
        addUrlParam("submitter_id", submitterId);
    }
}
