/*
 * Runs queued steps one request at a time. nextRequest() polls forward to the next request
 * builder, when() condition or bundle start, builds that request and wraps its callback with the
 * handler steps that follow it. A wrapped success stores the result in mAllResults, sets
 * mPreResult and calls addToQueue() again. So each request is built only after the previous one
 * succeeds, and it receives that result as input. Handler and key steps are read in place by the
 * queue searches and dropped when later polled.
 */
package com.edmodo.androidlibrary.network.flow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.edmodo.androidlibrary.network.BaseNetworkCallback;
import com.edmodo.androidlibrary.network.BundleRequest;
import com.edmodo.androidlibrary.network.EdmodoRequest;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkCallbackWithHeaders;
import com.edmodo.androidlibrary.network.NetworkError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Internal implementation of RequestFlow.
 */
class RequestFlowImpl {

	/**
	 * Pending steps in insertion order; the head is always the first step after the request built
	 * most recently.
	 */
	private final Queue<Step> mSteps = new ConcurrentLinkedQueue<>();
	private final BundleResult mAllResults = new BundleResult();
	private final RequestFlowBaseWrapper mBaseWrapper = new RequestFlowBaseWrapper(this);
	private final RequestFlowBundleWrapper mBundleWrapper = new RequestFlowBundleWrapper(this);
	/**
	 * Result of the last successful step, handed to the next builder's create(); a when() step
	 * passes it on unchanged.
	 */
	private Object mPreResult;

	<R> RequestFlowBaseWrapper<R> getBaseWrapper() {
		return (RequestFlowBaseWrapper<R>) mBaseWrapper;
	}

	<R, PR> RequestFlowBundleWrapper<R, PR> getBundleWrapper() {
		return (RequestFlowBundleWrapper<R, PR>) mBundleWrapper;
	}

	void addStep(Step step) {
		mSteps.offer(step);
	}

	void addStep(final EdmodoRequest request) {
		mSteps.offer(new StepRequestBuilderNoPreResult() {
			@Override
			public EdmodoRequest create() {
				return request;
			}
		});
	}

	void when(Function<?, Boolean> when) {
		mSteps.offer(new StepWhen(when));
	}

	void onFalse(StepOnFalse onFalse) {
		mSteps.offer(onFalse);
	}

	void ioRequest(Function ioRequest) {
		mSteps.offer(new StepIoRequest(ioRequest));
	}

	/**
	 * Ignores its input and yields mAllResults, so the following step sees every earlier result
	 * instead of only the last one.
	 */
	void allResults() {
		mSteps.offer(new StepMapper(
				(Function<BundleResult, BundleResult>) preResult -> mAllResults));
	}

	void map(Function map) {
		mSteps.offer(new StepMapper(map));
	}

	void setResultKey(String key) {
		mSteps.offer((StepResultKey) () -> key);
	}

	void startBundle() {
		mSteps.offer(StepStartBundle.INSTANCE);
	}

	void endBundle() {
		mSteps.offer(StepEndBundle.INSTANCE);
	}

	void addToQueue() {
		// A builder may return null, so polling continues until one request is queued or the steps
		// run out; later requests start from that request's success callback.
		while (!mSteps.isEmpty()) {
			EdmodoRequest request = nextRequest();
			if (request != null) {
				request.addToQueue();
				break;
			}
		}
	}

	<T> EdmodoRequest<T> nextRequest() {
		while (!mSteps.isEmpty()) {
            // Steps that are neither builders nor a bundle start, such as handlers or result keys,
            // were already read by the searches for an earlier request and are dropped here.
            Step step = mSteps.poll();
            if (StepRequestBuilder.class.isAssignableFrom(step.getClass())) {
				if (step instanceof StepWhen) {
					return createWhenRequest((StepWhen) step);
				}
				return createSingleRequest((StepRequestBuilder) step);
			} else if (step == StepStartBundle.INSTANCE) {
				return createBundleRequest();
			}
		}
		return null;
	}

	private void saveResult(EdmodoRequest request, Object result, StepResultKey resultKey,
							BundleResult bundleResult) {
		// Stored under the request and, when a key step preceded the next request, under that key
		// too; inside a bundle the result also goes into that bundle's own result.
		mAllResults.putResult(request, result);

		if (resultKey != null) {
			mAllResults.putResult(resultKey.getKey(), result);
		}

		if (bundleResult != null) {
			bundleResult.putResult(request, result);
			if (resultKey != null) {
				bundleResult.putResult(resultKey.getKey(), result);
			}
		}
	}

	private void setPreResultAndAddToQueue(Object result) {
		mPreResult = result;
		addToQueue();
	}

	private EdmodoRequest createWhenRequest(StepWhen stepWhen) {
		EdmodoRequest request = stepWhen.create(mPreResult);
		if (request == null) {
			return null;
		}

		// StepOnTrue extends StepOnSuccess, so an onTrue step placed after when() is found here;
		// each search stops at the next request or bundle end.
		StepOnSuccess onSuccess = findStepBeforeNextRequest(StepOnSuccess.class);
		StepOnFalse onFalse = findStepBeforeNextRequest(StepOnFalse.class);
		StepOnCancel onCancel = findStepBeforeNextRequest(StepOnCancel.class);

        NetworkCallback callback = new NetworkCallback() {
			@Override
			public void onSuccess(Object response) {
				// the condition held: pass the previous result on unchanged
				if (onSuccess != null) {
					onSuccess.onSuccess(mPreResult);
				}

				setPreResultAndAddToQueue(mPreResult);
			}

			@Override
			public void onError(NetworkError error) {
				// when() never reports errors; failures arrive as onCancel()
			}

			@Override
			public void onCancel() {
				// WhenAsyncTask reports both false and a thrown exception through onCancel();
				// onFalse takes precedence over the cancel handler, and the flow stops either way.
				if (onFalse != null) {
					onFalse.onFalse(mPreResult);
				} else if (onCancel != null) {
					onCancel.onCancel();
				}
			}
		};
		request.setNetworkCallback(callback);

		return request;
	}

	private EdmodoRequest createSingleRequest(StepRequestBuilder stepRequestBuilder) {
		EdmodoRequest request = stepRequestBuilder.create(mPreResult);
		if (request == null) {
			return null;
		}

		StepResultKey resultKey = findStepBeforeNextRequest(StepResultKey.class);
		// Saving before advancing lets an allResults() step right after this one see the result;
		// with steps R1, setResultKey("a"), R2, R1's result is stored under R1 and "a", then R2 is
		// built with it.
		BaseNetworkCallback newCallback = createNextCallback(request.getNetworkCallback(),
				result -> {
					saveResult(request, result, resultKey, null);
					setPreResultAndAddToQueue(result);
				});

		request.setNetworkCallback(newCallback);

		return request;
	}

	private EdmodoRequest createBundleRequest() {
		BundleResult bundleResult = new BundleResult();
		List<EdmodoRequest> requests = new ArrayList<>();

		// Takes every step up to the end marker, or the rest of the queue if no marker exists;
		// non-builder steps inside are dropped once their request has read them.
		while (!mSteps.isEmpty()) {
            Step step = mSteps.poll();
            if (StepRequestBuilder.class.isAssignableFrom(step.getClass())) {
				EdmodoRequest request = createNextRequestInBundle(bundleResult,
						(StepRequestBuilder) step);
				if (request != null) {
					requests.add(request);
				}
			} else if (step == StepEndBundle.INSTANCE) {
				break;
			}
		}

		// Built after the loop, so its success handlers are the steps between endBundle() and the
		// next request; there is no request callback to wrap.
		BaseNetworkCallback callback = createNextCallback(null,
				null);

		BundleRequest.BundleRequestCallback bundleRequestCallback = (responses, anyRequestsFailed) -> {
			bundleResult.setAnyRequestsFailed(anyRequestsFailed);

			// A failed bundle reports a BundleError carrying the partial results and does not
			// advance; success passes the whole BundleResult on as the next input.
			if (anyRequestsFailed) {
				callback.onError(new BundleError(bundleResult));
			} else if (callback instanceof NetworkCallbackWithHeaders) {
				NetworkCallbackWithHeaders castCallback = (NetworkCallbackWithHeaders) callback;
				castCallback.onSuccess(bundleResult, null);

				setPreResultAndAddToQueue(bundleResult);
			} else if (callback instanceof NetworkCallback) {
				NetworkCallback castCallback = (NetworkCallback) callback;
				castCallback.onSuccess(bundleResult);

				setPreResultAndAddToQueue(bundleResult);
			}
		};

		BundleRequest bundleRequest = new BundleRequest(requests, bundleRequestCallback);
		// A request with no URL whose addToQueue() starts the bundle, so a bundle goes through the
		// same path in addToQueue() as a single request.
		return new EdmodoRequest(EdmodoRequest.Method.GET, null, null) {
			@Override
			protected String constructBaseUrl() {
				return null;
			}

			@Override
			public void addToQueue() {
				bundleRequest.addToQueue();
			}
		};
	}

	@Nullable
	private EdmodoRequest createNextRequestInBundle(BundleResult bundleResult,
													StepRequestBuilder stepRequestBuilder) {
		EdmodoRequest request = stepRequestBuilder.create(mPreResult);
		if (request == null) {
			return null;
		}

		StepResultKey resultKey = findStepBeforeNextRequest(StepResultKey.class);
		// Inside a bundle a success only records the result; the flow advances from the bundle
		// callback.
		BaseNetworkCallback newCallback = createNextCallback(request.getNetworkCallback(),
				result -> {
					saveResult(request, result, resultKey, bundleResult);
				});

		request.setNetworkCallback(newCallback);

		return request;
	}

	@NonNull
	private BaseNetworkCallback createNextCallback(BaseNetworkCallback callback,
												   StepOnSuccess afterSuccessCalled) {
		// Success handlers come only from before the next request, but error and cancel handlers
		// from anywhere ahead; with steps R1, R2, onError, both requests get that onError.
		StepOnSuccess onSuccess = findStepBeforeNextRequest(StepOnSuccess.class);
		StepOnSuccessWithHeaders onSuccessWithHeaders = findStepBeforeNextRequest(StepOnSuccessWithHeaders.class);
		StepOnError onError = findStep(StepOnError.class);
		StepOnCancel onCancel = findStep(StepOnCancel.class);

		BaseNetworkCallback newCallback;
		// A headers handler (when the request has no callback) or an existing headers callback
		// selects the headers wrapper; the cast then sees callback null or that type.
		if ((onSuccessWithHeaders != null && callback == null)
				|| callback instanceof NetworkCallbackWithHeaders) {
			newCallback = new NetworkCallbackWithHeadersWrapper(
					(NetworkCallbackWithHeaders) callback, onSuccessWithHeaders, onError, onCancel) {
				@Override
				public void onSuccess(Object response, Map headers) {
					super.onSuccess(response, headers);
					if (afterSuccessCalled != null) {
						afterSuccessCalled.onSuccess(response);
					}
				}
			};
		} else {
			newCallback = new NetworkCallbackWrapper((NetworkCallback) callback, onSuccess,
					onError, onCancel) {
				@Override
				public void onSuccess(Object response) {
					super.onSuccess(response);
					if (afterSuccessCalled != null) {
						afterSuccessCalled.onSuccess(response);
					}
				}
			};
		}

		return newCallback;
	}

	/**
	 * Searches anywhere in the queue
	 */
	@Nullable
	private <T extends Step> T findStep(Class<T> stepClass) {
		for (Step step : mSteps) {
			if (stepClass.isAssignableFrom(step.getClass())) {
				return (T) step;
			}
		}
		return null;
	}

	/**
	 * Searches anywhere after previous request till first occurrence of next request. Used to
	 * extract steps that occur "between" requests.
	 */
	@Nullable
	private <T extends Step> T findStepBeforeNextRequest(Class<T> stepClass) {
		// A request builder or bundle end reached first means no such step belongs to the current
		// request.
		for (Step step : mSteps) {
			if (stepClass.isAssignableFrom(step.getClass())) {
				return (T) step;
			} else if (StepRequestBuilder.class.isAssignableFrom(step.getClass())
					|| step == StepEndBundle.INSTANCE) {
				break;
			}
		}
		return null;
	}
}
