/*
 * Groups small event classes for the event bus. Each one implements the shared Event marker from
 * another package, so the one bus helper can post all of them. The events with fields carry a
 * payload fixed in their constructor; the empty ones signal by their type alone, so subscribers
 * tell them apart by class.
 */
package com.edmodo.androidlibrary;

import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;
import com.edmodo.androidlibrary.datastructure.recipients.Group;

/**
 * The events this generation posts on the event bus. Each one is a
 * {@link com.edmodo.app.util.event.SubscribeEvent.Event}, so the one event-bus helper
 * ({@link com.edmodo.app.util.EventBusUtil}) posts them.
 */
public class SubscribeEvent {

    /**
     * Only a namespace; it is never instantiated.
     */
    private SubscribeEvent() {
    }

    /** A recipient row was tapped; carries its new selected state. */
    public static class RecipientClicked implements com.edmodo.app.util.event.SubscribeEvent.Event {
        /**
         * The tapped recipient, held as given and passed to subscribers unchanged.
         */
        private final BaseRecipient mRecipient;
        private final boolean mIsSelected;

        /**
         * Both values are fixed at construction; the event has no setters, so it cannot change
         * after it is posted.
         */
        public RecipientClicked(BaseRecipient recipient, boolean isSelected) {
            mRecipient = recipient;
            mIsSelected = isSelected;
        }

        public BaseRecipient getRecipient() {
            return mRecipient;
        }

        public boolean isSelected() {
            return mIsSelected;
        }
    }

    /** A group row of the recipients list was tapped. */
    public static class GroupRecipientClicked
            implements com.edmodo.app.util.event.SubscribeEvent.Event {
        /**
         * The tapped group, passed to subscribers unchanged.
         */
        private final Group mGroup;

        public GroupRecipientClicked(Group group) {
            mGroup = group;
        }

        public Group getGroup() {
            return mGroup;
        }
    }

    /** The "students" row of the recipients list was tapped. */
    public static class ShowStudentRecipients
            implements com.edmodo.app.util.event.SubscribeEvent.Event {
    }

    /** A parent's children changed (a child was added). */
    public static class ChildRelationshipChanged
            implements com.edmodo.app.util.event.SubscribeEvent.Event {
    }

    /** The user chose to pick an image from the gallery. */
    public static class SelectImageFromGallery
            implements com.edmodo.app.util.event.SubscribeEvent.Event {
    }

    /** The user chose to take a new photo. */
    public static class TakeNewImage implements com.edmodo.app.util.event.SubscribeEvent.Event {
    }

    /** The user chose to pick a video from the gallery. */
    public static class SelectVideoFromGallery
            implements com.edmodo.app.util.event.SubscribeEvent.Event {
    }

    /** The user chose to record a new video. */
    public static class TakeNewVideo implements com.edmodo.app.util.event.SubscribeEvent.Event {
    }
}
