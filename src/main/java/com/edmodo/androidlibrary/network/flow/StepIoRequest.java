/*
 * Turns an ioRequest() function into a request whose addToQueue() runs the function on a cached
 * thread pool through AsyncTask, with the previous step's result as input. The outcome comes back
 * on the main thread in onPostExecute() to whatever callback the flow set on the request. That is
 * onError with a NetworkError when the function threw, otherwise onSuccess with the returned
 * value.
 */
package com.edmodo.androidlibrary.network.flow;

import android.os.AsyncTask;

import com.edmodo.androidlibrary.network.BaseNetworkCallback;
import com.edmodo.androidlibrary.network.EdmodoRequest;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkCallbackWithHeaders;
import com.edmodo.androidlibrary.network.NetworkError;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Wraps the result of calling ioRequest() so it can be treated as a step in the queue.
 * It is wraped the same way as an EdmodoRequest. Exectues in a non-UI thread.
 */
class StepIoRequest<In, Out> implements StepRequestBuilder<In, Out> {

	private final Function<In, Out> mMapper;
	/**
	 * Shared with StepWhen; a cached pool adds threads as needed, so queued tasks do not wait
	 * behind each other.
	 */
	static Executor sExecutor = Executors.newCachedThreadPool();

	StepIoRequest(Function<In, Out> ioRequest) {
		mMapper = ioRequest;
	}

	@Override
	public EdmodoRequest<Out> create(final In preResult) {
		return new EdmodoRequest<Out>(EdmodoRequest.Method.GET, null, null) {
			@Override
			protected String constructBaseUrl() {
				return null;
			}

			@Override
			public void addToQueue() {
				// The callback is read at queue time, after the flow has replaced it with its
				// wrapper.
				new IoAsyncTask<In, Out>(mMapper, getNetworkCallback())
						.executeOnExecutor(sExecutor, preResult);
			}
		};
	}

	private static class IoAsyncTask<In, Out> extends AsyncTask<In, Void, Out> {

		private final Function<In, Out> mMapper;
		private final BaseNetworkCallback<Out> mCallback;
		private Exception mException;

		private IoAsyncTask(Function<In, Out> mapper, BaseNetworkCallback<Out> callback) {
			mMapper = mapper;
			mCallback = callback;
		}

		@Override
		protected Out doInBackground(In[] params) {
			if (params != null && params.length > 0) {
				try {
					return mMapper.apply(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Out out) {
			if (mException != null) {
				mCallback.onError(new NetworkError(mException));
			} else if (mCallback instanceof NetworkCallback) {
				((NetworkCallback) mCallback).onSuccess(out);
			} else if (mCallback instanceof NetworkCallbackWithHeaders) {
				((NetworkCallbackWithHeaders) mCallback).onSuccess(out, null);
			}
		}
	}
}
