package com.edmodo.androidlibrary.network;

import com.edmodo.androidlibrary.BaseAppGlobalInfoAccessor;
import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.anonymous.AnonymousUtil;
import com.edmodo.androidlibrary.datastructure.authentication.RequestAuthResponse;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.library.core.LogUtil;

import java.util.Map;

/**
 * Request that is targeting the OneAPI server(s).
 *
 * @param <D> Return type of the network call.
 */
public abstract class OneAPIRequest<D> extends EdmodoRequest<D> {

    protected static final int PER_PAGE_DEFAULT = 20;

    private static final Class CLASS = OneAPIRequest.class;

    private final String mApiName;

    private boolean mRequiresAccessToken = true;

    /**
     * Constructor.
     *
     * @param method Type of request method. Expecting {@link Method#GET Method.GET} or
     *               {@link Method#POST Method.POST}.
     * @param urlSegment Segment to concatenate to the end of constructed url.
     * @param params Object containing collection of parameters to pass to the network call.
     * @param parser Parser to use to parse the result.
     * @param callback Callback for the network call.
     */
    public OneAPIRequest(
        final int method, final String urlSegment, final Map<String, Object> params,
        final Parser<D> parser, final BaseNetworkCallback<D> callback) {

        super(method, params, parser, callback);

        this.addHeader("Accept", "application/json");
        this.mApiName = urlSegment;
    }

    /**
     * Constructor.
     *
     * @param method Type of request method. Expecting {@link Method#GET Method.GET} or
     *               {@link Method#POST Method.POST}.
     * @param urlSegment Segment to concatenate to the end of constructed url.
     * @param callback Callback for the network call.
     */
    public OneAPIRequest(
        final int method, final String urlSegment,
        final NetworkCallback<D> callback) {

        this(method, urlSegment, null, null, callback);
    }

    /**
     * Constructor.
     *
     * @param method Type of request method. Expecting {@link Method#GET Method.GET} or
     *               {@link Method#POST Method.POST}.
     * @param urlSegment Segment to concatenate to the end of constructed url.
     * @param parser Parser to use to parse the result.
     * @param callback Callback for the network call.
     */
    public OneAPIRequest(
        final int method, final String urlSegment,
        final Parser<D> parser, final BaseNetworkCallback<D> callback) {

        this(method, urlSegment, null, parser, callback);
    }

    /**
     * Adds this request instance to queue to be executed at an available time.
     * If OAuthToken is required for the service and it has expired, an automatic request
     * is created to obtain a new AccessToken. And once the new AccessToken is fetched, this
     * request is added to the queue again.
     *
     */
    @Override
    public void addToQueue() {
        // When the login page is started this request never runs, but the callback still hears
        // onCancel so its flow can end.
        if (AnonymousUtil.startLoginPageIfNeed(this)) {
            // In anonymous mode and not allowed.
            if (getNetworkCallback() != null) {
                getNetworkCallback().onCancel();
            }
            return;
        }
        final BaseAppGlobalInfoAccessor globalInfoAccessor =
            BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance();

        // An expired token is renewed first, and this method runs again on success, so the token
        // check is repeated against the new expiry.
        if (this.mRequiresAccessToken && globalInfoAccessor.isAccessTokenExpired()) {
            new RenewOAuthTokenRequest(new NetworkCallback<RequestAuthResponse>() {

                @Override
                public void onSuccess(final RequestAuthResponse response) {
                    // Re-entering addToQueue rather than calling super repeats the anonymous check
                    // and builds the Authorization header from the renewed token.
                    OneAPIRequest.this.addToQueue();
                }

                // On renewal failure this request is not queued; the error is logged and
                // reported to its own callback.
                @Override
                public void onError(final NetworkError ex) {
                    LogUtil.e(CLASS, "Could not obtain new access-token.", ex);
                    if (getNetworkCallback() != null) {
                        getNetworkCallback().onError(ex);
                    }
                }
            }).addToQueue();
        } else {
            // Added on every queue attempt that reaches here, so the header always holds the token
            // current at that moment.
            this.addHeader("Authorization", "Bearer " + globalInfoAccessor.getAccessToken());
            super.addToQueue();
        }
    }

    /**
     * Constructs base url segment. Construction is done by concatenating
     * {@link BaseAppGlobalInfoAccessor#getOneApiServerPath() OneAPI server path} with
     * {@link OneAPIRequest#OneAPIRequest(int, String, Map, Parser, BaseNetworkCallback)
     * api name in constructor}
     *
     * @return Base url path for request.
     */
    @Override
    protected String constructBaseUrl() {
        final BaseAppGlobalInfoAccessor globalInfoAccessor =
            BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance();

        return globalInfoAccessor.getOneApiServerPath() + "/" + this.mApiName;
    }

    @Override
    protected RetryPolicy getRetryPolicy() {
        // A 30000 ms timeout with one retry for every OneAPI request unless a subclass overrides
        // it.
        return new RetryPolicy(TIME_OUT_MILLISECONDS, 1);
    }

    /**
     * Set whether this request requires access-token to execute.
     *
     * Optional property. Default will be set to true.
     *
     * @param requiresAccessToken true if requires access-token, otherwise false.
     */
    protected void setRequiresAccessToken(final boolean requiresAccessToken) {
        // Must be set before addToQueue, since that is where the flag is read.
        this.mRequiresAccessToken = requiresAccessToken;
    }

    /**
     * Returns whether this request requires access-token to execute
     *
     * @return true if requires, else false.
     */
    public boolean isRequiresAccessToken() {
        return this.mRequiresAccessToken;
    }

    protected static BaseAppGlobalInfoAccessor getGlobalInfoAccessor() {
        return BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance();
    }
}
