/*
 * Describes a worksheet tied to an assignment, identified either by a numeric original-resource id
 * or by a doc type plus an original-resource Link, with an optional link of its own. Three
 * constructors cover these cases, leaving unused fields at 0 or null. All eight fields round-trip
 * through a Parcel in one fixed order.
 */
package com.edmodo.androidlibrary.datastructure.assignments;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.Link;
import com.edmodo.androidlibrary.datastructure.LongIdentifiable;

/**
 * Data structure for worksheets.
 */
public class Worksheet implements Attachable, LongIdentifiable
{

    /**
     * Candidate values for the resource type. None is referenced inside this class, and the
     * constructors accept any string.
     */
    public static final String DRAWING = "drawing";
    public static final String FILE = "file";
    public static final String LINK = "link";
    public static final String SPREADSHEET = "spreadsheet";
    public static final String PRESENTATION = "presentation";
    public static final String DOCUMENT = "document";

    private final long mId;
    private final String mTitle;
    private final String mResourceType;
    private final long mOriginalResourceId;
    private final long mAssignmentId;
    private final String mGoogleDocType;
    private final Link mOriginalResource;
    private final Link mLink;

    /**
     * Create a new worksheet without specifying any Google Doc info.
     */
    public Worksheet(String title, String resourceType, long originalResourceId)
    {

        // Id and assignment id start at 0, and the doc type, original resource and link at null.
        // For example, new Worksheet("Notes", FILE, 42) yields id 0, original resource id 42 and
        // assignment id 0.
        this.mId = 0;
        this.mTitle = title;
        this.mResourceType = resourceType;
        this.mOriginalResourceId = originalResourceId;
        this.mAssignmentId = 0;
        this.mGoogleDocType = null;
        this.mOriginalResource = null;
        this.mLink = null;
    }

    /**
     * Create a new worksheet with Google Doc info.
     */
    public Worksheet(String title, String resourceType, String googleDocType, Link originalResource)
    {

        this.mId = 0;
        this.mTitle = title;
        this.mResourceType = resourceType;
        // Here the original resource is given as a Link, so the numeric id is 0 instead.
        this.mOriginalResourceId = 0;
        this.mAssignmentId = 0;
        this.mGoogleDocType = googleDocType;
        this.mOriginalResource = originalResource;
        this.mLink = null;
    }

    /**
     * Create a worksheet with all details, including its link.
     */
    public Worksheet(long id, String title, String resourceType, long originalResourceId, long assignmentId, String googleDocType, Link originalResource, Link link)
    {

        this.mId = id;
        this.mTitle = title;
        this.mResourceType = resourceType;
        this.mOriginalResourceId = originalResourceId;
        this.mAssignmentId = assignmentId;
        this.mGoogleDocType = googleDocType;
        this.mOriginalResource = originalResource;
        this.mLink = link;
    }

    /**
     * Reads the eight fields in the exact order writeToParcel writes them; the two Link values
     * share Link's class loader, and either may be null.
     */
    private Worksheet(Parcel in)
    {

        this.mId = in.readLong();
        this.mTitle = in.readString();
        this.mResourceType = in.readString();
        this.mOriginalResourceId = in.readLong();
        this.mAssignmentId = in.readLong();
        this.mGoogleDocType = in.readString();
        this.mOriginalResource = in.readParcelable(Link.class.getClassLoader());
        this.mLink = in.readParcelable(Link.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

        dest.writeLong(mId);
        dest.writeString(mTitle);
        dest.writeString(mResourceType);
        dest.writeLong(mOriginalResourceId);
        dest.writeLong(mAssignmentId);
        // Null strings and null Links written here come back as null, so the 0 and null defaults
        // from the shorter constructors survive a round trip unchanged.
        dest.writeString(mGoogleDocType);
        dest.writeParcelable(mOriginalResource, flags);
        dest.writeParcelable(mLink, flags);
    }

    public static final Creator<Worksheet> CREATOR = new Creator<Worksheet>()
    {

        @Override
        public Worksheet createFromParcel(Parcel source)
        {

            return new Worksheet(source);
        }

        @Override
        public Worksheet[] newArray(int size)
        {

            return new Worksheet[size];
        }
    };

    @Override
    public String getTitle()
    {

        return this.mTitle;
    }

    @Override
    public long getId()
    {

        return this.mId;
    }

    public String getResourceType()
    {

        return this.mResourceType;
    }

    public long getOriginalResourceId()
    {

        return this.mOriginalResourceId;
    }

    public long getAssignmentId()
    {

        return this.mAssignmentId;
    }

    public String getGoogleDocType()
    {

        return this.mGoogleDocType;
    }

    public Link getOriginalResource()
    {

        return this.mOriginalResource;
    }

    public Link getLink()
    {

        return this.mLink;
    }
}
