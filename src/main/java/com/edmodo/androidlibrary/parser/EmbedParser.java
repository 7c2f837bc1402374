/*
 * Converts an embed JSON object into Embed and back. Decoding needs an id and a title, while
 * encoding writes only the title and embed code.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.Embed;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbedParser implements Parser<Embed> {

    @Override
    public Embed parse(String jsonStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);

        long id = jsonObj.getLong("id");
        String name = jsonObj.getString("title");
        String thumbUrl = JsonUtil.getString(jsonObj, "thumb_url");

        String code;
        // The code comes from "content" first, and from "embeded_code" only when "content" is
        // missing or null. With neither, null is returned so that list parsers skip the embed.
        if (! jsonObj.isNull("content")) {
            code = JsonUtil.getString(jsonObj, "content");
        } else if (! jsonObj.isNull("embeded_code")) {
            code = JsonUtil.getString(jsonObj, "embeded_code");
        } else {
            return null;
        }

        String originatingLink = JsonUtil.getString(jsonObj, "originating_link_url");

        return new Embed(id, name, thumbUrl, code, originatingLink);
    }

    /**
     * No id is written here; the output holds just "title" and "content".
     */
    public JSONObject encode(Embed embed) throws JSONException {
        JSONObject embedObj = new JSONObject();
        embedObj.put("title", embed.getTitle());
        embedObj.put("content", embed.getEmbedCode());
        return embedObj;
    }
}
