/*
 * Turns a template message object into a TemplateMessage by reading its id and passing the nested
 * template text to TemplateParser. StreamItemParser sends TEMPLATE_MESSAGE entries here, and
 * TemplateParser then parses the sponsor and an optional action.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.stream.Template;
import com.edmodo.androidlibrary.datastructure.stream.TemplateMessage;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateMessageParser implements Parser<TemplateMessage> {

    @Override
    public TemplateMessage parse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        String id = JsonUtil.getString(jsonObject, "id");
        String jsonTemplate = JsonUtil.getString(jsonObject, "template");

        Template template = new TemplateParser().parse(jsonTemplate);

        return new TemplateMessage(id, template);
    }
}
