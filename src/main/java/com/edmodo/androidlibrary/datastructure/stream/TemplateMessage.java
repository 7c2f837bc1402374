/*
 * Stream item that carries a Template under a string id, and reports itself as a non-message item
 * of type ApiTypes.TEMPLATE_MESSAGE. The id and the template are parcelled in that order.
 * shouldShowForMobile decides visibility from the id alone.
 */
package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.ApiTypes;

/**
 * Represents a Template Message in people stream.
 */
public class TemplateMessage implements StreamItem {

    private final String mId;
    private Template mTemplate;

    public TemplateMessage(String id, Template template) {
        mId = id;
        mTemplate = template;
    }

    public TemplateMessage(Parcel in) {
        mId = in.readString();
        // Reads the id before the template, mirroring writeToParcel.
        mTemplate = in.readParcelable(Template.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mId);
        out.writeParcelable(mTemplate, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return mId;
    }

    public Template getTemplate() {
        return mTemplate;
    }

    public boolean shouldShowForMobile() {
        // String.matches requires the whole id to match, so this is true only when the id ends
        // with "-of-the-day"; "tip-of-the-day" passes and "tip-of-the-day-2" does not.
        return mId.matches(".*-of-the-day");
    }

    @Override
    public boolean isMessage() {
        return false;
    }

    @Override
    public int getNestedItemType() {
        return ApiTypes.TEMPLATE_MESSAGE;
    }

    public static final Parcelable.Creator<TemplateMessage> CREATOR = new Parcelable.Creator<TemplateMessage>() {
        @Override
        public TemplateMessage createFromParcel(Parcel in) {
            return new TemplateMessage(in);
        }

        @Override
        public TemplateMessage[] newArray(int size) {
            return new TemplateMessage[size];
        }
    };
}
