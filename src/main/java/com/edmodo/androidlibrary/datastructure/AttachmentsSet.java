/*
 * Sorts a mixed list of attachments into six typed lists (files, links, embeds, quiz contents,
 * assignments, worksheets) and serves several views of them. These views are all items, media
 * files only, and non-media items, optionally filtered by a view status. Whether a file is media
 * is decided from its title's extension through FileUtil, and only image and video count.
 * writeToParcel and the Parcel constructor handle the six lists in the same fixed order, so both
 * must change together. The getters return the internal lists themselves, so a caller that
 * modifies one changes this set.
 */
package com.edmodo.androidlibrary.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.MediaType;
import com.edmodo.androidlibrary.datastructure.assignments.Assignment;
import com.edmodo.androidlibrary.datastructure.assignments.Worksheet;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizContent;
import com.edmodo.androidlibrary.stream.list.views.BaseMessageViewStatus;
import com.edmodo.androidlibrary.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsSet implements Parcelable {

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mFiles);
        dest.writeTypedList(mLinks);
        dest.writeTypedList(mEmbeds);
        dest.writeTypedList(mQuizContents);
        dest.writeTypedList(mAssignments);
        dest.writeTypedList(mWorksheets);
    }

    public static final Creator<AttachmentsSet> CREATOR = new Creator<AttachmentsSet>() {
        @Override
        public AttachmentsSet createFromParcel(Parcel in) {
            return new AttachmentsSet(in);
        }

        @Override
        public AttachmentsSet[] newArray(int size) {
            return new AttachmentsSet[size];
        }
    };

    /**
     * The lists start empty and are never reassigned, so readTypedList fills them in place and no
     * getter returns null.
     */
    private final List<File> mFiles = new ArrayList<>();
    private final List<Link> mLinks = new ArrayList<>();
    private final List<Embed> mEmbeds = new ArrayList<>();
    private final List<QuizContent> mQuizContents = new ArrayList<>();
    private final List<Assignment> mAssignments = new ArrayList<>();
    private final ArrayList<Worksheet> mWorksheets = new ArrayList<>();

    private AttachmentsSet(Parcel in) {
        in.readTypedList(mFiles, File.CREATOR);
        in.readTypedList(mLinks, Link.CREATOR);
        in.readTypedList(mEmbeds, Embed.CREATOR);
        in.readTypedList(mQuizContents, QuizContent.CREATOR);
        in.readTypedList(mAssignments, Assignment.CREATOR);
        in.readTypedList(mWorksheets, Worksheet.CREATOR);
    }

    /**
     * Each item goes to the first list whose type it matches, checked in the order shown. A null
     * argument gives an empty set. A null element fails every instanceof test, and it throws just
     * like any other unknown Attachable type.
     */
    public AttachmentsSet(List<Attachable> attachables) {
        if (attachables != null) {
            for (Attachable attachable : attachables) {
                if (attachable instanceof File) {
                    mFiles.add((File) attachable);

                } else if (attachable instanceof Link) {
                    mLinks.add((Link) attachable);

                } else if (attachable instanceof Embed) {
                    mEmbeds.add((Embed) attachable);

                } else if (attachable instanceof QuizContent) {
                    mQuizContents.add((QuizContent) attachable);

                } else if (attachable instanceof Assignment) {
                    mAssignments.add((Assignment) attachable);

                } else if (attachable instanceof Worksheet) {
                    mWorksheets.add((Worksheet) attachable);

                } else {
                    throw new IllegalArgumentException("Invalid attachment type.");
                }
            }
        }
    }

    public List<File> getFiles() {
        return mFiles;
    }

    public List<Link> getLinks() {
        return mLinks;
    }

    public List<Embed> getEmbeds() {
        return mEmbeds;
    }

    public List<QuizContent> getQuizContents() {
        return mQuizContents;
    }

    public List<Assignment> getAssignments() {
        return mAssignments;
    }

    public ArrayList<Worksheet> getWorksheets() {
        return mWorksheets;
    }

    /**
     * Returns a new list in category order: files, links, embeds, quiz contents, assignments, then
     * worksheets, with each category keeping its own order.
     */
    public List<Attachable> getAllAttachments() {
        List<Attachable> list = new ArrayList<>();
        list.addAll(mFiles);
        list.addAll(mLinks);
        list.addAll(mEmbeds);
        list.addAll(mQuizContents);
        list.addAll(mAssignments);
        list.addAll(mWorksheets);
        return list;
    }

    /**
     * Keeps the files whose extension FileUtil maps to IMAGE or VIDEO; these are exactly the files
     * that the non-media methods leave out.
     */
    public List<File> getMediaAttachments() {
        List<File> list = new ArrayList<>();

        for (File file : mFiles) {
            int mediaType = FileUtil.getMediaTypeFromFileExtension(file.getTitle());

            if (isMediaAttachment(mediaType)) {
                list.add(file);
            }
        }

        return list;
    }

    /**
     * Non-media files come first, then every non-file category; together with getMediaAttachments,
     * this covers each item exactly once.
     */
    public List<Attachable> getNonMediaAttachments() {
        List<Attachable> list = new ArrayList<>();

        for (File file : mFiles) {
            int mediaType = FileUtil.getMediaTypeFromFileExtension(file.getTitle());

            if (!isMediaAttachment(mediaType)) {
                list.add(file);
            }
        }

        list.addAll(mLinks);
        list.addAll(mEmbeds);
        list.addAll(mQuizContents);
        list.addAll(mAssignments);
        list.addAll(mWorksheets);

        return list;
    }

    /**
     * Non-media files, links and embeds are always included. Quiz contents, assignments and
     * worksheets are each added only when the matching BaseMessageViewStatus check passes for
     * viewStatus.
     */
    public List<Attachable> getNonMediaAttachments(int viewStatus) {
        List<Attachable> list = new ArrayList<>();

        for (File file : mFiles) {
            int mediaType = FileUtil.getMediaTypeFromFileExtension(file.getTitle());

            if (!isMediaAttachment(mediaType)) {
                list.add(file);
            }
        }

        list.addAll(mLinks);
        list.addAll(mEmbeds);

        if (BaseMessageViewStatus.isShowNonMediaQuizContents(viewStatus)) {
            list.addAll(mQuizContents);
        }

        if (BaseMessageViewStatus.isShowNonMediaAssignments(viewStatus)) {
            list.addAll(mAssignments);
        }

        if (BaseMessageViewStatus.isShowNonMediaWorksheets(viewStatus)) {
            list.addAll(mWorksheets);
        }

        return list;
    }

    /**
     * True as soon as any one of the six lists holds an item.
     */
    public boolean hasAttachments() {
        return !(mFiles.isEmpty() && mLinks.isEmpty() && mEmbeds.isEmpty() &&
                mQuizContents.isEmpty() && mAssignments.isEmpty() && mWorksheets.isEmpty());
    }

    // Images and videos are the ones shown as media.
    private boolean isMediaAttachment(int mediaType) {
        return mediaType == MediaType.IMAGE ||
                mediaType == MediaType.VIDEO;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
