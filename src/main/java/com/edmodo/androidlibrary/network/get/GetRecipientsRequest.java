/*
 * Builds a GET request that searches recipients by query text and type, parsed into a list of
 * BaseRecipient. Both paged constructors delegate to the three-argument one, which sets the
 * method, endpoint, parser and filters, and then add page and, in one case, per_page.
 */
package com.edmodo.androidlibrary.network.get;

import android.text.TextUtils;

import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;
import com.edmodo.androidlibrary.network.BaseNetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.recipients.RecipientsParser;

import java.util.List;

public class GetRecipientsRequest extends OneAPIRequest<List<BaseRecipient>> {

    private static final String API_NAME = "recipients"; //$NON-NLS-1$

    public GetRecipientsRequest(String query, String recipientTypes,
                                int page, BaseNetworkCallback<List<BaseRecipient>> networkCallback) {
        this(query, recipientTypes, networkCallback);
        addUrlParam("page", page);
    }

    public GetRecipientsRequest(String query, String recipientTypes,
                                int page, int perPage, BaseNetworkCallback<List<BaseRecipient>> networkCallback) {
        this(query, recipientTypes, networkCallback);
        addUrlParam("page", page);
        addUrlParam("per_page", perPage);
    }

    public GetRecipientsRequest(String query, String recipientTypes,
                                BaseNetworkCallback<List<BaseRecipient>> networkCallback) {
        super(Method.GET, API_NAME, new RecipientsParser(), networkCallback);
        // A null or empty query adds no query param, so the results are not filtered by text.
        if (!TextUtils.isEmpty(query)) {
            addUrlParam("query", query);
        }
        // Only null skips the type filter; an empty string is still sent as type.
        if (recipientTypes != null) {
            addUrlParam("type", recipientTypes);
        }
    }
}
