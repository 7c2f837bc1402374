/*
 * Maps one Google Drive file object to a GoogleDriveLibraryItem, or to null for a Google form. The
 * MIME type decides the item type, and the selfLink becomes a download URL. The created and
 * modified dates are parsed with DateUtil's UTC format; a date that fails to parse is left null
 * instead of failing the item.
 */
package com.edmodo.androidlibrary.parser.library;

import com.edmodo.androidlibrary.datastructure.library.GoogleDriveLibraryItem;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDriveLibraryItemParser implements Parser<GoogleDriveLibraryItem> {

    private static final String ALTERNATE_LINK = "alternateLink";
    private static final String THUMBNAIL_LINK = "thumbnailLink";
    private static final String WEB_CONTENT_LINK = "webContentLink";
    private static final String SELF_LINK = "selfLink";
    private static final String MODIFIED_DATE = "modifiedDate";
    private static final String CREATED_DATE = "createdDate";
    private static final String SHARED = "shared";
    private static final String MIME_TYPE = "mimeType";
    private static final String FILE_SIZE = "fileSize";

    private static final String MIME_PREFIX_GOOGLE_FILE = "application/vnd.google-apps";
    private static final String MIME_TYPE_FORM = "application/vnd.google-apps.form";

    @Override
    public GoogleDriveLibraryItem parse(String jsonString) throws JSONException {

        JSONObject json = new JSONObject(jsonString);

        String id = JsonUtil.getString(json, "id");
        String title = JsonUtil.getString(json, "title");
        String mimeType = JsonUtil.getString(json, MIME_TYPE);

        // Google form files are skipped.
        if (mimeType.equals(MIME_TYPE_FORM)) {
            // Callers treat null as a skipped entry, as GoogleDriveFilesResponseParser does when
            // it leaves these out of its list.
            return null;
        }

        int type;
        // The exact folder type must be tested before the google-apps prefix, because the folder
        // type also starts with that prefix. Example: "application/vnd.google-apps.document" gives
        // TYPE_GOOGLE_FILE, and "image/png" gives TYPE_FILE.
        if (mimeType.equals("application/vnd.google-apps.folder")) {
            type = GoogleDriveLibraryItem.TYPE_FOLDER;
        }
        else if (mimeType.startsWith(MIME_PREFIX_GOOGLE_FILE)) {
            type = GoogleDriveLibraryItem.TYPE_GOOGLE_FILE;
        }
        else {
            type = GoogleDriveLibraryItem.TYPE_FILE;
        }

        String downloadUrl = JsonUtil.getString(json, SELF_LINK);
        if (downloadUrl != null) {
            // Appending ?alt=media to the selfLink forms the download URL. When JsonUtil returns
            // null, the URL stays null instead of becoming a bare suffix.
            downloadUrl = downloadUrl + "?alt=media";
        }
        String viewUrl = JsonUtil.getString(json, ALTERNATE_LINK);
        String webContentUrl = JsonUtil.getString(json, WEB_CONTENT_LINK);
        String thumbnailUrl = JsonUtil.getString(json, THUMBNAIL_LINK);

        // optLong turns a missing fileSize into 0, and it also accepts a numeric string.
        long fileSize = json.optLong(FILE_SIZE);

        // Parse the creation and modification dates.
        SimpleDateFormat format = DateUtil.getUTCDateFormat();

        Date createdAt = null;
        // Only ParseException is caught here. It is printed and the date stays null, so one bad
        // date does not lose the whole item.
        try {
            String createdAtString = JsonUtil.getString(json, CREATED_DATE);
            createdAt = format.parse(createdAtString);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        Date modifiedAt = null;
        try {
            String modifiedAtString = JsonUtil.getString(json, MODIFIED_DATE);
            modifiedAt = format.parse(modifiedAtString);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        boolean shared = json.optBoolean(SHARED);

        return new GoogleDriveLibraryItem(type, id, title, mimeType, downloadUrl, viewUrl,
                webContentUrl, thumbnailUrl, fileSize, createdAt, modifiedAt, shared);
    }
}
