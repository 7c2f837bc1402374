/*
 * Reads the name, url and avatar_url strings of a sponsor object into a Sponsor. Each key is
 * required, so a missing one throws JSONException.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.stream.Sponsor;
import com.edmodo.androidlibrary.parser.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class SponsorParser implements Parser<Sponsor> {

    public Sponsor parse(String data) throws JSONException {
        JSONObject json = new JSONObject(data);

        String name = json.getString("name");
        String url = json.getString("url");
        String avatarUrl = json.getString("avatar_url");

        return new Sponsor(name, url, avatarUrl);
    }
}
