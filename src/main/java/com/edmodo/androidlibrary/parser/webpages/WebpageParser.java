/*
 * Reads one JSON object string into a Webpage: required id and uri, optional text and image
 * fields, image dimensions and three UTC timestamps converted to Date.
 */
package com.edmodo.androidlibrary.parser.webpages;

import com.edmodo.androidlibrary.datastructure.webpages.Webpage;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the String representation of Webpage objects.
 */
public class WebpageParser implements Parser<Webpage> {
    @Override
    public Webpage parse(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);

        // Only id and uri use the throwing JSONObject getters, so a page without either fails with
        // JSONException; the other fields are read through JsonUtil.
        long id = jsonObject.getLong("id");
        String uri = jsonObject.getString("uri");
        String title = JsonUtil.getString(jsonObject, "title");
        String summary = JsonUtil.getString(jsonObject, "summary");
        String image = JsonUtil.getString(jsonObject, "image");

        Integer imageWidth = JsonUtil.getInt(jsonObject, "image_width");
        // A missing width or height becomes 0, so the Webpage is built with a number rather than
        // null.
        if (imageWidth == null) {
            imageWidth = 0;
        }

        Integer imageHeight = JsonUtil.getInt(jsonObject, "image_height");
        if (imageHeight == null) {
            imageHeight = 0;
        }

        String fetchedAtString = JsonUtil.getString(jsonObject, "fetched_at");
        // The same DateUtil.getDateFromUTCString conversion turns fetched_at, created_at and
        // updated_at into Date values.
        Date fetchedAt = DateUtil.getDateFromUTCString(fetchedAtString);

        String createdAtString = JsonUtil.getString(jsonObject, "created_at");
        Date createdAt = DateUtil.getDateFromUTCString(createdAtString);

        String updatedAtString = JsonUtil.getString(jsonObject, "updated_at");
        Date updatedAt = DateUtil.getDateFromUTCString(updatedAtString);

        return new Webpage(id, uri, title, summary, image, imageWidth, imageHeight, fetchedAt,
                createdAt, updatedAt);
    }
}
