/*
 * Reads a Link from a JSON object, requiring an id and at least one non-null URL key; encode
 * writes the title and URL back out under link_url.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.Link;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object parser Impl for Link
 */
public class LinkParser implements Parser<Link> {

    @Override
    public Link parse(String jsonDataString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonDataString);

        long id = jsonObject.getLong("id");
        String title = JsonUtil.getString(jsonObject, "title");
        String url = null;
        // isNull is true for both an absent key and an explicit null, so link_url is preferred and
        // url is the fallback. With neither, parse returns null instead of throwing.
        if (!jsonObject.isNull("link_url")) {
            url = JsonUtil.getString(jsonObject, "link_url");
        } else if (!jsonObject.isNull("url")) {
            url = JsonUtil.getString(jsonObject, "url");
        } else {
            return null;
        }
        String thumbUrl = JsonUtil.getString(jsonObject, "thumb_url");
        String googleDocType = JsonUtil.getString(jsonObject, "google_doc_type");
        boolean defaultThumb = jsonObject.optBoolean("default_thumb");

        return new Link(id, title, url, thumbUrl, googleDocType, defaultThumb);
    }

    public JSONObject encode(Link link) throws JSONException {
        // Only title and link_url are written; with no id, passing this output back to parse
        // throws at the id read.
        JSONObject json = new JSONObject();
        json.put("title", link.getTitle());
        json.put("link_url", link.getUrl());
        return json;
    }
}
