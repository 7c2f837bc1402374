/*
 * Reads the id, label and url strings of a template action into a TemplateAction. All three are
 * required, so a missing key throws JSONException instead of giving a partial action.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.stream.TemplateAction;
import com.edmodo.androidlibrary.parser.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateActionParser implements Parser<TemplateAction> {

    @Override
    public TemplateAction parse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        String id = jsonObject.getString("id");
        String label = jsonObject.getString("label");
        String url = jsonObject.getString("url");

        return new TemplateAction(id, label, url);
    }
}
