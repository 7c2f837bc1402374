/*
 * Builds a paged GET request for the shareable items created by the current user, parsed into a
 * list of ShareableItem.
 */
package com.edmodo.androidlibrary.network.get;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.datastructure.shareable.ShareableItem;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.shareable.ShareableItemsParser;

import java.util.List;

/**
 * GetShareableItems request is for getting shareable items list
 */
public class GetShareableItems extends OneAPIRequest<List<ShareableItem>> {

    public static final String API_NAME = "shareable_items"; //$NON-NLS-1$

    /**
     * Get recent shareable items
     *
     * @param page
     * @param perPage
     * @param networkCallback
     */
    public GetShareableItems(int page, int perPage,
                             NetworkCallback<List<ShareableItem>> networkCallback) {
        super(Method.GET, API_NAME, new ShareableItemsParser(), networkCallback);
        // The creator id is read from the global info accessor when the request is constructed, so
        // the filter holds the user who was current then, not when the request is sent.
        addUrlParam("creator_ids",
                BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance().getCurrentUserId());
        addUrlParam("page", page);
        addUrlParam("per_page", perPage);
    }
}
