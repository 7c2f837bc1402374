/*
 * Event version of the timeline detail screen. It casts the item's content to Event and adds a
 * header titled with the event's description. It then adds a body whose date line shows the start
 * and end dates and whose extra line names the recipients.
 */
package com.edmodo.parents;

import android.view.View;
import android.widget.TextView;

import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.datastructure.stream.Event;
import com.edmodo.androidlibrary.datastructure.stream.TimelineItem;
import com.edmodo.parents.library.DateUtil;

public class EventDetailActivity extends BaseTimelineItemDetailActivity {

    @Override
    protected void initDetailView(TimelineItem timelineItem) {
        // Assumes only event items are routed here; any other content type makes this cast throw
        // ClassCastException.
        Event event = (Event)timelineItem.getContent();
        addDetailView(initHeaderView(event));
        addDetailView(initAttachmentViews(event, timelineItem));
    }

    private View initHeaderView(Event event) {
        // The header title uses the description, which the body below shows again.
        String title = event.getDescription();
        return initHeaderView(title);
    }

    private View initAttachmentViews(Event event, TimelineItem timelineItem) {
        User creator = timelineItem.getCreator();
        String startsAtStr = DateUtil.getDateString(event.getStartsAt());
        String endsAtStr = DateUtil.getDateString(event.getEndsAt());
        String description = event.getDescription();
        String to = timelineItem.getRecipientsString();
        return initEventDetailView(R.layout.detail_item_layout, creator, startsAtStr, endsAtStr, description, to);
    }

    private View initEventDetailView(int layoutfile, User creator, String startsAt, String endsAt, String description, String to) {
        View itemView = initExtraView(layoutfile, creator, description);
        // The create_date view shows the start and end range here rather than a creation date.
        TextView createDateTextView = (TextView) itemView.findViewById(R.id.create_date);

        String startDateStr = getResources().getString(R.string.start_date) + startsAt;
        String endDateStr = getResources().getString(R.string.end_date) + endsAt;
        // Each label is joined straight to its formatted date, and the two strings fill the
        // placeholders of event_extra_info.
        String startAndEndDateText = String.format(getString(R.string.event_extra_info), startDateStr, endDateStr);
        createDateTextView.setText(startAndEndDateText);

        View extraInfo = itemView.findViewById(R.id.extra_info);
        if (extraInfo != null) {
            // The extra line always shows here, giving the recipients string after the group label
            // with no due date.
            extraInfo.setVisibility(View.VISIBLE);
            String toStr = getResources().getString(R.string.group) + to;
            String extaInfoText = String.format(getString(R.string.extra_info), toStr);
            ((TextView) extraInfo).setText(extaInfoText);
        } else {
            extraInfo.setVisibility(View.GONE);
        }

        return itemView;
    }
}
