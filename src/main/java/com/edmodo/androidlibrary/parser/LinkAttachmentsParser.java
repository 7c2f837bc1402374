/*
 * Turns a JSON array of link objects into a list of Link. Each element's text is passed to one
 * LinkParser, and elements for which it returns null are dropped.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.Link;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Object parser Impl for List<Link>
 */
public class LinkAttachmentsParser implements Parser<List<Link>> {

    @Override
    public List<Link> parse(String jsonDataString) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonDataString);

        int len = jsonArray.length();
        List<Link> result = new ArrayList<Link>(len);
        LinkParser linkParser = new LinkParser();

        for (int i = 0; i < jsonArray.length(); i++) {
            // getString renders an object element as its JSON text, which LinkParser then parses
            // again.
            String strLink = jsonArray.getString(i);
            Link link = linkParser.parse(strLink);
            // Null marks a link with no usable url; it is skipped, not treated as an error.
            if (null != link) {
                result.add(link);
            }
        }
        return result;
    }
}
