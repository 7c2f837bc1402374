/*
 * Converts between a JSON object of attachment arrays and a flat list of Attachable items. parse
 * reads up to six keys, each holding JSON text for one kind of attachment. It hands each non-empty
 * one to that kind's list parser and appends the results in a fixed order: files, links, embeds,
 * quiz contents, assignment templates, worksheets. encode goes the other way: it sorts each item
 * by runtime type into one of six arrays, builds each entry through a private per-kind helper, and
 * writes only the arrays that received something. The class keeps no state, so parse and encode
 * can be called in any order.
 */
package com.edmodo.androidlibrary.parser;

import android.text.TextUtils;

import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.AttachmentsSet;
import com.edmodo.androidlibrary.datastructure.Embed;
import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.datastructure.Link;
import com.edmodo.androidlibrary.datastructure.LocalFile;
import com.edmodo.androidlibrary.datastructure.LongIdentifiable;
import com.edmodo.androidlibrary.datastructure.assignments.Assignment;
import com.edmodo.androidlibrary.datastructure.assignments.Worksheet;
import com.edmodo.androidlibrary.datastructure.library.EdmodoLibraryItem;
import com.edmodo.androidlibrary.datastructure.library.GoogleDriveLibraryItem;
import com.edmodo.androidlibrary.datastructure.library.OneDriveLibraryItem;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizContent;
import com.edmodo.androidlibrary.parser.assignments.WorksheetAttachmentsParser;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentsSetParser implements Parser<AttachmentsSet> {

    @Override
    public AttachmentsSet parse(String str) throws JSONException {
        // A null input yields null rather than an empty AttachmentsSet, so callers must handle
        // both results.
        if (str == null) {
            return null;
        }

        JSONObject jsonObj = new JSONObject(str);
        List<Attachable> attachableList = new ArrayList<>();

        // Each section is read as a string and re-parsed by its own parser. TextUtils.isEmpty
        // skips a section that comes back null or empty, so a JSON object with only "links"
        // produces just the link entries.
        String filesStr = JsonUtil.getString(jsonObj, "files");
        if (! TextUtils.isEmpty(filesStr)) {
            // FileAttachmentsParser accepts either an array or a submission-style object here, and
            // leaves out files that have no download or file URL.
            List<File> files = new FileAttachmentsParser().parse(filesStr);
            attachableList.addAll(files);
        }

        String linksStr = JsonUtil.getString(jsonObj, "links");
        if (! TextUtils.isEmpty(linksStr)) {
            List<Link> links = new LinkAttachmentsParser().parse(linksStr);
            attachableList.addAll(links);
        }

        String embedsStr = JsonUtil.getString(jsonObj, "embeds");
        if (! TextUtils.isEmpty(embedsStr)) {
            List<Embed> embeds = new EmbedAttachmentsParser().parse(embedsStr);
            attachableList.addAll(embeds);
        }

        String quizContentsStr = JsonUtil.getString(jsonObj, "quiz_contents");
        if (! TextUtils.isEmpty(quizContentsStr)) {
            List<QuizContent> quizContents = new QuizContentsParser().parse(quizContentsStr);
            attachableList.addAll(quizContents);
        }

        String assignmentsStr = JsonUtil.getString(jsonObj, "assignment_templates");
        if (! TextUtils.isEmpty(assignmentsStr)) {
            // Items under "assignment_templates" are parsed as Assignment objects, which is the
            // same key encode writes assignments to.
            List<Assignment> assignments = new AssignmentsParser().parse(assignmentsStr);
            attachableList.addAll(assignments);
        }

        String worksheetsStr = JsonUtil.getString(jsonObj, "worksheets");
        if (! TextUtils.isEmpty(worksheetsStr)) {
            List<Worksheet> worksheets = new WorksheetAttachmentsParser().parse(worksheetsStr);
            attachableList.addAll(worksheets);
        }

        // The order of attachableList follows the section order above, not the order of keys in
        // the JSON text.
        return new AttachmentsSet(attachableList);
    }

    /**
     * Builds the JSON body for a list of attachments; the returned object is never null.
     */
    public static JSONObject encode(List<Attachable> attachableList) throws JSONException {
        JSONObject jsonObj = new JSONObject();

        // A null or empty list gives {}, with no array keys at all.
        if (attachableList == null || attachableList.isEmpty()) {
            return jsonObj;
        }

        JSONArray fileArray = new JSONArray();
        JSONArray linkArray = new JSONArray();
        JSONArray embedArray = new JSONArray();
        JSONArray quizContentArray = new JSONArray();
        JSONArray assignmentArray = new JSONArray();
        JSONArray worksheetArray = new JSONArray();

        // Each item lands in at most one array, chosen by the first instanceof test that matches.
        // An item whose type matches none of the tests is dropped without error.
        for (Attachable attachable : attachableList) {
            // LocalFile is tested before File. An item matching both is therefore encoded with its
            // upload fields (s3 name, type, size) instead of through getFileObj.
            if (attachable instanceof LocalFile) {
                LocalFile uploadedFile = (LocalFile) attachable;
                JSONObject uploadedFileObj = getUploadedFileObj(uploadedFile);
                fileArray.put(uploadedFileObj);
            } else if (attachable instanceof File) {
                File file = (File) attachable;
                JSONObject fileObj = getFileObj(file);
                fileArray.put(fileObj);
            } else if (attachable instanceof Link) {
                Link link = (Link) attachable;
                JSONObject linkObj = getLinkObj(link);
                linkArray.put(linkObj);
            } else if (attachable instanceof Embed) {
                Embed embed = (Embed) attachable;
                JSONObject embedObj = getEmbedObj(embed);
                embedArray.put(embedObj);
            } else if (attachable instanceof QuizContent) {
                QuizContent quizContent = (QuizContent) attachable;
                JSONObject quizContentObj = getQuizContentObj(quizContent);
                quizContentArray.put(quizContentObj);
            } else if (attachable instanceof Assignment) {
                Assignment assignment = (Assignment) attachable;
                JSONObject assignmentObj = getAssignmentObj(assignment);
                assignmentArray.put(assignmentObj);
            } else if (attachable instanceof Worksheet) {
                Worksheet worksheet = (Worksheet) attachable;
                JSONObject worksheetObj = getWorksheetObj(worksheet);
                worksheetArray.put(worksheetObj);
            } else if (attachable instanceof EdmodoLibraryItem) {
                EdmodoLibraryItem item = (EdmodoLibraryItem) attachable;
                // The wrapped content is cast to LongIdentifiable and sent by id only. The array
                // it joins depends on the content's own type, so a library item wrapping a Link
                // goes to "links". Content of any type not listed below gets no array.
                LongIdentifiable innerEntity = (LongIdentifiable) item.getContent();
                JSONObject itemObj = getEdmodoLibraryItemObj(innerEntity);

                if (innerEntity instanceof File) {
                    fileArray.put(itemObj);
                } else if (innerEntity instanceof Link) {
                    linkArray.put(itemObj);
                } else if (innerEntity instanceof Embed) {
                    embedArray.put(itemObj);
                } else if (innerEntity instanceof QuizContent) {
                    quizContentArray.put(itemObj);
                } else if (innerEntity instanceof Assignment) {
                    assignmentArray.put(itemObj);
                } else if (innerEntity instanceof EdmodoLibraryItem) {
                    // Nested library items are expanded only one level deep.
                    EdmodoLibraryItem nestedItem = (EdmodoLibraryItem) innerEntity;
                    LongIdentifiable nestedEntity = (LongIdentifiable) nestedItem.getContent();
                    JSONObject nestedItemObj = getEdmodoLibraryItemObj(nestedEntity);

                    if (nestedEntity instanceof File) {
                        fileArray.put(nestedItemObj);
                    } else if (nestedEntity instanceof Link) {
                        linkArray.put(nestedItemObj);
                    } else if (nestedEntity instanceof Embed) {
                        embedArray.put(nestedItemObj);
                    } else if (nestedEntity instanceof QuizContent) {
                        quizContentArray.put(nestedItemObj);
                    } else if (nestedEntity instanceof Assignment) {
                        assignmentArray.put(nestedItemObj);
                    }
                }
            } else if (attachable instanceof OneDriveLibraryItem) {
                // OneDrive and Google Drive items always go into the links array as a title plus
                // URLs, never as an id reference.
                OneDriveLibraryItem item = (OneDriveLibraryItem) attachable;
                JSONObject itemObj = getOneDriveLinkObj(item);
                linkArray.put(itemObj);
            } else if (attachable instanceof GoogleDriveLibraryItem) {
                GoogleDriveLibraryItem item = (GoogleDriveLibraryItem) attachable;
                JSONObject itemObj = getGoogleDriveLinkObj(item);
                linkArray.put(itemObj);
            }
        }

        // Empty arrays are omitted, so a list holding only links produces {"links":[...]} and
        // nothing else.
        if (fileArray.length() > 0) {
            jsonObj.put("files", fileArray);
        }

        if (linkArray.length() > 0) {
            jsonObj.put("links", linkArray);
        }

        if (embedArray.length() > 0) {
            jsonObj.put("embeds", embedArray);
        }

        if (quizContentArray.length() > 0) {
            jsonObj.put("quiz_contents", quizContentArray);
        }

        if (assignmentArray.length() > 0) {
            jsonObj.put("assignment_templates", assignmentArray);
        }

        if (worksheetArray.length() > 0) {
            jsonObj.put("worksheets", worksheetArray);
        }

        return jsonObj;
    }

    /**
     * A LocalFile is described by its original name, s3 name, type and size; thumb_url is added
     * only when one exists.
     */
    private static JSONObject getUploadedFileObj(LocalFile uploadedFile) throws JSONException {
        JSONObject fileObj = new JSONObject();

        fileObj.put("file_name", uploadedFile.getOriginalFilename());
        fileObj.put("s3_name", uploadedFile.getS3Filename());
        fileObj.put("file_type", uploadedFile.getFileType());
        fileObj.put("size", uploadedFile.getSize());

        String thumbUrl = uploadedFile.getThumbUrl();
        if (thumbUrl != null) {
            fileObj.put("thumb_url", thumbUrl);
        }

        return fileObj;
    }

    private static JSONObject getFileObj(File file) throws JSONException {
        JSONObject fileObj = new JSONObject();

        // An id of 0 selects the branch that sends file_name and size instead of an id.
        if (file.getId() != 0) {
            // A file with an id is referenced by that id only
            fileObj.put("id", file.getId());
        } else {
            fileObj.put("file_name", file.getTitle());
            fileObj.put("size", file.getSize());
        }

        // attachment_id is added after either branch whenever it is set, so
        // {"id":7,"attachment_id":3} is a possible result.
        if (file.getAttachmentId() != null) {
            fileObj.put("attachment_id", file.getAttachmentId());
        }

        return fileObj;
    }

    private static JSONObject getLinkObj(Link link) throws JSONException {
        JSONObject linkObj = new JSONObject();

        if (link.getId() != 0) {
            // A link with an id is referenced by that id only
            linkObj.put("id", link.getId());
        } else {
            // Without an id, the link is sent in full as title, URL and thumbnail.
            linkObj.put("title", link.getTitle());
            linkObj.put("link_url", link.getUrl());
            linkObj.put("thumb_url", link.getThumbUrl());
        }

        return linkObj;
    }

    private static JSONObject getEmbedObj(Embed embed) throws JSONException {
        JSONObject embedObj = new JSONObject();

        if (embed.getId() != 0) {
            // An embed with an id is referenced by that id only
            embedObj.put("id", embed.getId());
        } else {
            // Without an id, the embed's code goes under "content", the same key EmbedParser reads
            // first.
            embedObj.put("title", embed.getTitle());
            embedObj.put("content", embed.getEmbedCode());
            embedObj.put("thumb_url", embed.getThumbUrl());
        }

        return embedObj;
    }

    private static JSONObject getQuizContentObj(QuizContent quizContent) throws JSONException {
        JSONObject quizContentObj = new JSONObject();
        // Quiz contents are always referenced by id alone, whatever the id is, including 0.
        quizContentObj.put("id", quizContent.getId());
        return quizContentObj;
    }

    private static JSONObject getAssignmentObj(Assignment assignment) throws JSONException {
        JSONObject assignmentObj = new JSONObject();
        // Assignments, like quiz contents, are sent by id only.
        assignmentObj.put("id", assignment.getId());
        return assignmentObj;
    }

    private static JSONObject getWorksheetObj(Worksheet worksheet) throws JSONException {
        JSONObject worksheetObj = new JSONObject();

        // Ids are written only when positive. A worksheet with id 0 and assignment id 12 therefore
        // yields {"assignment_id":12,"resource_type":...} plus its resource field.
        long id = worksheet.getId();
        if (id > 0) {
            worksheetObj.put("id", id);
        }

        long assignmentId = worksheet.getAssignmentId();
        if (assignmentId > 0) {
            worksheetObj.put("assignment_id", assignmentId);
        }

        String resourceType = worksheet.getResourceType();
        worksheetObj.put("resource_type", resourceType);

        // The resource type decides the extra field: "file" adds the original resource id, and
        // "link" adds the original resource's URL. Any other value throws
        // IllegalArgumentException, which is unchecked and not a JSONException, so it passes
        // callers that catch only JSONException.
        switch (resourceType) {
            case "file":
                worksheetObj.put("original_resource_id", worksheet.getOriginalResourceId());
                break;
            case "link":
                worksheetObj.put("original_link_url", worksheet.getOriginalResource().getUrl());
                break;
            default:
                throw new IllegalArgumentException("Invalid resource type: " + resourceType);
        }

        return worksheetObj;
    }

    private static JSONObject getEdmodoLibraryItemObj(LongIdentifiable innerEntity)
            throws JSONException {
        JSONObject itemObj = new JSONObject();
        // Library content is referenced by id alone; the caller decides which array the object
        // joins.
        itemObj.put("id", innerEntity.getId());
        return itemObj;
    }

    private static JSONObject getOneDriveLinkObj(OneDriveLibraryItem item) throws JSONException {
        JSONObject linkObj = new JSONObject();
        linkObj.put("title", item.getTitle());
        // The share URL fills both link_url and thumb_url.
        linkObj.put("link_url", item.getShareLink().getShareUrl());
        linkObj.put("thumb_url", item.getShareLink().getShareUrl());
        return linkObj;
    }

    private static JSONObject getGoogleDriveLinkObj(GoogleDriveLibraryItem item)
            throws JSONException {
        JSONObject linkObj = new JSONObject();
        linkObj.put("title", item.getTitle());
        // A Google file uses the alternate link and all other types use the web content link.
        if (item.getType() == GoogleDriveLibraryItem.TYPE_GOOGLE_FILE) {
            linkObj.put("link_url", item.getAlternateLink());
        } else {
            linkObj.put("link_url", item.getWebContentLink());
        }
        // thumb_url is left out, rather than written as null, when the item has none.
        String thumbUrl = item.getThumbUrl();
        if (thumbUrl != null) {
            linkObj.put("thumb_url", thumbUrl);
        }
        return linkObj;
    }
}
