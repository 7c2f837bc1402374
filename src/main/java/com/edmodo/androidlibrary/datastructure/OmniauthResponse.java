/*
 * Carries the result of a provider sign-in as an immutable Parcelable: an access token, whether it
 * had expired, and the provider name. writeToParcel and the private Parcel constructor handle
 * fields in the same order: token, expired flag as an int through TypeUtil, then provider.
 */
package com.edmodo.androidlibrary.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.util.TypeUtil;

public class OmniauthResponse implements Parcelable {
    private final String mAccessToken;
    /**
     * A fixed flag captured when the object is built; it is not recomputed later.
     */
    private final boolean mTokenExpired;
    private final String mProvider;

    public OmniauthResponse(
            String accessToken,
            boolean tokenExpired,
            String provider) {
        mAccessToken = accessToken;
        mTokenExpired = tokenExpired;
        mProvider = provider;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccessToken);
        dest.writeInt(TypeUtil.toInt(mTokenExpired));
        dest.writeString(mProvider);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public boolean isTokenExpired() {
        return mTokenExpired;
    }

    public String getProvider() {
        return mProvider;
    }

    private OmniauthResponse(Parcel in) {
        // Must mirror writeToParcel's order, since moving one read shifts every field after it.
        mAccessToken = in.readString();
        mTokenExpired = TypeUtil.toBoolean(in.readInt());
        mProvider = in.readString();
    }

    public static final Creator<OmniauthResponse> CREATOR = new Creator<OmniauthResponse>() {
        @Override
        public OmniauthResponse createFromParcel(Parcel in) {
            return new OmniauthResponse(in);
        }

        @Override
        public OmniauthResponse[] newArray(int size) {
            return new OmniauthResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
