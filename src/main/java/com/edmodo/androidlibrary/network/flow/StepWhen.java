/*
 * Turns a when() condition into a request that evaluates the condition on StepIoRequest's shared
 * executor. Back on the main thread, it calls onSuccess with the unchanged input when the
 * condition returned true. It calls onCancel when the condition returned false or threw.
 */
package com.edmodo.androidlibrary.network.flow;

import android.os.AsyncTask;

import com.edmodo.androidlibrary.network.BaseNetworkCallback;
import com.edmodo.androidlibrary.network.EdmodoRequest;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkCallbackWithHeaders;

/**
 * Creates a request that provides the result of calling when(). It is wraped the same way as an
 * EdmodoRequest.
 */
class StepWhen<In> implements StepRequestBuilder<In, In> {

	private final Function<In, Boolean> mMapper;

	StepWhen(Function<In, Boolean> when) {
		mMapper = when;
	}

	@Override
	public EdmodoRequest<In> create(In preResult) {
		return new EdmodoRequest<In>(EdmodoRequest.Method.GET, null, null) {
			@Override
			protected String constructBaseUrl() {
				return null;
			}

			@Override
			public void addToQueue() {
				// Runs the condition off the main thread, as ioRequest() does, with the previous
				// result as its only argument.
				new WhenAsyncTask<In>(mMapper, getNetworkCallback())
						.executeOnExecutor(StepIoRequest.sExecutor, preResult);
			}
		};
	}

	private static class WhenAsyncTask<In> extends AsyncTask<In, Void, Boolean> {

		private final Function<In, Boolean> mMapper;
		private final BaseNetworkCallback<In> mCallback;
		private Exception mException;
		/**
		 * Kept so that a success passes the input on instead of the Boolean.
		 */
		private In mPreResult;

		private WhenAsyncTask(Function<In, Boolean> mapper, BaseNetworkCallback<In> callback) {
			mMapper = mapper;
			mCallback = callback;
		}

		@Override
		protected Boolean doInBackground(In[] params) {
			if (params != null && params.length > 0) {
				try {
					mPreResult = params[0];
					return mMapper.apply(mPreResult);
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean callNext) {
			// mException is checked first because callNext is null after a throw, and
			// short-circuiting avoids unboxing it.
			if (mException != null || !callNext) {
				mCallback.onCancel();
			} else if (mCallback instanceof NetworkCallback) {
				((NetworkCallback) mCallback).onSuccess(mPreResult);
			} else if (mCallback instanceof NetworkCallbackWithHeaders) {
				((NetworkCallbackWithHeaders) mCallback).onSuccess(mPreResult, null);
			}
		}
	}
}
