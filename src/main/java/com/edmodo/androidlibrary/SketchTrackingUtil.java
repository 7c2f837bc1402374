/*
 * Tracks sketchpad usage for analytics and decides whether sketch entry points should be
 * highlighted. Each event method builds a payload with the post type and passes it to
 * getActionTrackingRequest. That method adds the current user type and the p0 to p2 keys, wraps
 * everything in a CreateActionTrackingRequest, and the caller queues it. Highlighting reads a
 * boolean per key from the user shared preferences, so each option is highlighted only the first
 * time it is asked about.
 */
package com.edmodo.androidlibrary;

import android.content.SharedPreferences;

import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.AttachmentsSet;
import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.datastructure.LocalFile;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.network.post.CreateActionTrackingRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Util class for SketchTracking
 */
public class SketchTrackingUtil {
    /**
     * onItemPosted treats an attachment as a sketch only when its title begins with this prefix,
     * so a sketch file under any other name is not counted as posted.
     */
    public static final String SKETCH_FILE_NAME_PREFIX = "Sketchpad";
    /**
     * The two keys are stored separately, so the composer icon and the bottom-sheet option each
     * get their own one-time highlight.
     */
    private static final String KEY_COMPOSER_ICON_OPTION_SEEN = "sketchpad_composer_icon_option_seen";
    private static final String KEY_BOTTOM_SHEET_OPTION_SEEN = "sketchpad_bottom_sheet_option_seen";
    private static final String TRACKING_EVENT_STARTED = "started";
    private static final String TRACKING_EVENT_ATTACHED = "attached";
    private static final String TRACKING_EVENT_POSTED = "posted";
    private static final String PRODUCT_GROUP = "sketchpad";
    private static final String VISUAL_ELEMENT = "sketch";
    private static final String KEY_POST_TYPE = "post_type";
    private static final String KEY_POST_ID = "post_id";

    /**
     * @return true if the sketchpad icon on the composer toolbar should be highlighted
     */
    public static boolean shouldhighlightComposerIconOption() {
        return shouldHighlightOption(KEY_COMPOSER_ICON_OPTION_SEEN);
    }

    /**
     * @return true if Sketch option in list selection bottom sheet should be highlighted
     */
    public static boolean shouldHighlightBottomSheetOption() {
        return shouldHighlightOption(KEY_BOTTOM_SHEET_OPTION_SEEN);
    }

    /**
     * Generate tracking event when Sketchpad is opened
     */
    public static void onSketchPadOpened(String postType) {
        Map<String, Object> payload = new HashMap<>();
        payload.put(KEY_POST_TYPE, postType);
        payload.put("p3", postType);
        getActionTrackingRequest(TRACKING_EVENT_STARTED, payload).addToQueue();
    }

    /**
     * Generate tracking event when Sketch is successfully attached
     */
    public static void onSketchAttached(String postType) {
        Map<String, Object> payload = new HashMap<>();
        payload.put(KEY_POST_TYPE, postType);
        payload.put("p3", postType);
        getActionTrackingRequest(TRACKING_EVENT_ATTACHED, payload).addToQueue();
    }

    /**
     * Generate tracking event when Sketch is posted to stream
     */
    public static void onItemPosted(String postType, long postId, List<Attachable> attachables) {
        // One posted event is queued for each matching attachment. A post with two sketch files
        // sends two events with the same post id, and an empty list sends none.
        for (Attachable attachable : attachables) {
            // Only LocalFile and File attachments are checked; other Attachable types are skipped
            // even if their title starts with the prefix.
            if ((attachable instanceof LocalFile || attachable instanceof File) &&
                    attachable.getTitle().startsWith(SKETCH_FILE_NAME_PREFIX)) {
                Map<String, Object> payload = new HashMap<>();
                payload.put(KEY_POST_TYPE, postType);
                payload.put(KEY_POST_ID, postId);
                payload.put("p3", postType);
                getActionTrackingRequest(TRACKING_EVENT_POSTED, payload).addToQueue();
            }
        }
    }

    /**
     * Generate tracking event when Sketch is posted to stream
     */
    public static void onItemPosted(String postType, long postId, AttachmentsSet attachmentsSet) {
        // A null set queues nothing; otherwise every attachment goes through the list overload.
        if (attachmentsSet != null) {
            onItemPosted(postType, postId, attachmentsSet.getAllAttachments());
        }
    }

    private static CreateActionTrackingRequest getActionTrackingRequest(String event, Map<String, Object> payload) {
        // The user type is looked up each time a request is built, so each event carries the user
        // type current when it fires.
        int userType = BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance().getCurrentUserType();
        String userTypeString = User.getUserTypeString(userType);
        // The caller's map is changed in place: p0 is always the product group, p1 the user type
        // and p2 the event name, next to the p3 post type each caller adds.
        payload.put("user_type", userTypeString);
        payload.put("p0", PRODUCT_GROUP);
        payload.put("p1", userTypeString);
        payload.put("p2", event);

        return new CreateActionTrackingRequest(PRODUCT_GROUP, VISUAL_ELEMENT, event, payload);
    }

    private static boolean shouldHighlightOption(String key) {
        SharedPreferences sharedPreferences = BaseEdmodoContext.getInstance().getSharedPrefManager().getUserSharedPrefs();
        // A missing key reads as false, so the first call returns true and records the option as
        // seen, and every later call returns false.
        boolean seen = sharedPreferences.getBoolean(key, false);
        if (!seen) {
            sharedPreferences.edit().putBoolean(key, true).apply();
        }

        return !seen;
    }

    public interface SketchInitiator {
        String getPostType();
    }
}
