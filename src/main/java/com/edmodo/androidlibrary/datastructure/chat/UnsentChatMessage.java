/*
 * A chat message created locally and not yet sent, holding either text or one attachment: a local
 * file, a library item or a cloud drive item. The message type is derived from the attachment
 * before the parent constructor runs. The attachment is kept in its own list rather than in the
 * parent's attachment set, and getAttachment reads from that list for image, file and link types.
 * Parcelling writes the parent fields, then four lists split by attachment class.
 */
package com.edmodo.androidlibrary.datastructure.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.MediaType;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.Embed;
import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.datastructure.Link;
import com.edmodo.androidlibrary.datastructure.LocalFile;
import com.edmodo.androidlibrary.datastructure.library.EdmodoLibraryItem;
import com.edmodo.androidlibrary.datastructure.library.GoogleDriveLibraryItem;
import com.edmodo.androidlibrary.datastructure.library.OneDriveLibraryItem;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.util.FileUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UnsentChatMessage extends ChatMessage {

    /**
     * This static field hides ChatMessage.CREATOR, so reading with UnsentChatMessage.CREATOR
     * restores the subclass with its attachments.
     */
    public static final Parcelable.Creator<UnsentChatMessage> CREATOR = new Creator<UnsentChatMessage>() {
        @Override
        public UnsentChatMessage createFromParcel(Parcel in) {
            return new UnsentChatMessage(in);
        }

        @Override
        public UnsentChatMessage[] newArray(int size) {
            return new UnsentChatMessage[size];
        }
    };
    /**
     * Holds the attachments not yet sent; one is expected for now.
     */
    private List<ChatMessageAttachment> mUnsentAttachments = new ArrayList<>(1);

    /**
     * The type must be known before super runs, so it comes from a static helper. The attachment
     * is added afterwards, once the field initializer has created the list. A null attachment
     * fails inside getMessageTypeForAttachment.
     */
    public UnsentChatMessage (long id, long roomId,
                              ChatMessageAttachment attachment, Date createdAt, User creator) {
        super(id, roomId, getMessageTypeForAttachment(attachment), createdAt, creator);
        mUnsentAttachments.add(attachment);
    }

    /**
     * Text message: the attachment list stays empty.
     */
    public UnsentChatMessage (long id, long roomId, String text, Date createdAt, User creator) {
        super(id, roomId, text, createdAt, creator);
    }

    /**
     * super(in) reads the parent fields first, so the parent's parcel order must stay as it is,
     * with these four lists after it.
     */
    private UnsentChatMessage (Parcel in) {
        super(in);
        // Local files come back before library items, then cloud drive items, so the original order
        // of a mixed list is lost on a round trip.
        mUnsentAttachments = new ArrayList<>();
        List<LocalFile> files = new ArrayList<>();
        List<EdmodoLibraryItem> libraryItems = new ArrayList<>();
        List<GoogleDriveLibraryItem> googleDriveItems = new ArrayList<>();
        List<OneDriveLibraryItem> oneDriveItems = new ArrayList<>();
        // The four reads follow the same order as the four writeTypedList calls in writeToParcel.
        in.readTypedList(files, LocalFile.CREATOR);
        in.readTypedList(libraryItems, EdmodoLibraryItem.CREATOR);
        in.readTypedList(googleDriveItems, GoogleDriveLibraryItem.CREATOR);
        in.readTypedList(oneDriveItems, OneDriveLibraryItem.CREATOR);
        mUnsentAttachments.addAll(files);
        mUnsentAttachments.addAll(libraryItems);
        mUnsentAttachments.addAll(googleDriveItems);
        mUnsentAttachments.addAll(oneDriveItems);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        List<LocalFile> files = new ArrayList<>();
        List<EdmodoLibraryItem> libraryItems = new ArrayList<>();
        List<GoogleDriveLibraryItem> googleDriveItems = new ArrayList<>();
        List<OneDriveLibraryItem> oneDriveItems = new ArrayList<>();
        // Each kind of attachment is written as its own list.
        for (ChatMessageAttachment attachment : mUnsentAttachments) {
            // An attachment of any class other than these four is left out of the parcel.
            if (attachment instanceof LocalFile) {
                files.add((LocalFile) attachment);
            } else if (attachment instanceof EdmodoLibraryItem) {
                libraryItems.add((EdmodoLibraryItem) attachment);
            } else if (attachment instanceof GoogleDriveLibraryItem) {
                googleDriveItems.add((GoogleDriveLibraryItem) attachment);
            } else if (attachment instanceof OneDriveLibraryItem) {
                oneDriveItems.add((OneDriveLibraryItem) attachment);
            }
        }
        dest.writeTypedList(files);
        dest.writeTypedList(libraryItems);
        dest.writeTypedList(googleDriveItems);
        dest.writeTypedList(oneDriveItems);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public ChatMessageAttachment getAttachment () {
        // TYPE_EMBED and the remaining types fall to ChatMessage.getAttachment, which reads the
        // parent's attachment set, and text gives null there. The three listed types need a
        // non-empty list, which the attachment constructor guarantees.
        switch (getType()) {
            case TYPE_IMAGE:
            case TYPE_FILE:
            case TYPE_LINK:
                // Image, file and link messages show the local attachment.
                return mUnsentAttachments.get(0);
            default:
                return super.getAttachment();
        }
    }

    public List<Attachable> getUnsentAttachables() {
        // Returns a new list widened to Attachable, so callers cannot add to or remove from the
        // internal list.
        List<Attachable> attachables = new ArrayList<Attachable>(mUnsentAttachments.size());
        attachables.addAll(mUnsentAttachments);
        return attachables;
    }

    /**
     * A local file is typed by its title's extension. A library item is typed by its content: a
     * File by extension, an Embed as TYPE_EMBED, a Link as TYPE_LINK, anything else throws. Google
     * Drive and OneDrive items become TYPE_LINK, and every other class throws. For example, a
     * LocalFile titled "photo.png" becomes TYPE_IMAGE if FileUtil maps its extension to
     * MediaType.IMAGE.
     */
    private static int getMessageTypeForAttachment(ChatMessageAttachment attachment) {
        if (attachment instanceof LocalFile) {
            return getMessageTypeForFileAttachment(attachment.getTitle());
        } else if (attachment instanceof EdmodoLibraryItem) {
            EdmodoLibraryItem edmodoLibraryItem = (EdmodoLibraryItem) attachment;
            Attachable edmodoLibraryItemContent = edmodoLibraryItem.getContent();
            if (edmodoLibraryItemContent instanceof File) {
                return getMessageTypeForFileAttachment(edmodoLibraryItemContent.getTitle());
            }

            if (edmodoLibraryItemContent instanceof Embed) {
                return TYPE_EMBED;
            }

            if (edmodoLibraryItemContent instanceof Link) {
                return TYPE_LINK;
            }

            throw new IllegalArgumentException("Unsupported EdmodoLibraryItem content: "
                    + edmodoLibraryItemContent.getClass().getSimpleName());
        } else if (attachment instanceof GoogleDriveLibraryItem
                   || attachment instanceof OneDriveLibraryItem) {
            // Cloud files are treated as links.
            return TYPE_LINK;
        }
        throw new IllegalArgumentException(
                "Unsupported attachment type: " + attachment.getClass().getSimpleName());
    }

    /**
     * Any result other than MediaType.IMAGE, including an unrecognised extension, gives TYPE_FILE.
     */
    private static int getMessageTypeForFileAttachment(String title) {
        int mediaType = FileUtil.getMediaTypeFromFileExtension(title);
        if (mediaType == MediaType.IMAGE) {
            return TYPE_IMAGE;
        }
        return TYPE_FILE;
    }
}
