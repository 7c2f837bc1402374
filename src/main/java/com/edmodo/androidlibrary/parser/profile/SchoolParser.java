/*
 * Reads one school object into a School, normalising the id, which may be an int or a special
 * string, to a long, and collecting address, level and district details. Most text fields go
 * through JsonUtil.getString; optional fields fall back to 0, false or null.
 */
package com.edmodo.androidlibrary.parser.profile;

import com.edmodo.androidlibrary.datastructure.School;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolParser implements Parser<School> {

    private static final String HIGHER_ED = "higher_ed";
    private static final String HOME = "home";

    @Override
    public School parse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);

        // Stays 0 when the id is a string that matches neither special value.
        long schoolId = 0;
        Object idObj = json.get("id");
        // Only Integer and String pass; any other value type, such as a Double or a number too
        // large for int (held by org.json as Long), throws IllegalStateException.
        if (idObj instanceof Integer) {
            schoolId = (Integer) idObj;
        } else if (idObj instanceof String) {
            // special ids: -1 for home school, -2 for higher education
            String id = (String) idObj;
            // Matching ignores case, so "HOME" also gives -1; any other string, even a numeric one
            // such as "42", leaves the id at 0.
            if (id.equalsIgnoreCase(HOME)) {
                schoolId = -1L;
            } else if (id.equalsIgnoreCase(HIGHER_ED)) {
                schoolId = -2L;
            }
        } else {
            throw new IllegalStateException(getClass() + " school id should be int or string.");
        }

        String name = JsonUtil.getString(json, "name");
        String address = JsonUtil.getString(json, "address");
        String city = JsonUtil.getString(json, "city");
        String county = JsonUtil.getString(json, "county");
        String state = JsonUtil.getString(json, "state");
        String zipCode = JsonUtil.getString(json, "zip_code");
        String countryId = JsonUtil.getString(json, "country_id");
        String subdomain = JsonUtil.getString(json, "subdomain");
        String startLevel = JsonUtil.getString(json, "start_level");
        String endLevel = JsonUtil.getString(json, "end_level");
        // True only when the value is the integer 1; an absent key gives 0 and so false.
        boolean userCreated = json.optInt("user_created") == 1;
        boolean snapshotEnabled = json.optBoolean("snapshot_enabled");
        int officialId = json.optInt("official_id");
        // The null fallback makes a missing URL null rather than an empty string.
        String coverImageUrl = json.optString("cover_image_url", null);

        String districtName = null;
        // District is optional; without it, or without a name inside it, districtName stays null.
        JSONObject districtObject = json.optJSONObject("district");
        if (districtObject != null) {
            districtName = districtObject.optString("name", null);
        }

        return new School(schoolId, name, address, city, county, state,
                zipCode, countryId, subdomain, startLevel, endLevel, userCreated,
                snapshotEnabled, officialId, coverImageUrl, districtName);
    }
}
