/*
 * Success handler for when(); onSuccess forwards to onTrue.
 */
package com.edmodo.androidlibrary.network.flow;

public interface StepOnTrue<In> extends StepOnSuccess<In> {

	@Override
	default void onSuccess(In result) {
		onTrue(result);
	}

	void onTrue(In result);
}
