/*
 * Builds a RecipientList from a JSON object whose keys each hold an array of one recipient kind:
 * users, groups, parent groups, eight community variants, topics and connections. Every key is
 * handled the same way: the array is read if present, each non-null element's text goes to the
 * parser for that kind, and the result is appended to a list that starts empty. The thirteen lists
 * are then passed positionally to the RecipientList constructor, so a missing key yields an empty
 * list, never null.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.recipients.AllConnections;
import com.edmodo.androidlibrary.datastructure.recipients.Community;
import com.edmodo.androidlibrary.datastructure.recipients.Group;
import com.edmodo.androidlibrary.datastructure.recipients.RecipientList;
import com.edmodo.androidlibrary.datastructure.recipients.Topic;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.parser.GroupParser;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.TopicParser;
import com.edmodo.androidlibrary.parser.communities.CommunityParser;
import com.edmodo.androidlibrary.parser.profile.UserParser;
import com.edmodo.androidlibrary.parser.recipients.AllConnectionsParser;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageRecipientsParser implements Parser<RecipientList> {

    @Override
    public RecipientList parse(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);

        // All lists are created up front and stay empty when their key is missing or empty, so
        // RecipientList always receives non-null lists.
        List<User> users = new ArrayList<User>();
        List<Group> groups = new ArrayList<Group>();
        List<Group> parentGroups = new ArrayList<Group>();
        List<Community> schools = new ArrayList<Community>();
        List<Community> publicSchools = new ArrayList<Community>();
        List<Community> parentSchools = new ArrayList<Community>();
        List<Community> districts = new ArrayList<Community>();
        List<Community> publicDistricts = new ArrayList<Community>();
        List<Community> parentDistricts = new ArrayList<Community>();
        List<Community> subjectCommunities = new ArrayList<Community>();
        List<Community> publisherCommunities = new ArrayList<Community>();
        List<Topic> topics = new ArrayList<Topic>();
        List<AllConnections> connections = new ArrayList<AllConnections>();

        // optJSONArray returns null both for an absent key and for a value that is not an array,
        // so either case is treated as no recipients of that kind rather than as an error.
        JSONArray usersJson = json.optJSONArray("users");
        JSONArray groupsJson = json.optJSONArray("groups");
        JSONArray parentGroupsJson = json.optJSONArray("parent_groups");
        JSONArray schoolsJson = json.optJSONArray("schools");
        JSONArray publicSchoolsJson = json.optJSONArray("public_schools");
        JSONArray parentSchoolsJson = json.optJSONArray("parent_schools");
        JSONArray districtsJson = json.optJSONArray("districts");
        JSONArray publicDistrictsJson = json.optJSONArray("public_districts");
        JSONArray parentDistrictsJson = json.optJSONArray("parent_districts");
        JSONArray subjectCommunitiesJson = json.optJSONArray("subject_communities");
        JSONArray publisherCommunitiesJson = json.optJSONArray("publisher_communities");
        JSONArray topicsJson = json.optJSONArray("topics");
        JSONArray connectionsJson = json.optJSONArray("connections");

        // A scratch variable reused by every loop below to hold the current element's text.
        String curString;

        // The length check only spares creating a parser; an empty array would produce an empty
        // list either way.
        if (usersJson != null && usersJson.length() > 0) {
            UserParser parser = new UserParser();

            for (int i = 0; i < usersJson.length(); i++) {
                // Elements are fetched by index through JsonUtil.getString. When it returns null
                // the element is skipped and the loop goes on, so the list can be shorter than the
                // array.
                curString = JsonUtil.getString(usersJson, i);

                if (curString != null) {
                    User user = parser.parse(curString);
                    users.add(user);
                }
            }
        }

        // Groups and parent groups both use GroupParser but with separate instances and separate
        // lists, keyed by groups and parent_groups.
        if (groupsJson != null && groupsJson.length() > 0) {

            GroupParser parser = new GroupParser();

            for (int i = 0; i < groupsJson.length(); i++) {
                curString = JsonUtil.getString(groupsJson, i);

                if (curString != null) {
                    // Any JSONException from an element parser propagates and abandons the whole
                    // recipient list, not just that element.
                    Group group = parser.parse(curString);
                    groups.add(group);
                }
            }
        }

        // Parent groups differ from groups only in their JSON key and target list.
        if (parentGroupsJson != null && parentGroupsJson.length() > 0) {

            GroupParser parser = new GroupParser();

            for (int i = 0; i < parentGroupsJson.length(); i++) {
                curString = JsonUtil.getString(parentGroupsJson, i);
                if (curString != null) {
                    Group group = parser.parse(curString);
                    parentGroups.add(group);
                }
            }
        }

        if (schoolsJson != null && schoolsJson.length() > 0) {

            // Each community list uses its own CommunityParser type. These pairings must stay
            // matched to their JSON keys.
            CommunityParser parser = new CommunityParser(Community.TYPE_SCHOOL);

            for (int i = 0; i < schoolsJson.length(); i++) {
                curString = JsonUtil.getString(schoolsJson, i);
                if (curString != null) {
                    Community school = parser.parse(curString);
                    schools.add(school);
                }
            }
        }

        // The same loop as for schools, with TYPE_PUBLIC_SCHOOL passed to the parser and the
        // results going to publicSchools.
        if (publicSchoolsJson != null && publicSchoolsJson.length() > 0) {

            CommunityParser parser = new CommunityParser(Community.TYPE_PUBLIC_SCHOOL);

            for (int i = 0; i < publicSchoolsJson.length(); i++) {
                curString = JsonUtil.getString(publicSchoolsJson, i);
                if (curString != null) {
                    Community school = parser.parse(curString);
                    publicSchools.add(school);
                }
            }
        }

        // Parent schools follow the same pattern with TYPE_PARENT_SCHOOL and the parent_schools
        // key.
        if (parentSchoolsJson != null && parentSchoolsJson.length() > 0) {

            CommunityParser parser = new CommunityParser(Community.TYPE_PARENT_SCHOOL);

            for (int i = 0; i < parentSchoolsJson.length(); i++) {
                curString = JsonUtil.getString(parentSchoolsJson, i);
                if (curString != null) {
                    Community school = parser.parse(curString);
                    parentSchools.add(school);
                }
            }
        }

        // The community type passed here is chosen by the key, districts, not by anything inside
        // the element.
        if (districtsJson != null && districtsJson.length() > 0) {

            CommunityParser parser = new CommunityParser(Community.TYPE_DISTRICT);

            for (int i = 0; i < districtsJson.length(); i++) {
                curString = JsonUtil.getString(districtsJson, i);
                if (curString != null) {
                    Community district = parser.parse(curString);
                    districts.add(district);
                }
            }
        }

        // Public districts use TYPE_PUBLIC_DISTRICT and fill publicDistricts.
        if (publicDistrictsJson != null && publicDistrictsJson.length() > 0) {

            CommunityParser parser = new CommunityParser(Community.TYPE_PUBLIC_DISTRICT);

            for (int i = 0; i < publicDistrictsJson.length(); i++) {
                curString = JsonUtil.getString(publicDistrictsJson, i);
                if (curString != null) {
                    Community district = parser.parse(curString);
                    publicDistricts.add(district);
                }
            }
        }

        // Parent districts use TYPE_PARENT_DISTRICT and fill parentDistricts.
        if (parentDistrictsJson != null && parentDistrictsJson.length() > 0) {

            CommunityParser parser = new CommunityParser(Community.TYPE_PARENT_DISTRICT);

            for (int i = 0; i < parentDistrictsJson.length(); i++) {
                curString = JsonUtil.getString(parentDistrictsJson, i);
                if (curString != null) {
                    Community district = parser.parse(curString);
                    parentDistricts.add(district);
                }
            }
        }

        // Subject communities use TYPE_SUBJECT_COMMUNITY and the subject_communities key.
        if (subjectCommunitiesJson != null && subjectCommunitiesJson.length() > 0) {

            CommunityParser parser = new CommunityParser(Community.TYPE_SUBJECT_COMMUNITY);

            for (int i = 0; i < subjectCommunitiesJson.length(); i++) {
                curString = JsonUtil.getString(subjectCommunitiesJson, i);
                if (curString != null) {
                    Community subject = parser.parse(curString);
                    subjectCommunities.add(subject);
                }
            }
        }

        // Publisher communities use TYPE_PUBLISHER_COMMUNITY and the publisher_communities key.
        if (publisherCommunitiesJson != null && publisherCommunitiesJson.length() > 0) {

            CommunityParser parser = new CommunityParser(Community.TYPE_PUBLISHER_COMMUNITY);

            for (int i = 0; i < publisherCommunitiesJson.length(); i++) {
                curString = JsonUtil.getString(publisherCommunitiesJson, i);
                if (curString != null) {
                    Community publisher = parser.parse(curString);
                    publisherCommunities.add(publisher);
                }
            }
        }

        // Topics go through TopicParser with no type argument, unlike the community lists.
        if (topicsJson != null && topicsJson.length() > 0) {

            TopicParser parser = new TopicParser();

            for (int i = 0; i < topicsJson.length(); i++) {
                curString = JsonUtil.getString(topicsJson, i);
                if (curString != null) {
                    Topic topic = parser.parse(curString);
                    topics.add(topic);
                }
            }
        }

        // Connections are parsed with AllConnectionsParser into AllConnections entries, again
        // skipping null elements.
        if (connectionsJson != null && connectionsJson.length() > 0) {

            AllConnectionsParser parser = new AllConnectionsParser();

            for (int i = 0; i < connectionsJson.length(); i++) {
                curString = JsonUtil.getString(connectionsJson, i);
                if (curString != null) {
                    AllConnections ac = parser.parse(curString);
                    connections.add(ac);
                }
            }
        }

        // The arguments are positional and several share a type, such as the eight Community
        // lists, so the compiler cannot catch a swapped pair; the order must match the
        // constructor.
        return new RecipientList(users, groups, parentGroups, schools, publicSchools, parentSchools,
                districts, publicDistricts, parentDistricts,
                subjectCommunities, publisherCommunities, topics, connections);
    }
}
