/*
 * Shows a calendar event posted in the stream: an icon on a background tinted with the class
 * color, the title, the start time and a button that reports a tap to the callback. If the message
 * content is not a TimelineItem holding an Event with a positive id, the item is treated as
 * deleted. It then shows the generic icon and the deleted text and hides the name and the button.
 * Views are looked up once in init, and every setItem sets each visible part again for the
 * recycled view.
 */
package com.edmodo.app.page.stream.views

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.util.DateUtil
import com.edmodo.library.core.kotlin.setTextColorResource

class EventViewHolder(
        itemView: View,
        messageCallback: MessageCallback?,
        @StreamConstant.ViewStatus viewStatus: Int
) : BaseMessageViewHolder(itemView, messageCallback, viewStatus) {

    /**
     * Assigned in initView from init, so they are set before any setItem call.
     */
    private lateinit var mEventIconImageView: ImageView
    private lateinit var mEventIconBackgroundImageView: ImageView
    private lateinit var mEventNameTextView: TextView
    private lateinit var mDueDateTextView: TextView
    private lateinit var mActionButton: Button

    init {
        initView(itemView)
    }

    private fun initView(itemView: View) {
        mEventIconImageView = itemView.findViewById(R.id.imageViewThumbnail)
        mEventIconBackgroundImageView = itemView.findViewById(R.id.circleCrop)
        mEventNameTextView = itemView.findViewById(R.id.textViewEventName)
        mDueDateTextView = itemView.findViewById(R.id.tvDueDate)
        mActionButton = itemView.findViewById(R.id.btnGo)
    }

    override fun setItem(item: Message?) {
        super.setItem(item)
        item?.let {
            setContent(it)
        }
    }

    private fun setContent(message: Message) {
        // Set on the background image; bringToFront keeps the icon above it.
        mEventIconBackgroundImageView.setBackgroundColor(getClassColor(message))
        mEventIconImageView.bringToFront()
        val context = mEventNameTextView.context
        val timelineItem = message.content as? TimelineItem
        val event = timelineItem?.content as? Event
        // An id of zero or below counts as deleted, the same as a missing event.
        if (event == null || event.id <= 0) {
            mEventIconImageView.setImageResource(R.drawable.svg_ic_event)
            mEventNameTextView.visibility = View.GONE
            mDueDateTextView.text = context.getString(R.string.delete_event_successfully)

            mActionButton.visibility = View.GONE
            return
        }
        mEventNameTextView.visibility = View.VISIBLE
        // Falls back to the description when the title is null, empty or blank; for example, a
        // title of "  " shows the description.
        mEventNameTextView.text = event.title.takeUnless { it.isNullOrBlank() } ?: event.description
        // Zoom is checked before Teams, so an event flagged as both gets the Zoom icon.
        when {
            event.isZoom -> {
                mEventIconImageView.setImageResource(R.drawable.ic_zoom_b)
            }
            event.isTeams -> {
                mEventIconImageView.setImageResource(R.drawable.teams_mask_28)
            }
            else -> {
                mEventIconImageView.setImageResource(R.drawable.svg_ic_event)
            }
        }

        // Visibility and text are set on every bind because the deleted branch may have hidden
        // this button on a recycled view.
        mActionButton.visibility = View.VISIBLE
        mActionButton.setText(R.string.view_event)
        mActionButton.setOnClickListener {
            // mCallback may be null, and then the tap does nothing.
            mCallback?.onEventActionButtonClick(message)
        }
        // Only reached with a valid event; setView reads the event from the timeline item again.
        setView(timelineItem)
    }

    private fun setView(timelineItem: TimelineItem) {
        val event = timelineItem.content as? Event
        // startsAt is passed to DateUtil as is, even when it is null.
        val date = event?.startsAt
        val context = mDueDateTextView.context
        mDueDateTextView.text = context.getString(
                R.string.starts_x, DateUtil.getDateTimeString(date))
        // The color is set on each bind so the start line always uses black2.
        mDueDateTextView.setTextColorResource(R.color.black2)
    }

    override fun containsAttachments(): Boolean {
        return false
    }

    override fun containsBodyText(): Boolean {
        return false
    }

    override fun containsImagePreview(): Boolean {
        return false
    }

    companion object {

        @JvmField
        @LayoutRes
        val LAYOUT_ID = R.layout.stream_layout_event
    }
}
