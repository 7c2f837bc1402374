/*
 * Request builder that ignores the previous step's result and builds its request without input.
 */
package com.edmodo.androidlibrary.network.flow;

import com.edmodo.androidlibrary.network.EdmodoRequest;

public interface StepRequestBuilderNoPreResult<Out> extends StepRequestBuilder {

	EdmodoRequest<Out> create();

	@Override
	default EdmodoRequest<Out> create(Object preResult) {
		return create();
	}
}
