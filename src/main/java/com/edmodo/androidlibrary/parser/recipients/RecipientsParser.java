/*
 * Converts recipients both ways. parse reads a JSON array and dispatches each element by its
 * "type" string to the user, community or group parser, logging and dropping unknown types; encode
 * sorts a recipient list into a JSON object of id arrays keyed by category. The two are not
 * symmetric: parse never yields Topic or AllConnections while encode handles them, and encode
 * writes only ids into an object, so its output is not input for parse.
 */
package com.edmodo.androidlibrary.parser.recipients;

import android.util.Log;

import com.edmodo.androidlibrary.datastructure.recipients.AllConnections;
import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;
import com.edmodo.androidlibrary.datastructure.recipients.Community;
import com.edmodo.androidlibrary.datastructure.recipients.Group;
import com.edmodo.androidlibrary.datastructure.recipients.Topic;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipientsParser implements Parser<List<BaseRecipient>> {

    @Override
    public List<BaseRecipient> parse(String jsonString) throws JSONException {
        // Results keep the array order, minus skipped elements; an empty array gives an empty
        // list.
        List<BaseRecipient> recipients = new ArrayList<>();
        
        // Parsers for different recipient types.
        UserRecipientParser userParser = new UserRecipientParser();
        GroupRecipientParser groupParser = new GroupRecipientParser();
        CommunityRecipientParser communityParser = new CommunityRecipientParser();
        
        JSONArray jsonRecipients = new JSONArray(jsonString);
        for (int i = 0; i < jsonRecipients.length(); i++) {
            // getJSONObject throws if an element is not an object, aborting the whole parse rather
            // than skipping that element.
            JSONObject jsonRecipient = jsonRecipients.getJSONObject(i);
            String type = JsonUtil.getString(jsonRecipient, "type");
            
            switch (type) {
                case "user":
                    // Each element is serialized back to text because the sub-parsers take a
                    // String; they re-read it with new JSONObject.
                    recipients.add(userParser.parse(jsonRecipient.toString()));
                    break;
                // The four community types share one parser, which turns the string into a
                // Community type code.
                case "district":
                    recipients.add(communityParser.parse(jsonRecipient.toString()));
                    break;
                case "school":
                    recipients.add(communityParser.parse(jsonRecipient.toString()));
                    break;
                case "subject_community":
                    recipients.add(communityParser.parse(jsonRecipient.toString()));
                    break;
                case "publisher_community":
                    recipients.add(communityParser.parse(jsonRecipient.toString()));
                    break;
                // Both group kinds go to the same parser; the type string is kept on the Group so
                // encode can tell them apart.
                case "group":
                case "parent_group":
                    recipients.add(groupParser.parse(jsonRecipient.toString()));
                    break;
                default:
                    // Any other type string is logged with the full element and skipped rather
                    // than thrown, so the returned list can be shorter than the array.
                    Log.e(RecipientsParser.class.getSimpleName(), "Trying to parse unsupported "
                            + "recipient-type: " + jsonRecipient.toString());
                    break;
            }
        }
        
        return recipients;
    }
    
    /**
     * Builds the request body for a recipient list: each recipient becomes {"id": n} in the array
     * for its category, and a key is written only when its array is non-empty, so an empty list
     * gives {}. Example: a user with id 5, a "parent_group" with id 7 and a TYPE_SCHOOL community
     * with entity id 9 give {"users":[{"id":5}],"parent_groups":[{"id":7}],"schools":[{"id":9}]}.
     * Duplicates are not removed.
     */
    public static JSONObject encode(List<BaseRecipient> recipients) throws JSONException {
        JSONArray users = new JSONArray();
        JSONArray groups = new JSONArray();
        JSONArray parentGroups = new JSONArray();
        JSONArray schools = new JSONArray();
        JSONArray publicSchools = new JSONArray();
        JSONArray parentSchools = new JSONArray();
        JSONArray districts = new JSONArray();
        JSONArray publicDistricts = new JSONArray();
        JSONArray parentDistricts = new JSONArray();
        JSONArray subjectCommunities = new JSONArray();
        JSONArray publisherCommunities = new JSONArray();
        JSONArray topics = new JSONArray();
        JSONArray connections = new JSONArray();
        
        for (BaseRecipient recipient : recipients) {
            // Recipient types other than user, group, community, topic and connections are
            // ignored.
            switch (recipient.getRecipientType()) {
                // Each cast relies on getRecipientType matching the concrete class; a mismatch
                // throws ClassCastException.
                case BaseRecipient.USER:
                    User user = (User) recipient;
                    long userId = user.getId();
                    users.put(getRecipientObj(userId));
                    break;
                case BaseRecipient.GROUP:
                    Group group = (Group) recipient;
                    long groupId = group.getId();
                    String groupType = group.getType();
                    
                    // A group whose type string is neither value is dropped without output.
                    if (groupType.equals("group")) {
                        groups.put(getRecipientObj(groupId));
                    } else if (groupType.equals("parent_group")) {
                        parentGroups.put(getRecipientObj(groupId));
                    }
                    break;
                case BaseRecipient.COMMUNITY:
                    Community community = (Community) recipient;
                    // Communities are encoded by getEntityId, while the other recipients use
                    // getId.
                    long entityId = community.getEntityId();
                    
                    // Covers the same codes as CommunityRecipientParser plus the public and parent
                    // district and school types; TYPE_UNKNOWN and any other code are silently
                    // skipped.
                    switch (community.getType()) {
                        case Community.TYPE_DISTRICT:
                            districts.put(getRecipientObj(entityId));
                            break;
                        case Community.TYPE_PUBLIC_DISTRICT:
                            publicDistricts.put(getRecipientObj(entityId));
                            break;
                        case Community.TYPE_PARENT_DISTRICT:
                            parentDistricts.put(getRecipientObj(entityId));
                            break;
                        case Community.TYPE_SCHOOL:
                            schools.put(getRecipientObj(entityId));
                            break;
                        case Community.TYPE_PUBLIC_SCHOOL:
                            publicSchools.put(getRecipientObj(entityId));
                            break;
                        case Community.TYPE_PARENT_SCHOOL:
                            parentSchools.put(getRecipientObj(entityId));
                            break;
                        case Community.TYPE_SUBJECT_COMMUNITY:
                            subjectCommunities.put(getRecipientObj(entityId));
                            break;
                        case Community.TYPE_PUBLISHER_COMMUNITY:
                            publisherCommunities.put(getRecipientObj(entityId));
                            break;
                    }
                    break;
                case BaseRecipient.TOPIC:
                    Topic topic = (Topic) recipient;
                    long topicId = topic.getId();
                    topics.put(getRecipientObj(topicId));
                    break;
                // Written under "connections" using getId; parse itself never creates
                // AllConnections or Topic values.
                case BaseRecipient.ALL_CONNECTIONS:
                    AllConnections connection = (AllConnections) recipient;
                    long userConnectionId = connection.getId();
                    connections.put(getRecipientObj(userConnectionId));
                    break;
            }
        }
        
        // Keys are put in a fixed order; because "users" is put again in the publisher step below,
        // that later put replaces the earlier one with the same, extended array.
        JSONObject json = new JSONObject();
        if (users.length() > 0) {
            json.put("users", users);
        }
        if (groups.length() > 0) {
            json.put("groups", groups);
        }
        if (parentGroups.length() > 0) {
            json.put("parent_groups", parentGroups);
        }
        if (schools.length() > 0) {
            json.put("schools", schools);
        }
        if (publicSchools.length() > 0) {
            json.put("public_schools", publicSchools);
        }
        if (parentSchools.length() > 0) {
            json.put("parent_schools", parentSchools);
        }
        if (districts.length() > 0) {
            json.put("districts", districts);
        }
        if (publicDistricts.length() > 0) {
            json.put("public_districts", publicDistricts);
        }
        if (parentDistricts.length() > 0) {
            json.put("parent_districts", parentDistricts);
        }
        if (subjectCommunities.length() > 0) {
            json.put("subject_communities", subjectCommunities);
        }
        // Example: users [{"id":5}] and publisher communities [{"id":11}] give "users":
        // [{"id":5},{"id":11}]; with no users, "users" appears only because of this step.
        if (publisherCommunities.length() > 0) {
            // Publisher communities are appended to the "users" array, alongside any users.
            for (int i = 0; i < publisherCommunities.length(); i++) {
                users.put(publisherCommunities.get(i));
            }
            json.put("users", users);
        }
        if (topics.length() > 0) {
            json.put("topics", topics);
        }
        if (connections.length() > 0) {
            json.put("connections", connections);
        }
        
        return json;
    }
    
    /**
     * Each entry carries only the id; no type, name or other field is sent, so the array key alone
     * tells the category.
     */
    private static JSONObject getRecipientObj(long entityId) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", entityId);
        
        return obj;
    }

}
