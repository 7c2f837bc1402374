package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.ApiTypes;
import com.edmodo.androidlibrary.datastructure.quizzes.Quiz;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.util.TypeUtil;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a timeline item.
 * <p>
 * Convenience class which replaces a series of ACE objects (Assignment, Quiz, Test,
 * ...)
 * </p>
 */
public class TimelineItem extends BaseMessage implements MessageContent {

    private String mId;

    // True if the current user can grade the timelineItem
    private boolean mUserCanGrade;
    private int mSubmissionCount;

    public TimelineItem(String id, int contentType, MessageMetaData metaData,
            MessageContent content, boolean canGrade, int submissionCount) {
        super(contentType, content, metaData);

        mId = id;
        mUserCanGrade = canGrade;
        mSubmissionCount = submissionCount;
    }

    /**
     * Copy constructor. Convenience constructor subbing the content and
     * resetting local properties.
     *
     * @param original Original item from which to copy properties
     * @param newContent Content to replace original content with
     */
    public TimelineItem(TimelineItem original, Event newContent) {
        super(original.getContentType(), newContent, original.getMetaData());

        mId = original.getId();

        // Grading permission is always cleared for the substituted content, while the submission
        // count is carried over.
        mUserCanGrade = false;
        mSubmissionCount = original.getSubmissionCount();
    }

    /**
     * Convenience constructor creating a minimal timeline item with
     * just a content type. Useful for creating boundaries.
     *
     * @param contentType Content type of the timeline item
     */
    public TimelineItem(int contentType) {
        // The id stays null and the count zero; getDate() and getCreator() on such an item fail on
        // the null content or metadata.
        super(contentType, null, null);
    }

    /**
     * The superclass state is read first, so its fields come before id, grade flag and count,
     * matching writeToParcel.
     */
    private TimelineItem(Parcel in) {
        super(in);

        mId = in.readString();
        mUserCanGrade = TypeUtil.toBoolean(in.readInt());
        mSubmissionCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeString(mId);
        out.writeInt(TypeUtil.toInt(mUserCanGrade));
        out.writeInt(mSubmissionCount);
    }

    @Override
    public int getNestedItemType() {
        return mContentType;
    }

    @Override
    public int compareTo(@NotNull BaseMessage m) {
        // The argument's date is compared to this one, so sorting puts the latest dates first.
        // Passing a non-TimelineItem throws ClassCastException.
        return (((TimelineItem) m).getDate()).compareTo(getDate());
    }

    /**
     * Convenience method to get the id of the Timeline item
     *
     * @return Timeline item id
     */
    public String getId() {
        return mId;
    }

    /**
     * Convenience method to get the date used to sort the TimelineItem
     *
     * @return date (startsAt for an event, dueDate for a task, ...)
     */
    public Date getDate() {
        MessageContent content = getContent();

        Date date;

        // Only event, assignment and quiz content give a date; any other type throws, so items
        // with other types cannot be sorted.
        switch (content.getContentType()) {
            // Event
            case ApiTypes.EVENT:
                Event event = (Event) content;
                date = event.getPresentAt();

                // For an event, the present-at date wins and the start date is only used when it
                // is null.
                if (date == null) {
                    date = event.getStartsAt();
                }
                break;

            // Task items
            case ApiTypes.ASSIGNMENT:
            // Quiz content is cast to TaskItem here but to Quiz in getCreator, so it must be
            // both.
            case ApiTypes.QUIZ:
                date = ((TaskItem) content).getDueAt();
                break;

            default:
                throw new IllegalArgumentException("Cannot get a date from type : " +
                                                   content.getContentType());
        }

        return date;
    }

    public boolean userCanGrade() {
        return mUserCanGrade;
    }

    public int getSubmissionCount() {
        return mSubmissionCount;
    }

    @Override
    public User getCreator() {
        // The switch is on mContentType here, while getDate switches on the content's own type;
        // the two are assumed to agree.
        switch (mContentType) {
            // Event
            case ApiTypes.EVENT:
                return ((Event) getContent()).getCreator();

            // Quiz
            case ApiTypes.QUIZ:
                Quiz quiz = (Quiz) getContent();
                return quiz.getCreator();

            default:
                // Other types take the creator from the metadata, which is null for boundary items
                // and throws there.
                return mMetaData.getCreator();
        }
    }

    public static final Parcelable.Creator<TimelineItem> CREATOR = new Parcelable.Creator<TimelineItem>() {
        @Override
        public TimelineItem createFromParcel(Parcel in) {
            return new TimelineItem(in);
        }

        @Override
        public TimelineItem[] newArray(int size) {
            return new TimelineItem[size];
        }
    };
}
