/*
 * Maps one OneDrive item object to a OneDriveLibraryItem. Every key it reads is required,
 * including the parentReference object with its id and path, so a missing key throws
 * JSONException. Both timestamps go through parseDateString, which picks a pattern based on
 * whether the string has fractional seconds.
 */
package com.edmodo.androidlibrary.parser.library;

import com.edmodo.androidlibrary.datastructure.library.OneDriveLibraryItem;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.app.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveLibraryItemParser implements Parser<OneDriveLibraryItem> {

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_SIZE = "size";
    private static final String KEY_CREATED_DATE_TIME = "createdDateTime";
    private static final String KEY_LAST_MODIFIED_DATE_TIME = "lastModifiedDateTime";
    private static final String KEY_FOLDER = "folder";
    private static final String KEY_PARENT_REFERENCE = "parentReference";
    private static final String KEY_PATH = "path";

    @Override
    public OneDriveLibraryItem parse(String jsonString) throws JSONException {

        JSONObject json = new JSONObject(jsonString);

        // Items with a "folder" property are folders, everything else is a file.
        int type = json.has(KEY_FOLDER) ? 0 : 1;
        String id = json.getString(KEY_ID);
        String name = json.getString(KEY_NAME);
        // size is read with getLong, so folders must carry a size as well or the item fails.
        long size = json.getLong(KEY_SIZE);

        Date createdDateTime = parseDateString(json.getString(KEY_CREATED_DATE_TIME));
        Date lastModifiedDateTime = parseDateString(json.getString(KEY_LAST_MODIFIED_DATE_TIME));

        JSONObject parentReferenceJson = json.getJSONObject(KEY_PARENT_REFERENCE);
        String parentReferenceId = parentReferenceJson.getString(KEY_ID);
        String parentReferencePath = parentReferenceJson.getString(KEY_PATH);
        // Only the %20 escape becomes a space; other percent escapes stay as they are. The pattern
        // holds no regex metacharacters, so replaceAll matches it literally.
        parentReferencePath = parentReferencePath.replaceAll("%20", " ");

        return new OneDriveLibraryItem(type, id, name, size, createdDateTime, lastModifiedDateTime,
                parentReferenceId, parentReferencePath);
    }

    private Date parseDateString(String dateString) {
        // Dates may come with or without milliseconds; a period in the string marks
        // the milliseconds part.

        SimpleDateFormat formatWithMillis = DateUtil.getUTCDateFormat();

        // Format for date strings without milliseconds.
        SimpleDateFormat formatWithoutMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                Locale.US);
        // parse reads from the start of the string and ignores trailing text, so a zone suffix
        // after the seconds is not read. The UTC zone set here supplies the zone instead.
        formatWithoutMillis.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat appropriateFormat = dateString.contains(".") ? formatWithMillis :
                formatWithoutMillis;

        Date date;
        try {
            date = appropriateFormat.parse(dateString);
        }
        catch (ParseException e) {
            // The failure becomes an IllegalStateException, not a JSONException, so it escapes
            // callers that catch only JSONException.
            throw new IllegalStateException("Error parsing date string.") ;
        }

        return date;
    }
}
