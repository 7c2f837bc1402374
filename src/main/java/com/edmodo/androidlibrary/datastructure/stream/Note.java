/*
 * Holds a note's body as immutable MessageContent that also implements Attachable and
 * LongIdentifiable: a long id, the plain text and a rich-text form. The plain text serves as the
 * content text, the title and the text alike, while the rich form is returned only by getRichText.
 * The fields are parceled as a long followed by two strings, and the private constructor reads
 * them back in that order.
 */
package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcel;

import com.edmodo.androidlibrary.datastructure.ApiTypes;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.LongIdentifiable;

public class Note implements MessageContent, Attachable, LongIdentifiable {

    private final long mId;
    private final String mNoteContent;
    private final String mRichNoteContent;

    public Note(long id, String noteContent, String richNoteContent) {
        mId = id;
        mNoteContent = noteContent;
        mRichNoteContent = richNoteContent;
    }

    private Note(Parcel in) {
        mId = in.readLong();
        mNoteContent = in.readString();
        mRichNoteContent = in.readString();
    }

    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("boxing")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mNoteContent);
        dest.writeString(mRichNoteContent);
    }

    @Override
    public int getContentType() {
        return ApiTypes.NOTE;
    }

    @Override
    public String getContentText() {
        return mNoteContent;
    }

    @Override
    public long getId() {
        return mId;
    }

    public String getText() {
        return mNoteContent;
    }

    public String getRichText() {
        return mRichNoteContent;
    }

    @Override
    public String getTitle() {
        return mNoteContent;
    }

    @Override
    public int hashCode() {
        // Keeps only the low 32 bits of the id, so ids 1 and 4294967297 both hash to 1.
        return (int) mId;
    }
}
