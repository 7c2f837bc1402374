/*
 * Reads one permission record into Permission. action, resource_type and granted are all required,
 * so a missing or mistyped key throws JSONException instead of defaulting.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.Permission;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object parser Impl for Permission
 */
public class PermissionParser implements Parser<Permission> {

    @Override
    public Permission parse(String jsonDataString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonDataString);

        String action = jsonObject.getString("action");
        String resourceType = jsonObject.getString("resource_type");
        // There is no default for granted: an absent flag fails the parse rather than reading as
        // denied.
        boolean granted = jsonObject.getBoolean("granted");

        return new Permission(action, resourceType, granted);
    }

}
