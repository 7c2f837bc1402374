/*
 * Queue step like StepOnSuccess that also receives the response headers, as a map from lowercased
 * names to lowercased values.
 */
package com.edmodo.androidlibrary.network.flow;

import java.util.Map;

/**
 * Handler told of the result of the request before it in the flow, with the response headers
 * (names and values lowercased).
 */
public interface StepOnSuccessWithHeaders<In> extends Step {

    void onSuccess(In result, Map<String, String> headers);
}
