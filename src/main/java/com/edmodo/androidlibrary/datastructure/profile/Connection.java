/*
 * Models a link between two users, the connector and the connectee, with a string id and an int
 * status from the STATUS_ constants. ConnectionParser builds it from JSON, and as a Parcelable it
 * writes id, status and then each user via writeParcelable. getOtherUser finds, from one
 * participant's id, the participant on the other side.
 */
package com.edmodo.androidlibrary.datastructure.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.recipients.User;

public class Connection implements Parcelable {
    /**
     * Status for a confirmed connection; ConnectionParser maps the JSON text "active" to it.
     */
    public static final int STATUS_CONNECTED = 0;

    /**
     * Requested by Connector to Connectee, but not yet confirmed.
     */
    public static final int STATUS_PENDING = 1;

    /**
     * Connection exists, but at least one user has blocked the other.
     */
    public static final int STATUS_BLOCKED = 2;

    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<Connection> CREATOR =
            new Creator<Connection>() {
                @Override
                public Connection createFromParcel(Parcel source) {
                    return new Connection(source);
                }

                @Override
                public Connection[] newArray(int size) {
                    return new Connection[size];
                }
            };

    private final String mId;
    private final int mStatus;
    private final User mConnectorUser;
    private final User mConnecteeUser;

    public Connection(String id, int status, User connectorUser, User connecteeUser) {
        mId = id;
        mStatus = status;
        mConnectorUser = connectorUser;
        mConnecteeUser = connecteeUser;
    }

    private Connection(Parcel in) {
        mId = in.readString();
        mStatus = in.readInt();
        // The class loader lets readParcelable find the CREATOR of the class recorded by
        // writeParcelable, so a User subclass such as UserProfile comes back as that subclass.
        mConnectorUser = in.readParcelable(User.class.getClassLoader());
        mConnecteeUser = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeInt(mStatus);
        dest.writeParcelable(mConnectorUser, flags);
        dest.writeParcelable(mConnecteeUser, flags);
    }

    public String getId() {
        return mId;
    }

    public int getStatus() {
        return mStatus;
    }

    public User getConnectorUser() {
        return mConnectorUser;
    }

    public User getConnecteeUser() {
        return mConnecteeUser;
    }

    /**
     * @param userId The id of one of the two {@code User}s in this {@code Connection}.
     * @return The other {@code User} in this {@code Connection}.
     */
    public User getOtherUser(long userId) {
        // Only the connector's id is compared, so any id that does not match it returns the
        // connector; with connector 5 and connectee 9, userId 5 gives the connectee while userId 9
        // or 7 gives the connector.
        if(mConnectorUser.getId() == userId) { return mConnecteeUser; }
        else { return mConnectorUser; }
    }
}
