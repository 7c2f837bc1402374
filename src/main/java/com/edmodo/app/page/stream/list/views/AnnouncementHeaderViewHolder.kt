/*
 * Binds an Announcement into the shared note header layout. setAnnouncement hides the item for
 * null; otherwise it fills the avatar, sender name, a posted-as detail line, a relative date and a
 * globe sign. The overflow menu appears only when the callback is an AnnouncementMessageCallback
 * reporting a menu. The Message-based setMessage is overridden to do nothing, so this holder is
 * driven only through setAnnouncement. The companion helpers can be called without an instance,
 * and dot builds localized label-in-place text from the application instance.
 */
package com.edmodo.app.page.stream.list.views

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.LibStreamLayoutNoteBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.stream.Announcement
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.page.stream.views.MessageHeaderViewHolder
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.util.StringUtil
import com.edmodo.library.ui.util.ImageUtil
import java.util.regex.Pattern

/**
 * ViewHolder class for the header of an announcement item
 */
class AnnouncementHeaderViewHolder constructor(
    private val binding: LibStreamLayoutNoteBinding, callback: MessageCallback?
) : MessageHeaderViewHolder(binding.root, false, callback) {

    fun setAnnouncement(announcement: Announcement?) {
        // Check visibility / validity of Announcement
        if (announcement != null) {
            // Visibility is set on every bind because a recycled holder may have been hidden by an
            // earlier null announcement.
            itemView.visibility = View.VISIBLE
        } else {
            itemView.visibility = View.GONE
            return
        }

        // Setup avatar
        binding.headerRootView.imageViewAvatar.let {
            ImageUtil.loadUserAvatarImage(it.context, announcement.posterAvatar, it)
        }

        // Get callback
        val callback = mCallback

        setSenderText(
            binding.headerRootView.textviewSenderRecipient, announcement, callback
        )
        setSenderTitleText(
            binding.headerRootView.textViewSenderTitle, announcement, callback
        )

        val icon = binding.headerRootView.tvAnnounceIconText
        icon.visibility = View.VISIBLE
        val date = binding.headerRootView.textviewDate
        date.text = DateUtil.getTimeSinceString(announcement.createdAt, true)

        binding.headerRootView.imageviewRecipientSign.setImageResource(R.drawable.ic_svg_globe_grey)
        binding.headerRootView.imageviewRecipientSign.visibility = View.VISIBLE

        // The click re-reads mCallback when tapped rather than using the captured value, and
        // passes null to onMenuClick.
        if (callback is AnnouncementDetailViewHolder.Companion.AnnouncementMessageCallback && callback.hasMenu()) {
            binding.headerRootView.imageViewMenu2.visibility = View.VISIBLE
            binding.headerRootView.imageViewMenu2.setOnClickListener { mCallback?.onMenuClick(null) }
        } else {
            binding.headerRootView.imageViewMenu2.visibility = View.GONE
        }
    }

    override fun setMessage(message: Message?, showMenu: Boolean) {}

    companion object {
        /**
         * Renders only the sender name, with no leading icon since resId is 0; a null announcement
         * or an empty name leaves the text view empty.
         */
        fun setSenderText(
            textView: TextView, announcement: Announcement?, callback: MessageCallback?
        ) {
            setStyledSender(
                textView, 0, name = announcement?.senderText
            )

        }

        fun setSenderTitleText(textView: TextView, announcement: Announcement?, callback: MessageCallback?) {
            // Width is forced to wrap content on each call, overriding whatever width the layout
            // gave the view.
            textView.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT

            val context = textView.context
            // postAs selects the detail source: personal and any unlisted value use the creator's
            // type and location, while district, enterprise_account and school join that entity's
            // location to a localized label through dot.
            val detailText: CharSequence?
            when (announcement?.postAs) {
                "personal" -> detailText = StringUtil.getTypeAndLocationSpanned(context, announcement.creator)
                "district" -> detailText =
                    announcement.creator?.district?.cityStateString.dot(R.string.district)
                "enterprise_account" -> detailText = announcement.creator?.enterpriseAccount?.country.dot(R.string.enterprise)
                "school" -> detailText = announcement.creator?.school?.cityStateString.dot(R.string.school)
                else -> detailText = StringUtil.getTypeAndLocationSpanned(context, announcement?.creator)
            }

            textView.text = context.getString(R.string.announce_time_in, detailText)
        }

        /**
         * Returns the label alone when the receiver is null or empty, else both through x_in_y;
         * for example a null school city string yields just the school label.
         */
        private fun String?.dot(resId: Int): String? {
            return with(Edmodo.getInstance()) {
                val str = this.getString(resId)
                if (this@dot.isNullOrEmpty()) {
                    str
                } else {
                    this.getString(R.string.x_in_y, str, this@dot)
                }
            }
        }

        /**
         * Builds the sender text as an optional inline icon at index 0, then the name linkified by
         * one rule whose pattern .* matches the whole name, colored black.
         */
        private fun setStyledSender(
            textView: TextView,
            @DrawableRes resId: Int = 0,
            name: String?) {
            val sender = SpannableStringBuilder()
            if (resId != 0) {
                StringUtil.insertIcon(
                    sender,
                    textView.context,
                    resId,
                    0
                )
                // The space separates the inserted icon from the name that follows.
                sender.append(" ")
            }

            if (!name.isNullOrEmpty()) {
                sender.append(
                    LinkUtil.linkifyString(
                        name,
                        *arrayOf(
                            LinkifiedRule(
                                Pattern.compile(".*"),
                                R.color.black,
                                true,
                                null
                            )
                        )
                    )
                )
            }
            textView.text = sender
        }
    }
}
