/*
 * Immutable template action made of an id, a label and a URL, all plain strings. The three values
 * are written to a parcel in id, label, URL order. The protected constructor, which CREATOR calls,
 * reads them back in the same order.
 */
package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents an action which can be associated with a {@link Template}.
 */
public class TemplateAction implements Parcelable {

    private final String mId;
    private final String mLabel;
    private final String mUrl;

    public TemplateAction(String id, String label, String url) {
        mId = id;
        mLabel = label;
        mUrl = url;
    }

    /**
     * Because this constructor is protected, subclasses may call it and then read their own fields
     * after these three strings.
     */
    protected TemplateAction(Parcel in) {
        mId = in.readString();
        mLabel = in.readString();
        mUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mId);
        out.writeString(mLabel);
        out.writeString(mUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getUrl() {
        return mUrl;
    }

    public static final Creator<TemplateAction> CREATOR = new Creator<TemplateAction>() {
        @Override
        public TemplateAction createFromParcel(Parcel in) {
            return new TemplateAction(in);
        }

        @Override
        public TemplateAction[] newArray(int size) {
            return new TemplateAction[size];
        }
    };
}
