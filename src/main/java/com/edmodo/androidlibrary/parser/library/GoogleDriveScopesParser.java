/*
 * Reports whether the space-separated scope string includes a scope ending in "/auth/drive". A
 * scope ending in "/auth/drive.file" does not count, and an empty scope string gives false.
 */
package com.edmodo.androidlibrary.parser.library;

import com.edmodo.androidlibrary.parser.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDriveScopesParser implements Parser<Boolean> {
    @Override
    public Boolean parse(String jsonString) throws JSONException {

        JSONObject json = new JSONObject(jsonString);

        String scopesString = json.getString("scope");
        String scopes[] = scopesString.split(" ");
        for (String scope : scopes) {
            if (scope.endsWith("/auth/drive")) {
                return true;
            }
        }

        return false;
    }
}
