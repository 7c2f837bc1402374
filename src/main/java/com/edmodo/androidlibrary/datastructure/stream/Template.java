/*
 * Holds the Sponsor and the TemplateAction shown with a template message, and parcels both as
 * nested parcelables. writeToParcel and the Parcel constructor handle the sponsor first and the
 * action second. CREATOR uses that constructor to rebuild the pair.
 */
package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a template which can be attached to a {@link TemplateMessage}.
 */
public class Template implements Parcelable {

    private Sponsor mSponsor;
    private TemplateAction mTemplateAction;

    public Template(Sponsor sponsor, TemplateAction templateAction) {
        mSponsor = sponsor;
        mTemplateAction = templateAction;
    }

    /**
     * Each nested read passes the class loader of the expected type so the parcel can create it;
     * the order must mirror writeToParcel.
     */
    public Template(Parcel in) {
        mSponsor = in.readParcelable(Sponsor.class.getClassLoader());
        mTemplateAction = in.readParcelable(TemplateAction.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(mSponsor, flags);
        out.writeParcelable(mTemplateAction, flags);
    }

    public Sponsor getSponsor() {
        return mSponsor;
    }

    public TemplateAction getAction() {
        return mTemplateAction;
    }

    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };
}
