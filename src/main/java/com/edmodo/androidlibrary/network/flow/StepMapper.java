package com.edmodo.androidlibrary.network.flow;

import com.edmodo.androidlibrary.network.BaseNetworkCallback;
import com.edmodo.androidlibrary.network.EdmodoRequest;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkCallbackWithHeaders;
import com.edmodo.androidlibrary.network.NetworkError;

/**
 * Wraps the result of calling map() so it can be treated as a step in the queue.
 * It is wraped the same way as an EdmodoRequest.
 */
class StepMapper<In, Out> implements StepRequestBuilder<In, Out> {

	private final Function<In, Out> mMapper;

	StepMapper(Function<In, Out> mapper) {
		mMapper = mapper;
	}

	@Override
	public EdmodoRequest<Out> create(In preResult) {
		return new EdmodoRequest<Out>(EdmodoRequest.Method.GET, null, null) {
			@Override
			protected String constructBaseUrl() {
				return null;
			}

			@Override
			public void addToQueue() {
				// The mapper runs synchronously on the calling thread, unlike ioRequest().
				BaseNetworkCallback<Out> callback = getNetworkCallback();
				try {
					Out result = mMapper.apply(preResult);
					if (callback instanceof NetworkCallback) {
						((NetworkCallback) callback).onSuccess(result);
					} else if (callback instanceof NetworkCallbackWithHeaders) {
						((NetworkCallbackWithHeaders) callback).onSuccess(result, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A throwing mapper is reported as a network error, so later steps do not run.
					callback.onError(new NetworkError(e));
				}
			}
		};
	}
}
