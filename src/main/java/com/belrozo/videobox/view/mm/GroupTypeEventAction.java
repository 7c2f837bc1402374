/*
 * Carries the action code of a group-modify event from the fragment's messenger listener to
 * handlePropertyResult on the UI target the event is run with.
 */
package com.belrozo.videobox.view.mm;

import com.belrozo.videobox.ptapp.mm.GroupAction;

import us.zoom.androidlib.data.IUIElement;
import us.zoom.androidlib.data.event.EventAction;

final class GroupTypeEventAction extends EventAction {
        final ChangeChannelTypeFragment fragment;
        /**
         * Action code of the group event; handlePropertyResult treats 0 as success.
         */
        final int propertyResult;
        final GroupAction groupAction;
        GroupTypeEventAction(ChangeChannelTypeFragment fragment, String eventTag, final int propertyResult,
                final GroupAction groupAction) {
            super(eventTag);
            this.fragment = fragment;
            this.propertyResult = propertyResult;
            this.groupAction = groupAction;
        }

        @Override
        public void run(IUIElement uiTarget) {
            // Uses the uiTarget passed in rather than the stored fragment field, and the cast
            // needs that target to be a ChangeChannelTypeFragment.
            ChangeChannelTypeFragment fragment = (ChangeChannelTypeFragment)uiTarget;
            if (fragment != null) {
                fragment.handlePropertyResult(propertyResult);
            }
        }
    }
