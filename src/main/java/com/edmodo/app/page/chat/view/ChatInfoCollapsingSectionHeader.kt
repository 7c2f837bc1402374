/*
 * Inflates its layout into itself and shows an upper-cased section title, a badge count and a
 * chevron, with a tap anywhere on the header flipping a collapsed flag. Every change to that flag,
 * from a tap or from setCollapsed, swaps the chevron image and reports the new value to the
 * optional listener.
 */
package com.edmodo.app.page.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.edmodo.androidlibrary.R
import java.util.Locale

/**
 * Simple view for displaying a collapsible header for one of the sections in the chat
 * info page.
 */
class ChatInfoCollapsingSectionHeader @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    interface ChatInfoListener {
        fun onCollapseToggled(collapsed: Boolean)
    }

    companion object {
        private val LAYOUT_ID = R.layout.chat_info_collapsing_section_header
    }

    private var mChatListener: ChatInfoListener? = null
    private var mTitleView: TextView?
    private var mBadgeView: TextView?
    private var mCollapseIcon: ImageView?
    private var mCollapsed = false

    /**
     * The layout is attached to this LinearLayout before the lookups, so the three child views are
     * found among its children; the click listener sits on the whole header.
     */
    init {
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true)
        mTitleView = findViewById(R.id.textviewSectionTitle)
        mBadgeView = findViewById(R.id.textviewSectionBadge)
        mCollapseIcon = findViewById(R.id.imageviewCollapse)
        setOnClickListener { toggleCollapsedState() }
    }

    fun setListener(chatListener: ChatInfoListener?) {
        mChatListener = chatListener
    }

    fun setTitle(title: String) {
        // Locale.US keeps the upper-casing independent of the device locale.
        mTitleView?.text = title.toUpperCase(Locale.US)
    }

    fun setBadgeCount(count: Int) {
        mBadgeView?.text = count.toString()
    }

    /**
     * The listener is called on every call, including programmatic ones and ones that leave the
     * flag unchanged.
     */
    fun setCollapsed(collapsed: Boolean) {
        mCollapsed = collapsed
        mCollapseIcon?.setImageResource(if (mCollapsed) R.drawable.chevrondown_default else R.drawable.chevron_default)
        if (mChatListener != null) {
            mChatListener!!.onCollapseToggled(mCollapsed)
        }
    }

    /**
     * Example: flag false, tap, so setCollapsed(true) shows chevrondown_default and the listener
     * receives true.
     */
    private fun toggleCollapsedState() {
        setCollapsed(!mCollapsed)
    }
}
