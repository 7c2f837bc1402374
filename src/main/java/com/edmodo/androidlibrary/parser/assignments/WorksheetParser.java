/*
 * Converts a worksheet JSON object into a Worksheet and back. parse reads the scalar fields plus
 * two optional nested links, each handed to one shared LinkParser. encode writes the six scalar
 * fields under the same keys that parse reads.
 */
package com.edmodo.androidlibrary.parser.assignments;

import com.edmodo.androidlibrary.datastructure.Link;
import com.edmodo.androidlibrary.datastructure.assignments.Worksheet;
import com.edmodo.androidlibrary.parser.LinkParser;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON parser for taking the "worksheet" object inside an assignment submission json and
 * generating a  {@link Worksheet} object.
 *
 */
public class WorksheetParser implements Parser<Worksheet> {

    @Override
    public Worksheet parse(String string) throws JSONException{
        JSONObject jsonObject = new JSONObject(string);

        // id, resource_type, original_resource_id and assignment_id use throwing getters, so a
        // worksheet lacking any of them fails; title and google_doc_type go through JsonUtil
        // instead.
        long id = jsonObject.getLong("id");
        String title = JsonUtil.getString(jsonObject,"resource_name");
        String resourceType = jsonObject.getString("resource_type");
        long originalResourceId = jsonObject.getLong("original_resource_id");
        long assignmentId = jsonObject.getLong("assignment_id");
        String googleDocType = JsonUtil.getString(jsonObject,"google_doc_type");

        Link originalResource = null;
        Link link = null;
        LinkParser linkParser = new LinkParser();
        String tempLink = JsonUtil.getString(jsonObject,"original_resource");
        // Each link is parsed only when JsonUtil returns non-null text for its key; otherwise that
        // field stays null and reaches the Worksheet as null.
        if (tempLink != null) {
            originalResource = linkParser.parse(tempLink);
        }

        tempLink = JsonUtil.getString(jsonObject,"link");
        if (tempLink != null) {
            link = linkParser.parse(tempLink);
        }

        return new Worksheet(id,title, resourceType, originalResourceId, assignmentId, googleDocType,
                originalResource, link);
    }

    /**
     * Each key written here matches the key parse reads for the same field.
     */
    public JSONObject encode(Worksheet worksheet) throws JSONException{
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("id",worksheet.getId());
        jsonObject.put("resource_name",worksheet.getTitle());
        jsonObject.put("resource_type",worksheet.getResourceType());
        jsonObject.put("original_resource_id",worksheet.getOriginalResourceId());
        jsonObject.put("assignment_id",worksheet.getAssignmentId());
        jsonObject.put("google_doc_type",worksheet.getGoogleDocType());

        return jsonObject;
    }
}
