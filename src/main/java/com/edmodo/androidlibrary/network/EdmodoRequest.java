/*
 * Base for HTTP API calls made with OkHttp, where each subclass supplies the base URL, the data
 * and the parser. A subclass adds path segments, URL parameters, headers, body parameters, file
 * URIs or a raw string body, and may override the body type and retry policy. All of this must be
 * set before addToQueue, which is when the URL, headers and body are built and the call is
 * enqueued. Responses are parsed on OkHttp's callback thread, and the result is posted to the main
 * looper as onSuccess on either callback type. Failures reach onError as a NetworkError. cancel
 * drops the callback so that later results are discarded.
 */
package com.edmodo.androidlibrary.network;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.AppUtil;
import com.edmodo.app.util.DeviceUtil;
import com.edmodo.androidlibrary.util.FileUtil;
import com.edmodo.library.core.LogUtil;
import com.edmodo.androidlibrary.util.StringUtil;
import com.edmodo.app.model.network.NetworkManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * D is the type the Parser turns the response body into and the type handed to onSuccess.
 */
public abstract class EdmodoRequest<D> {

    private static final Class CLASS = EdmodoRequest.class;

    /**
     * Integer method codes chosen by subclasses; any other value makes addToQueue throw
     * IllegalStateException.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int PATCH = 4;
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FORM_URLENCODED = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * These values are returned by getBodyEntityType to pick how POST, PUT and PATCH bodies are
     * built.
     */
    public static final int REQUEST_BODY_JSON = 0;
    public static final int REQUEST_BODY_MULTIPART = 1;
    public static final int REQUEST_BODY_RAW_STRING = 2;

    protected static final int TIME_OUT_MILLISECONDS = 30000;

    // Permanent constants
    private static final String EDMODO_REQUEST_TYPE_NORMAL = "normal";
    private static final String EDMODO_REQUEST_TYPE_TEST = "test";

    // Headers
    private static final String CONTENT_TYPE_HEADER = "Content-Type";
    private static final String ACCEPT_HEADER = "Accept";
    private static final String USER_AGENT_HEADER = "User-Agent";
    private static final String EDMODO_REQUEST_TYPE_HEADER = "Edmodo-Request-Type";
    private static final String VERSION_CODE_HEADER = "Version-Code";
    private static final String DEVICE_ID_HEADER = "Device-UID";

    // Header values
    private static final String APPLICATION_JSON_TYPE = "application/json";
    private static final String CHARSET_UTF_8 = "UTF-8";

    private final int mMethod;

    /**
     * This may be null, which yields "{}" for a JSON body and no form fields for a multipart one.
     */
    protected final Map<String, Object> mBodyParams;

    private final Parser<D> mParser;
    /**
     * This is not final: cancel sets it to null, and every delivery path checks it before use.
     */
    private BaseNetworkCallback<D> mNetworkCallback;

    /**
     * These are filled by the add methods and read only when addToQueue builds the request.
     */
    private final List<String> mSegments = new ArrayList<>();
    private final Map<String, String> mUrlParams = new HashMap<>();
    private final Map<String, String> mHeaders = new HashMap<>();
    private final Map<String, Uri> mFileUris = new HashMap<>();

    private String mStringBody;

    /**
     * Set by addToQueue and read by cancel.
     */
    private Call mCall = null;

    public EdmodoRequest(int method, Map<String, Object> bodyParams, Parser<D> parser,
            BaseNetworkCallback<D> callback) {
        mMethod = method;
        mBodyParams = bodyParams;
        mParser = parser;
        mNetworkCallback = callback;

        // The defaults are added before a subclass can add its own, so a later addHeader with the
        // same name replaces a default.
        addDefaultHeaders();
    }

    /**
     * Requests built this way have no body parameters.
     */
    public EdmodoRequest(int method, Parser<D> parser, NetworkCallback<D> networkCallback) {
        this(method, null, parser, networkCallback);
    }

    /**
     * Get the network callback associated with this request.
     */
    public BaseNetworkCallback<D> getNetworkCallback() {
        return mNetworkCallback;
    }

    /**
     * Set the network callback to invoke after every API call.
     */
    public void setNetworkCallback(BaseNetworkCallback<D> networkCallback) {
        mNetworkCallback = networkCallback;
    }

    public void addToQueue() {
        String url = constructUrl();
        Request.Builder requestBuilder = new Request.Builder().url(url);

        // Each header is added once, because mHeaders holds a single value per name.
        for (Map.Entry<String, String> headerEntry : mHeaders.entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }

        // A null body has reported its failure to the callback already, so nothing is sent.
        RequestBody body;
        // Only POST, PUT and PATCH build a body. GET and DELETE send none, whatever body
        // parameters were given.
        switch (mMethod) {
            case Method.GET:
                requestBuilder.get();
                break;
            case Method.POST:
                body = constructRequestBody();
                if (body == null) {
                    return;
                }
                requestBuilder.post(body);
                break;
            case Method.DELETE:
                requestBuilder.delete();
                break;
            case Method.PUT:
                body = constructRequestBody();
                if (body == null) {
                    return;
                }
                requestBuilder.put(body);
                break;
            case Method.PATCH:
                body = constructRequestBody();
                if (body == null) {
                    return;
                }
                requestBuilder.patch(body);
                break;
            default:
                throw new IllegalStateException("Unknown request method");
        }

        // Log request details.
        Request request = requestBuilder.build();
        logRequest(request, mBodyParams);

        // Cater for retry policy
        RetryPolicy retryPolicy = getRetryPolicy();
        // With no policy the shared client is used as is. Otherwise a derived client uses the
        // policy's timeout as the connect timeout and retries on connection failure only when the
        // retry count is above zero.
        OkHttpClient client = (retryPolicy == null ? NetworkManager.INSTANCE.getOkHttpClient() :
                NetworkManager.INSTANCE.getOkHttpClient().newBuilder()
                        .connectTimeout(retryPolicy.getTimeoutMS(), TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(retryPolicy.getCurrentRetryCount() > 0)
                        .build());

        // Add to call for cancellation.
        mCall = client.newCall(request);

        // Add to queue.
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onResponseFailure(e, true);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // After cancel, the response body is closed unread so that the connection is
                // released and no callback runs.
                if (mNetworkCallback == null) {
                    response.body().close();
                    return;
                }

                try {
                    if (response.isSuccessful()) {
                        onResponseSuccessful(response);
                    } else {
                        // A non-2xx status becomes a NetworkError carrying the status code and
                        // body text, and it is not sent to the crash logger, unlike transport or
                        // parse failures.
                        NetworkResponse networkResponse = new NetworkResponse(
                                response.code(), response.body().string(), null);
                        onResponseFailure(new NetworkError(networkResponse), false);
                    }
                } catch (IOException ex) {
                    // An IOException while reading the body counts as a transport failure and is
                    // reported to the crash logger.
                    onResponseFailure(ex, true);
                }
            }
        });
    }

    /**
     * The callback is cleared even when no cancel is dispatched, so a response that arrives later
     * is dropped.
     */
    public void cancel() {
        // Cancel the call if it hasn't been executed yet
        if (mCall != null && !mCall.isExecuted()) {
            new AsyncTask<Call, Void, Void>() {
                @Override
                protected Void doInBackground(Call... params) {
                    params[0].cancel();
                    return null;
                }
            }.execute(mCall);
        }

        mNetworkCallback = null;
    }

    /**
     * The body is read and parsed on the OkHttp thread, and only the callback dispatch is posted
     * to the main looper. A null parser yields a null result.
     */
    protected void onResponseSuccessful(final Response response) throws IOException {
        String responseString = response.body().string();
        try {
            final D result = (mParser != null ? mParser.parse(responseString) : null);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Only these two callback types receive a result. Any other
                    // BaseNetworkCallback, or a null one after cancel, gets nothing.
                    if (mNetworkCallback instanceof NetworkCallback) {
                        ((NetworkCallback) mNetworkCallback).onSuccess(result);
                    } else if (mNetworkCallback instanceof NetworkCallbackWithHeaders) {
                        // Map the response headers.
                        Headers responseHeaders = response.headers();
                        Map<String, String> headerMap = new HashMap<>();
                        for (int i = 0; i < responseHeaders.size(); ++i) {
                            // Both names and values are lowercased, so callers must look up keys
                            // such as "x-total-count" in lowercase.
                            String key = responseHeaders.name(i).toLowerCase();
                            String value = responseHeaders.value(i).toLowerCase();
                            // A total count with a plus sign has it stripped, so "X-Total-Count:
                            // 250+" maps to "x-total-count" with the value "250".
                            if (TextUtils.equals(key, "x-total-count") && responseHeaders.value(
                                    i).contains("+")) {
                                headerMap.put(key, value.replace("+", ""));
                            } else {
                                headerMap.put(key, value);
                            }
                        }

                        ((NetworkCallbackWithHeaders) mNetworkCallback).onSuccess(result, headerMap);
                    }
                }
            });
        } catch (final JSONException ex) {
            // A parse failure is reported to the crash logger and delivered as an error rather
            // than as a null result.
            onResponseFailure(ex, true);
        }
    }

    /**
     * reportCrashlytics decides only whether the exception is logged. The callback is always
     * posted to the main looper and skipped if it has become null.
     */
    protected void onResponseFailure(final Exception ex, boolean reportCrashlytics) {
        if (reportCrashlytics) {
            logException(ex);
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mNetworkCallback != null) {
                    if (ex instanceof NetworkError) {
                        mNetworkCallback.onError((NetworkError) ex);
                    } else {
                        // A non-NetworkError is wrapped with its own message and kept as the
                        // cause.
                        mNetworkCallback.onError(new NetworkError(ex.getMessage(), ex));
                    }
                }
            }
        });
    }

    /**
     * The URL that segments and query parameters are appended to.
     */
    protected abstract String constructBaseUrl();

    protected void addSegment(int segment) {
        mSegments.add(String.valueOf(segment));
    }

    protected void addSegment(long segment) {
        mSegments.add(String.valueOf(segment));
    }

    /**
     * A null segment is skipped instead of adding "/null".
     */
    protected void addSegment(String segment) {
        if (segment != null) {
            mSegments.add(segment);
        }
    }

    /**
     * A null value is skipped. Because mUrlParams is a map, repeating a key keeps only the last
     * value.
     */
    protected void addUrlParam(String key, String value) {
        if (value != null) {
            mUrlParams.put(key, value);
        }
    }

    protected void addUrlParam(String key, int value) {
        mUrlParams.put(key, String.valueOf(value));
    }

    protected void addUrlParam(String key, long value) {
        mUrlParams.put(key, String.valueOf(value));
    }

    protected void addUrlParam(String key, boolean value) {
        mUrlParams.put(key, String.valueOf(value));
    }

    protected void addUrlParam(String key, JSONArray value) {
        if (value != null) {
            mUrlParams.put(key, value.toString());
        }
    }

    protected void addUrlParam(String key, JSONObject value) {
        if (value != null) {
            String valueString = value.toString();
            mUrlParams.put(key, valueString);
        }
    }

    /**
     * Non-ASCII characters are removed from the value before it is stored. A repeated name
     * overwrites the earlier value.
     */
    protected void addHeader(String headerName, String headerValue) {
        headerValue = StringUtil.removeNonAsciiCharacters(headerValue);
        mHeaders.put(headerName, headerValue);
    }

    protected void addHeaders(Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            addHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Files are read only for multipart bodies, so they are ignored unless getBodyEntityType
     * returns REQUEST_BODY_MULTIPART.
     */
    protected void addFileUri(String key, Uri value) {
        mFileUris.put(key, value);
    }

    /**
     * Required when getBodyEntityType returns REQUEST_BODY_RAW_STRING; otherwise
     * constructStringRequestBody throws.
     */
    protected void setStringBody(String body) {
        mStringBody = body;
    }

    protected void logException(Exception ex) {
        BaseEdmodoContext.logException(ex);
    }

    /**
     * Subclasses override this to send multipart or raw string bodies.
     */
    protected int getBodyEntityType() {
        return REQUEST_BODY_JSON;
    }

    protected RequestBody constructJsonRequestBody() {
        JSONObject jsonBody = new JSONObject();

        if (mBodyParams != null && !mBodyParams.isEmpty()) {
            for (String key : mBodyParams.keySet()) {
                try {
                    // A value that JSONObject rejects only prints a stack trace, and that key is
                    // left out of the body.
                    jsonBody.put(key, mBodyParams.get(key));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        LogUtil.d(CLASS, "JSON Request Body: " + jsonBody.toString());

        return RequestBody.create(JSON, jsonBody.toString());
    }

    /**
     * The default of null makes addToQueue use the shared client unchanged.
     */
    protected RetryPolicy getRetryPolicy() {
        return null;
    }

    /**
     * These headers are sent on every request. The device id and version code are read once, when
     * the request is constructed.
     */
    private void addDefaultHeaders() {
        String contentTypeHeader = APPLICATION_JSON_TYPE;
        addHeader(CONTENT_TYPE_HEADER, contentTypeHeader);

        String acceptHeader = APPLICATION_JSON_TYPE;
        addHeader(ACCEPT_HEADER, acceptHeader);

        String userAgentHeader = BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance()
                .getAppsUserAgent();
        addHeader(USER_AGENT_HEADER, userAgentHeader);

        String requestType = getEdmodoRequestType();
        addHeader(EDMODO_REQUEST_TYPE_HEADER, requestType);

        String versionCode = String.valueOf(AppUtil.getVersionCode());
        addHeader(VERSION_CODE_HEADER, versionCode);

        String deviceId = DeviceUtil.INSTANCE.getAndroidId();
        addHeader(DEVICE_ID_HEADER, deviceId);
    }

    /**
     * The base, then segments, then query. For example, segments ["users", 5] and the param q="a
     * b" give base + "/users/5?q=a+b".
     */
    private String constructUrl() {
        // Construct the base url.
        String url = constructBaseUrl();
        StringBuilder urlBuilder = new StringBuilder(url);

        // Append the segments.
        appendSegments(urlBuilder);

        // Append the url params.
        appendUrlParams(urlBuilder);

        return urlBuilder.toString();
    }

    private void appendSegments(StringBuilder urlBuilder) {
        // Each segment gets a leading slash and is not URL-encoded.
        for (String segment : mSegments) {
            urlBuilder.append('/');
            urlBuilder.append(segment);
        }
    }

    private void appendUrlParams(StringBuilder urlBuilder) {
        // The "?" is added only when there is at least one parameter, so a request without
        // parameters has no trailing "?".
        if (mUrlParams.size() > 0) {
            urlBuilder.append('?');
        }

        boolean isFirstParam = true;
        // HashMap iteration gives no fixed parameter order.
        for (String key : mUrlParams.keySet()) {
            // Append the joining character.
            if (!isFirstParam) {
                urlBuilder.append('&');
            } else {
                isFirstParam = false;
            }

            // Append the param.
            try {
                // Only the value is URL-encoded, so keys must already be URL-safe.
                String value = URLEncoder.encode(mUrlParams.get(key), CHARSET_UTF_8);
                urlBuilder.append(key);
                urlBuilder.append('=');
                urlBuilder.append(value);
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }
    }

    private static void logRequest(Request request, Map<String, Object> bodyParams) {
        final String method = request.method();
        LogUtil.d(CLASS, "Adding %s request to queue: %s", method, request.url());
    }

    /**
     * Called only for POST, PUT and PATCH. It returns null only when a multipart file could not be
     * opened.
     */
    private RequestBody constructRequestBody() {
        // Build the body according to the bodyEntityType.
        switch (getBodyEntityType()) {
            case REQUEST_BODY_MULTIPART:
                return constructMultiPartRequestBody();
            case REQUEST_BODY_RAW_STRING:
                return constructStringRequestBody();
            case REQUEST_BODY_JSON:
                return constructJsonRequestBody();
            default:
                throw new IllegalArgumentException("Invalid request body type.");
        }
    }

    /**
     * This builds a form-data body from the body parameters and the file URIs.
     */
    private RequestBody constructMultiPartRequestBody() {
        MultipartBody.Builder multiPartEntityBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        // Add the body params.
        if (mBodyParams != null && !mBodyParams.isEmpty()) {
            for (String key : mBodyParams.keySet()) {
                // Each body parameter value must be a String, because it is cast here.
                multiPartEntityBuilder.addFormDataPart(key, (String) mBodyParams.get(key));
            }

            LogUtil.d(CLASS, "MultiPart Request Body: " + mBodyParams.toString());
        }

        // Add the uri params.
        for (String key : mFileUris.keySet()) {
            Uri uri = mFileUris.get(key);
            String protocol = uri.getScheme();
            String fileName = FileUtil.getFileName(uri);
            String mimeType = FileUtil.getMimeType(uri);

            MediaType mediaType;
            // A URI with no known MIME type is sent as "application/octet-stream".
            if (mimeType == null) {
                mediaType = MediaType.parse("application/octet-stream");
            } else {
                mediaType = MediaType.parse(mimeType);
            }

            // A URI with no scheme or a "file" scheme is read straight from its path. Every other
            // scheme is opened through the ContentResolver.
            if (protocol == null || protocol.equals(ContentResolver.SCHEME_FILE)) {
                // Local file.
                multiPartEntityBuilder.addFormDataPart(key, fileName, RequestBody.create(mediaType,
                        new File(uri.getPath())));
            } else {
                // Content uri.
                try {
                    InputStream inputStream = BaseEdmodoContext.getInstance().getContentResolver()
                            .openInputStream(uri);
                    multiPartEntityBuilder.addFormDataPart(key, fileName, EdmodoRequest
                            .createInputStreamBody(mediaType, inputStream));
                } catch (Exception ex) {
                    // A file that cannot be read fails the request rather than being left out.
                    onResponseFailure(ex, true);
                    // The error has already been posted to the callback, so addToQueue stops when
                    // it sees this null and sends nothing.
                    return null;
                }
            }
        }

        return multiPartEntityBuilder.build();
    }

    private RequestBody constructStringRequestBody() {
        if (mStringBody == null) {
            throw new IllegalArgumentException("String body cannot be null.");
        }

        LogUtil.d(CLASS, "String Request Body: " + mStringBody);

        // The string is sent exactly as given, with a form-urlencoded content type, so the caller
        // must have encoded it.
        return RequestBody.create(FORM_URLENCODED, mStringBody);
    }

    /**
     * This wraps an already open stream as a request body.
     */
    private static RequestBody createInputStreamBody(final MediaType mediaType,
            final InputStream inputStreams) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                // The stream's available() count is reported as the length, and 0 if that call
                // throws.
                try {
                    return inputStreams.available();
                } catch (IOException ex) {
                    return 0;
                }
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(inputStreams);
                    sink.writeAll(source);
                } finally {
                    // Closing the Okio source also closes the wrapped stream, so this body can be
                    // written only once.
                    Util.closeQuietly(source);
                }
            }
        };
    }

    private static String getEdmodoRequestType() {
        return EDMODO_REQUEST_TYPE_NORMAL;
    }
}
