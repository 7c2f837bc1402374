/*
 * Turns a share-link JSON response into a OneDriveShareLink by reading the top-level id, then the
 * nested link object's type and webUrl, and mapping the type text to one of the two
 * OneDriveShareLink type constants.
 */
package com.edmodo.androidlibrary.parser.library;

import com.edmodo.androidlibrary.datastructure.library.OneDriveShareLink;
import com.edmodo.androidlibrary.parser.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveShareLinkParser implements Parser<OneDriveShareLink> {

    private static final String KEY_ID = "id";
    private static final String KEY_LINK = "link";
    private static final String KEY_TYPE = "type";
    private static final String KEY_WEB_URL = "webUrl";
    private static final String TYPE_EDIT = "edit";
    private static final String TYPE_VIEW = "view";

    @Override
    public OneDriveShareLink parse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        // Each get call throws JSONException when its key is missing, so id, link, link.type and
        // link.webUrl are all required.
        String ID = json.getString(KEY_ID);
        JSONObject link = json.getJSONObject(KEY_LINK);
        String type = link.getString(KEY_TYPE);
        int typeID;
        // Matching is exact and case-sensitive, so "View" is rejected; any unknown type throws the
        // unchecked IllegalArgumentException rather than JSONException.
        if (type.equals(TYPE_VIEW))
            typeID = OneDriveShareLink.TYPE_VIEW;
        else if (type.equals(TYPE_EDIT))
            typeID = OneDriveShareLink.TYPE_EDIT;
        else
            throw new IllegalArgumentException("Invalid type.");
        String url = link.getString(KEY_WEB_URL);
        OneDriveShareLink shareLink = new OneDriveShareLink(ID, url, typeID);
        return shareLink;
    }
}
