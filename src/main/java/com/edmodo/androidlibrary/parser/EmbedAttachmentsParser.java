/*
 * Parses a JSON array of embeds by passing each element's text to one shared EmbedParser. Only the
 * results it does not reject are kept.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.Embed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EmbedAttachmentsParser implements Parser<List<Embed>> {

    @Override
    public List<Embed> parse(String str) throws JSONException {
        JSONArray embedArray = new JSONArray(str);
        List<Embed> embeds = new ArrayList<>(embedArray.length());
        EmbedParser embedParser = new EmbedParser();
        for (int i = 0; i < embedArray.length(); i++) {
            String embedStr = embedArray.getString(i);
            Embed embed = embedParser.parse(embedStr);
            // EmbedParser returns null for an embed with no code. Such entries are dropped, so the
            // list can be shorter than the array.
            if (embed != null) {
                embeds.add(embed);
            }
        }

        return embeds;
    }
}
