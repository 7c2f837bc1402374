/*
 * Turns a JSON association into a ParentAssociation and picks the parser for the nested entity
 * from its entity_type value. A missing id, entity_type, entity_id or entity field raises
 * JSONException from the org.json getters.
 */
package com.edmodo.androidlibrary.datastructure;

import com.edmodo.androidlibrary.parser.DistrictParser;
import com.edmodo.androidlibrary.parser.GroupParser;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.profile.SchoolParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentAssociationParser implements Parser<ParentAssociation> {

    @Override
    public ParentAssociation parse(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);

        long id = jsonObject.getLong("id");
        String entityType = jsonObject.getString("entity_type");
        long entityId = jsonObject.getLong("entity_id");
        ParentAssociation.ParentAssociationEntity entity =
                parseEntityForType(entityType, jsonObject.getString("entity"));

        return new ParentAssociation(id, entityType, entityId, entity);
    }

    private ParentAssociation.ParentAssociationEntity parseEntityForType(String entityType, String jsonString)
            throws JSONException {
        switch (entityType) {
            case "school":
                return new SchoolParser().parse(jsonString);
            case "district":
                return new DistrictParser().parse(jsonString);
            case "group":
                return new GroupParser().parse(jsonString);
            default:
                // An unknown type, such as "classroom", raises IllegalArgumentException rather
                // than JSONException, so a caller that catches only JSONException lets it
                // propagate.
                throw new IllegalArgumentException("Unexpected ParentAssociation entityType: " + entityType);
        }
    }
}
