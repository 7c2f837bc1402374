/*
 * Immutable record that links a user id to a topic id, with the record's own id and a following
 * flag.
 */
package com.edmodo.androidlibrary.datastructure.topics;

/**
 * Whether a user follows a topic.
 */
public class TopicFollower {

    /**
     * Id of this user-topic record itself, separate from the user id and the topic id.
     */
    private final long mId;
    private final long mUserId;
    private final long mTopicId;
    private final boolean mIsFollowing;

    public TopicFollower(long id, long userId, long topicId, boolean isFollowing) {
        mId = id;
        mUserId = userId;
        mTopicId = topicId;
        mIsFollowing = isFollowing;
    }

    public long getId() {
        return mId;
    }

    public long getUserId() {
        return mUserId;
    }

    public long getTopicId() {
        return mTopicId;
    }

    public boolean isFollowing() {
        return mIsFollowing;
    }
}
