/*
 * Parses a template object into a Template made of a required sponsor and an optional action. The
 * sponsor text always goes to SponsorParser, which throws unless name, url and avatar_url are
 * present. The action is parsed only when its text is non-empty and stays null otherwise.
 */
package com.edmodo.androidlibrary.parser.stream;

import android.text.TextUtils;

import com.edmodo.androidlibrary.datastructure.stream.Sponsor;
import com.edmodo.androidlibrary.datastructure.stream.Template;
import com.edmodo.androidlibrary.datastructure.stream.TemplateAction;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateParser implements Parser<Template> {
    @Override
    public Template parse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        String jsonSponsor = JsonUtil.getString(jsonObject, "sponsor");
        // The sponsor is parsed without any emptiness check, unlike the action below, so every
        // template must carry a sponsor.
        Sponsor sponsor = new SponsorParser().parse(jsonSponsor);

        String jsonAction = JsonUtil.getString(jsonObject, "action");

        TemplateAction action = null;
        // A null or empty action string leaves the action null instead of calling
        // TemplateActionParser.
        if (!TextUtils.isEmpty(jsonAction)) {
            action = new TemplateActionParser().parse(jsonAction);
        }

        return new Template(sponsor, action);
    }
}
