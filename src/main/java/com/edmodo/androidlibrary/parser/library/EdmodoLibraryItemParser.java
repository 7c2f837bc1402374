/*
 * Converts library item JSON into EdmodoLibraryItem objects, and converts items back into request
 * body maps. parse reads the item's own fields, maps its type string to an int code, and passes
 * the nested item value to a content parser looked up by type in a shared static map. sym_link and
 * shared_item map to another EdmodoLibraryItemParser, so nested library items are parsed
 * recursively the same way. toBodyParams goes the other way: it turns the int type back into its
 * string, picks an encode method by the parser's class, or sends only a reference for sym_link and
 * shared_item content. The two getItemType overloads must stay inverse for an item to round-trip.
 */
package com.edmodo.androidlibrary.parser.library;

import android.util.Log;

import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.Embed;
import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.datastructure.Folder;
import com.edmodo.androidlibrary.datastructure.Link;
import com.edmodo.androidlibrary.datastructure.assignments.Assignment;
import com.edmodo.androidlibrary.datastructure.library.EdmodoLibraryItem;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizContent;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.datastructure.stream.Note;
import com.edmodo.androidlibrary.parser.EmbedParser;
import com.edmodo.androidlibrary.parser.FileParser;
import com.edmodo.androidlibrary.parser.FolderParser;
import com.edmodo.androidlibrary.parser.LinkParser;
import com.edmodo.androidlibrary.parser.NoteParser;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.assignments.AssignmentParser;
import com.edmodo.androidlibrary.parser.profile.UserParser;
import com.edmodo.androidlibrary.parser.quiz.QuizContentParser;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EdmodoLibraryItemParser implements Parser<EdmodoLibraryItem> {

    /**
     * One parser object per type string, shared by every call and every instance. It is used to
     * decode content in parse and, through instanceof checks, to pick an encoder in toBodyParams.
     * The values are raw Parser, so callers must cast the results.
     */
    private static Map<String, Parser> contentParserMap;
    static {
        contentParserMap = new HashMap<>();
        contentParserMap.put("file", new FileParser());
        contentParserMap.put("embed", new EmbedParser());
        contentParserMap.put("folder", new FolderParser());
        contentParserMap.put("link", new LinkParser());
        contentParserMap.put("note", new NoteParser());
        contentParserMap.put("quiz_content", new QuizContentParser());
        contentParserMap.put("assignment", new AssignmentParser(null));
        // These entries construct this same class while its static state is still being
        // initialised. That works because the constructor reads no static fields.
        contentParserMap.put("sym_link", new EdmodoLibraryItemParser());
        contentParserMap.put("shared_item", new EdmodoLibraryItemParser());
    }

    private static Parser getContentParser(String type) {
        return contentParserMap.get(type);
    }

    /**
     * Holds the same nine keys as contentParserMap. parse only looks for content when the type
     * string is in this list, so any type added to the map must be added here too.
     */
    private static List<String> knownTypes;
    static {
        knownTypes = new ArrayList<String>(9);
        knownTypes.add(0, "file");
        knownTypes.add(1, "embed");
        knownTypes.add(2, "folder");
        knownTypes.add(3, "link");
        knownTypes.add(4, "note");
        knownTypes.add(5, "quiz_content");
        knownTypes.add(6, "assignment");
        knownTypes.add(7, "sym_link");
        knownTypes.add(8, "shared_item");
    }

    @Override
    public EdmodoLibraryItem parse(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);

        UserParser userParser = new UserParser();

        long id = json.getLong("id");
        String name = json.getString("name");
        // id, name, parent_id, url and type are required. A missing one makes getLong or getString
        // throw JSONException, and the whole item fails.
        long parentId = json.getLong("parent_id");
        String downloadUrl = json.getString("url");

        String itemTypeString = json.getString("type");
        // An unrecognised type string throws IllegalArgumentException here, which callers catching
        // only JSONException will not catch.
        int type = getItemType(itemTypeString);

        int position = json.optInt("position");
        // Passing null as the fallback keeps a missing thumb_url as null rather than an empty
        // string.
        String thumbnailUrl = json.optString("thumb_url", null);

        boolean favorite = json.optBoolean("favorite");
        boolean shared = json.optBoolean("shared");

        // optString defaults to an empty string, so a missing date reaches DateUtil as "".
        Date createdAt = DateUtil.getDateFromUTCString(json.optString("created_at"));
        Date modifiedAt = DateUtil.getDateFromUTCString(json.optString("modified_at"));

        User creator = (User) getOptionalStructure(json, userParser, "creator");

        String ownerType = JsonUtil.getString(json, "owner_type");
        // ownerId stays 0 when there is no owner object. parse reads the id from a nested owner
        // object, but toBodyParams writes it as a flat owner_id and omits it for values not above
        // 0.
        int ownerId = 0;
        JSONObject ownerJson = json.optJSONObject("owner");
        if (ownerJson != null) {
            ownerId = ownerJson.getInt("id");
        }
        
        Attachable content = null;
        if (knownTypes.contains(itemTypeString)) {
            // Only a JSONException from the content is caught and logged; content stays null and
            // the rest of the item is still returned. A ClassCastException from the Attachable
            // cast, or any other runtime exception, still propagates.
            try {
                content = (Attachable) getOptionalStructure(
                        json, getContentParser(itemTypeString), "item");
            }
            catch (JSONException e) {
                Log.e("PARSING ERROR", "Could not parse content for library item " + id + " of type "
                        + itemTypeString + " : " + e.getMessage(), e);
            }
        }

        return new EdmodoLibraryItem(id, name, downloadUrl, thumbnailUrl, parentId, type, position,
                createdAt, modifiedAt, creator, ownerId, ownerType, favorite, shared, content);
    }

    /**
     * Convert an EdmodoLibraryItem into a Map for JSON serialization.
     *
     * @param item the library item to convert
     * @param includeContent whether to include the item's content
     * @return the converted library item
     */
    public static Map<String, Object> toBodyParams(EdmodoLibraryItem item, boolean includeContent)
            throws JSONException {

        // Every field is put unconditionally except owner_type, owner_id and item, and parent_id
        // is always present. Example: a folder with parentId 0, no owner and includeContent false
        // yields type "folder", position, favorite, shared, id, and parent_id as JSONObject.NULL.
        Map<String, Object> bodyParams = new HashMap<>();
        // getItemType(int) throws IllegalArgumentException for an unknown type code, before any
        // field is written.
        String type = EdmodoLibraryItemParser.getItemType(item.getType());
        long parentId = item.getParentId();

        bodyParams.put("type", type);
        bodyParams.put("position", item.getPosition());
        bodyParams.put("favorite", item.isFavorited());
        bodyParams.put("shared", item.isShared());
        bodyParams.put("id", item.getId());

        String ownerType = item.getOwnerType();
        if (ownerType != null) {
            bodyParams.put("owner_type", ownerType);
        }
        long ownerId = item.getOwnerId();
        if (ownerId > 0) {
            bodyParams.put("owner_id", ownerId);
        }

        if (includeContent) {
            // For the other seven types, the static parser for the type string is looked up, and
            // its class decides which content cast and encode method to use. Content whose class
            // does not match the type makes the cast throw ClassCastException. For shared_item and
            // sym_link, the content must be an EdmodoLibraryItem.
            if (!type.equals("shared_item") && !type.equals("sym_link")) {
                // Convert the content of the library item.
                Parser contentParser = EdmodoLibraryItemParser.getContentParser(type);
                JSONObject contentJson;
                if (contentParser instanceof FileParser) {
                    contentJson = ((FileParser) contentParser).encode((File) item.getContent());
                }
                else if (contentParser instanceof EmbedParser) {
                    contentJson = ((EmbedParser) contentParser).encode((Embed) item.getContent());
                }
                else if (contentParser instanceof FolderParser) {
                    contentJson = ((FolderParser) contentParser).encode((Folder) item.getContent());
                }
                else if (contentParser instanceof LinkParser) {
                    contentJson = ((LinkParser) contentParser).encode((Link) item.getContent());
                }
                else if (contentParser instanceof NoteParser) {
                    contentJson = ((NoteParser) contentParser).encode((Note) item.getContent());
                }
                else if (contentParser instanceof QuizContentParser) {
                    contentJson = ((QuizContentParser) contentParser)
                            .encode((QuizContent) item.getContent());
                }
                else if (contentParser instanceof AssignmentParser) {
                    contentJson = ((AssignmentParser) contentParser)
                            .encode((Assignment) item.getContent());
                }
                else {
                    throw new IllegalArgumentException("Invalid parser type.");
                }

                bodyParams.put("item", contentJson);
            }
            else {
                // Shared items and sym links only send a reference to the shared item.
                bodyParams.put("item", getSharedItemBodyParams((EdmodoLibraryItem) item.getContent()));
            }
        }

        // Include the parent library item ID, or null when there is none.
        if (parentId > 0) {
            bodyParams.put("parent_id", parentId);
        }
        else {
            bodyParams.put("parent_id", JSONObject.NULL);
        }

        return bodyParams;
    }

    /**
     * Builds the reference sent for sym_link and shared_item content: the referenced item's id
     * (only when above 0) and its type string. Example: a referenced file with id 42 gives
     * shared_library_item_id 42 and shared_resource_type "file"; with id 0, only the type is sent.
     */
    private static JSONObject getSharedItemBodyParams(EdmodoLibraryItem sharedItem)
            throws JSONException {

        JSONObject body = new JSONObject();
        long id = sharedItem.getId();
        if (id > 0) {
            body.put("shared_library_item_id", id);
        }

        body.put("shared_resource_type", getItemType(sharedItem.getType()));

        return body;
    }

    /**
     * Parses the value under key with the given parser. optString yields an empty string for a
     * missing key, so when the key is missing or its value is empty, the parser is never called
     * and null is returned. Nested objects reach the parser as their JSON text.
     */
    private Object getOptionalStructure(JSONObject json, Parser parser, String key)
            throws JSONException {

        Object result = null;
        String value = json.optString(key);
        if (!value.isEmpty()) {
            result = parser.parse(value);
        }
        return result;
    }

    /**
     * Convert the string describing the item type to its corresponding integer value.
     *
     * @param itemTypeString the string describing the item type
     * @return the corresponding integer value
     */
    private static int getItemType(String itemTypeString) {
        // These codes are the inverse of getItemType(int); for example "folder" is TYPE_FOLDER
        // and "sym_link" is TYPE_SYM_LINK.
        switch (itemTypeString) {
            case "file":
                return EdmodoLibraryItem.TYPE_FILE;
            case "link":
                return EdmodoLibraryItem.TYPE_LINK;
            case "folder":
                return EdmodoLibraryItem.TYPE_FOLDER;
            case "embed":
                return EdmodoLibraryItem.TYPE_EMBED;
            case "assignment":
                return EdmodoLibraryItem.TYPE_ASSIGNMENT;
            case "quiz_content":
                return EdmodoLibraryItem.TYPE_QUIZ_CONTENT;
            case "note":
                return EdmodoLibraryItem.TYPE_NOTE;
            case "shared_item":
                return EdmodoLibraryItem.TYPE_SHARED_ITEM;
            case "sym_link":
                return EdmodoLibraryItem.TYPE_SYM_LINK;
            default:
                throw new IllegalArgumentException("Invalid library item type.");
        }
    }

    /**
     * Convert the integer value describing the item type to its corresponding string representation.
     *
     * @param type the integer value describing the item type
     * @return the corresponding string representation
     */
    private static String getItemType(int type) {
        // An unknown code throws IllegalArgumentException, which toBodyParams and
        // getSharedItemBodyParams let propagate.
        switch (type) {
            case EdmodoLibraryItem.TYPE_FILE:
                return "file";
            case EdmodoLibraryItem.TYPE_LINK:
                return "link";
            case EdmodoLibraryItem.TYPE_FOLDER:
                return "folder";
            case EdmodoLibraryItem.TYPE_EMBED:
                return "embed";
            case EdmodoLibraryItem.TYPE_ASSIGNMENT:
                return "assignment";
            case EdmodoLibraryItem.TYPE_QUIZ_CONTENT:
                return "quiz_content";
            case EdmodoLibraryItem.TYPE_NOTE:
                return "note";
            case EdmodoLibraryItem.TYPE_SHARED_ITEM:
                return "shared_item";
            case EdmodoLibraryItem.TYPE_SYM_LINK:
                return "sym_link";
            default:
                throw new IllegalArgumentException("Invalid library item type.");
        }
    }
}
