package com.edmodo.androidlibrary.datastructure;

/**
 * Represents a job that can be tracked for status.
 */
public class TrackableJob {

    private final String mJobId;
    private final boolean mComplete;

    /**
     * Stores a job id and whether that job had completed; both are fixed at construction.
     */
    public TrackableJob(String jobId, boolean complete) {
        mJobId = jobId;
        mComplete = complete;
    }

    public String getJobId() {
        return mJobId;
    }

    public boolean isComplete() {
        return mComplete;
    }
}
