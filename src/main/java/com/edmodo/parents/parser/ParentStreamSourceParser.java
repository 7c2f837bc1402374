/*
 * Builds a ParentStreamSource from JSON by reading its "type" field. The nested value stored under
 * the key of that same name is passed to the matching parser.
 */
package com.edmodo.parents.parser;

import com.edmodo.androidlibrary.datastructure.ParentAssociationParser;
import com.edmodo.androidlibrary.datastructure.ParentStreamSource;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.RelationshipParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentStreamSourceParser implements Parser<ParentStreamSource> {

    @Override
    public ParentStreamSource parse(String data) throws JSONException {
        JSONObject jsonSource = new JSONObject(data);

        final String TYPE = "type";

        // A missing "type" field makes getString throw JSONException.
        String sourceType = jsonSource.getString(TYPE);
        switch (sourceType) {
            case "parent_association": {
                ParentAssociationParser parser = new ParentAssociationParser();
                // The nested object is read back as a string and parsed again by the delegate.
                return parser.parse(jsonSource.getString("parent_association"));
            }
            case "relationship": {
                RelationshipParser parser = new RelationshipParser();
                return parser.parse(jsonSource.getString("relationship"));
            }
            default: {
                // Unknown types throw IllegalArgumentException rather than JSONException, so a
                // caller that catches only JSONException will not catch them.
                throw new IllegalArgumentException("Unexpected ParentStreamSource type: "
                        + sourceType);
            }
        }
    }
}
