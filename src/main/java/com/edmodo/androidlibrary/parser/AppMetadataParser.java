/*
 * Reads version-gating metadata for one of two apps from a shared JSON document, with the
 * constructor flag choosing which top-level section is read. Both branches take the forbidden
 * version codes, the minimum version and the download URL from that section's "android" object.
 * They also pass the flag on to AppMetadata.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.AppMetadata;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMetadataParser implements Parser<AppMetadata> {

    /**
     * Set once at construction: true selects the "edmodo" section, false selects the "parent"
     * section.
     */
    private boolean mIsClassroomApp;

    public AppMetadataParser(boolean isClassroomApp) {
        mIsClassroomApp = isClassroomApp;
    }

    @Override
    public AppMetadata parse(String jsonStr) throws JSONException {
        JSONObject jsonRoot = new JSONObject(jsonStr);

        if (mIsClassroomApp) {
            JSONObject jsonObj = jsonRoot.getJSONObject("edmodo");
            JSONObject androidObj = jsonObj.getJSONObject("android");

            JSONArray forbiddenVersionsObj = androidObj.getJSONArray("forbidden_versions");
            List<Integer> forbiddenVersions = new ArrayList<>();
            // Every listed version must be an integer or getInt throws JSONException; an empty
            // array yields an empty list.
            for (int i = 0; i < forbiddenVersionsObj.length(); ++i) {
                forbiddenVersions.add(forbiddenVersionsObj.getInt(i));
            }

            int minVersion = androidObj.getInt("min_version");
            String downloadUrl = androidObj.getString("download_url");
            String storeUri = androidObj.getString("store_uri");

            return new AppMetadata(minVersion, forbiddenVersions, downloadUrl, storeUri, true);
        } else {
            JSONObject jsonObj = jsonRoot.getJSONObject("parent");
            JSONObject androidObj = jsonObj.getJSONObject("android");

            JSONArray forbiddenVersionsObj = androidObj.getJSONArray("forbidden_versions");
            List<Integer> forbiddenVersions = new ArrayList<>(forbiddenVersionsObj.length());
            for (int i = 0; i < forbiddenVersionsObj.length(); ++i) {
                forbiddenVersions.add(forbiddenVersionsObj.getInt(i));
            }

            int minVersion = androidObj.getInt("min_version");
            String downloadUrl = androidObj.getString("download_url");
            // The parent section has no store URI, so its "setup_url" fills the same AppMetadata
            // slot. For example, {"parent":{"android":{"setup_url":"u",...}}} stores "u" as
            // storeUri.
            String storeUri = androidObj.getString("setup_url");

            return new AppMetadata(minVersion, forbiddenVersions, downloadUrl, storeUri, false);
        }
    }
}
