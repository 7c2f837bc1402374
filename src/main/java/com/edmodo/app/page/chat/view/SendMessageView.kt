/*
 * A chat compose bar that inflates its layout and wires a message field, a post view, an
 * attachment button and a two-row emoji suggestion grid. Typing enables or disables the post view,
 * and the field's current token is passed to the adapter's filter, whose result comes back through
 * onEdmojiMenuFiltered to show or hide the grid. Touching the field's end drawable toggles the
 * grid by hand. Layout attributes are read once, at construction, and the host supplies a
 * SendMessageViewListener plus attachment counts that are checked against the limit.
 */
package com.edmodo.app.page.chat.view

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.chat.Edmoji
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.itemdecoration.SpacingItemDecoration
import com.edmodo.app.widget.base.TextWatcherAdapter
import com.edmodo.app.widget.tint.TintableImageView
import com.edmodo.library.ui.util.UiUtil

/**
 * Simple view for commenting on stuff and attaching photos.
 */
class SendMessageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), EdmojiAdapter.EdmojiAdapterListener {

    private var mListener: SendMessageViewListener? = null

    private lateinit var mAttachmentCountTextView: TextView
    /**
     * Holds only the last value given to setAttachmentCount; the attach button compares it with
     * mAttachmentLimit.
     */
    private var mAttachmentCount: Int = 0

    /**
     * MAX_VALUE means no limit until the attachment_limit attribute replaces it in init.
     */
    private var mAttachmentLimit: Int = Integer.MAX_VALUE

    private var mAttachmentsAllowed: Boolean = true

    private lateinit var mLoadingProgressBar: ProgressBar

    private lateinit var mMessageEditText: EdmojiEditText
    private lateinit var mPostView: View
    private lateinit var mAttachImageView: TintableImageView
    private lateinit var mEdmojiMenu: RecyclerView
    private lateinit var mEdmojiAdapter: EdmojiAdapter

    init {
        View.inflate(context, R.layout.send_message_view, this)

        // The count is still 0 here, so the badge always starts hidden.
        mAttachmentCountTextView = findViewById<TextView>(R.id.textViewAttachmentCount).apply { visibility = if (mAttachmentCount > 0) View.VISIBLE else View.GONE }
        mLoadingProgressBar = findViewById(R.id.progressBarLoading)

        mEdmojiMenu = findViewById<RecyclerView>(R.id.recyclerviewEdmojiMenu).apply {
            adapter = EdmojiAdapter().apply {
                // Filter results from the adapter come back to this view through
                // onEdmojiMenuFiltered.
                setListener(this@SendMessageView)
                mEdmojiAdapter = this
            }

            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL)
            addItemDecoration(SpacingItemDecoration(UiUtil.getDimenInPixels(context, R.dimen.guide_spacing_8)))
        }

        mAttachImageView = findViewById(R.id.imageViewAttach)
        // Both fields are read at click time, so the attribute values set further down are the
        // ones that apply.
        mAttachImageView.setOnClickListener {
            if (mListener != null) {
                // With a limit of 3 and a count of 3, the user gets the toast and the listener is
                // not called.
                if (mAttachmentCount < mAttachmentLimit) {
                    mListener?.onAttachmentButtonClick()
                } else {
                    ToastUtil.showShort(R.string.attachment_limit_has_been_reached)
                }
            } else {
                ExceptionLogUtil.log(IllegalStateException("Implementing class must set SendMessageViewListener."))
            }
        }

        val attributes = context.obtainStyledAttributes(attrs, R.styleable.SendMessageView, defStyleAttr, 0)

        mAttachmentLimit = attributes.getInteger(R.styleable.SendMessageView_attachment_limit, Integer.MAX_VALUE)
        mAttachmentsAllowed = attributes.getBoolean(R.styleable.SendMessageView_attachments_allowed, true)

        // A value of 1 picks the image post view; 0 (the default) or any other value picks the
        // text post view.
        val sendButtionType = attributes.getInt(R.styleable.SendMessageView_send_button_type, 0)
        mPostView = if (sendButtionType == 1) {
            // Image view
            findViewById(R.id.imageviewPost)
        } else {
            // Text view
            findViewById(R.id.textViewPost)
        }
        // The attributes are recycled only after every value has been read from them.
        attributes.recycle()

        mMessageEditText = findViewById<EdmojiEditText>(R.id.editTextComment).apply {
            addTextChangedListener(object : TextWatcherAdapter {

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // stub
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // stub
                }

                // An empty field disables the post view, and a single character enables it.
                override fun afterTextChanged(s: Editable?) {
                    // Enable/disable send message view by the presence of text on the text view
                    mPostView.isEnabled = s.toString().count() > 0
                }
            })

            setTokenChangedListener(object : EdmojiEditText.CurrentTokenChangedListener {

                override fun onCurrentTokenChanged(currentToken: CharSequence?) {
                    // Each change of the token near the cursor narrows the emoji suggestions
                    // shown.
                    mEdmojiAdapter.filter.filter(currentToken)
                }
            })
        }

        mPostView.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                // Sends the whole text as typed; the field is not cleared here.
                mListener?.onPostCommentButtonClick(mMessageEditText.text.toString())
            }
        }

        // mPostView is already set and the watcher is attached, so this call runs afterTextChanged
        // and the post view starts disabled.
        mMessageEditText.setText("")

        initEdmojiMenuOnTouchListener()

        // Applies the attachments_allowed attribute that was read above.
        toggleAttachmentIcon()
    }

    override fun onEdmojiSelected(edmoji: Edmoji?) {
        mMessageEditText.insertEdmoji(edmoji)
    }

    /**
     * The grid is shown only while the filter has found at least one emoji.
     */
    override fun onEdmojiMenuFiltered(edmojisAvailable: Boolean) {
        setEdmojiMenuVisible(edmojisAvailable)
    }

    fun setListener(listener: SendMessageViewListener?) {
        mListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // On every touch-down inside this view, asks a BaseActivity host to keep the keyboard up;
        // other contexts are skipped, and children still receive the event.
        if (ev.action == MotionEvent.ACTION_DOWN && context is BaseActivity<*>) {
            (context as BaseActivity<*>).requestNotAutoHideKeyboard()
        }

        return super.onInterceptTouchEvent(ev)
    }

    fun setPostButtonText(stringResId: Int) {
        // Looks up the text post view directly, not mPostView, so the label is set even when the
        // image post view is the one in use.
        val textView = findViewById<View>(R.id.textViewPost) as TextView
        textView.setText(stringResId)
    }

    fun setAttachmentsAllowed(allowed: Boolean) {
        mAttachmentsAllowed = allowed
        toggleAttachmentIcon()
    }

    fun showKeyboard() {
        ViewUtil.setFocusAndShowKeyboard(context, mMessageEditText)
    }

    /**
     * Set the displayed attachment count.
     *
     * @param count The count.
     */
    fun setAttachmentCount(count: Int) {
        // Stored before the display update so that the attach-button limit check sees the new
        // value.
        mAttachmentCount = count

        when {
            // For example, 12 shows "+", 5 shows "5", and 0 or a negative count hides the badge.
            count > 9 -> {
                mAttachmentCountTextView.text = "+"
                mAttachmentCountTextView.visibility = View.VISIBLE
            }
            count > 0 -> {
                mAttachmentCountTextView.text = count.toString()
                mAttachmentCountTextView.visibility = View.VISIBLE
            }
            else -> mAttachmentCountTextView.visibility = GONE
        }
    }

    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            // INVISIBLE keeps the post view's space in the layout while the progress bar is shown.
            mPostView.visibility = View.INVISIBLE
            mLoadingProgressBar.visibility = View.VISIBLE
        } else {
            mPostView.visibility = View.VISIBLE
            mLoadingProgressBar.visibility = View.GONE
        }
    }

    /**
     * Set text for post
     */
    fun setCommentText(text: String?) {
        // Goes through the text watcher, so the post view's enabled state follows the new text.
        mMessageEditText.setText(text)
    }

    fun setEditingEnabled(isEnabled: Boolean, @StringRes hintResId: Int) {
        mAttachImageView.isEnabled = isEnabled
        mMessageEditText.isEnabled = isEnabled

        // The hint is set whether editing is being enabled or disabled.
        mMessageEditText.setHint(hintResId)
    }

    private fun toggleAttachmentIcon() {
        mAttachImageView.visibility = if (mAttachmentsAllowed) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun initEdmojiMenuOnTouchListener() {

        mMessageEditText.setOnTouchListener(object : View.OnTouchListener {
            // Records that the gesture began on the icon, so the grid toggles only when both the
            // down and the up land on it.
            var mDownOnEdmoji = false

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (isEventOnEdmojiIcon(event)) {
                            mDownOnEdmoji = true

                            // Consuming the down keeps the EditText from handling a touch on the
                            // icon itself.
                            return true
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        if (mDownOnEdmoji) {
                            mDownOnEdmoji = false

                            if (isEventOnEdmojiIcon(event)) {
                                toggleEdmojiMenu()
                            }

                            // The up is consumed even when the finger slid off the icon; in that
                            // case nothing toggles.
                            return true
                        }
                    }
                }

                // All other touches fall through to the EditText's normal handling.
                return false
            }

            private fun isEventOnEdmojiIcon(event: MotionEvent): Boolean {
                // Index 2 of the relative drawables is the end drawable, so an end drawable must
                // be set.
                val edmojiDrawable = mMessageEditText.compoundDrawablesRelative[2]
                val edmojiWidth = edmojiDrawable.copyBounds().width()
                // event.x is relative to the field; adding left puts it in the parent's
                // coordinates, the same ones used by left and right below.
                val x = event.x + mMessageEditText.left

                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    val padding = mMessageEditText.paddingLeft / 2F // Touch max area in pixels
                    // For example, with left 0, paddingLeft 40 and an icon 48 wide, padding is 20
                    // and a touch hits when x is from 20 to 108.
                    val start = mMessageEditText.left + mMessageEditText.paddingLeft + edmojiWidth + padding

                    if (x <= start && x >= (mMessageEditText.left + padding)) {
                        return true
                    }
                } else {
                    val padding = mMessageEditText.paddingRight / 2F // Touch max area in pixels
                    // For example, with right 1000, paddingRight 40 and an icon 48 wide, padding
                    // is 20 and a touch hits when x is from 892 to 980.
                    val start = mMessageEditText.right - mMessageEditText.paddingRight - edmojiWidth - padding

                    if (x >= start && x <= (mMessageEditText.right - padding)) {
                        return true
                    }
                }

                return false
            }
        })
    }

    private fun toggleEdmojiMenu() {
        // True means the grid is hidden now and is about to be opened.
        val editTextConfig = mEdmojiMenu.visibility != View.VISIBLE
        val iconId = if (editTextConfig) {
            R.drawable.edmoji_menu_icon_on
        } else {
            R.drawable.edmoji_menu_icon_off
        }

        val drawable = ResourcesCompat.getDrawable(resources, iconId, context.theme)
        mMessageEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)

        // While the grid is open by hand it keeps the full list when no suggestions match, and
        // closing it clears that flag.
        mEdmojiAdapter.setKeepAllIfNoSugestions(editTextConfig)

        if (editTextConfig) {
            // Re-runs the filter on the current token so the grid reflects the text when it opens.
            mEdmojiAdapter.reFilter()
        }
        mEdmojiMenu.visibility = if (editTextConfig) View.VISIBLE else View.GONE
    }

    private fun setEdmojiMenuVisible(isVisible: Boolean) {
        // Uses the same icon and visibility pairing as toggleEdmojiMenu, but the filter result
        // decides the state.
        val drawable = ResourcesCompat.getDrawable(resources, if (isVisible) R.drawable.edmoji_menu_icon_on else R.drawable.edmoji_menu_icon_off, context.theme)
        mMessageEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
        mEdmojiMenu.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Listener for interactions with the UI.
     */
    interface SendMessageViewListener {

        /**
         * Called when the user presses the attachment button.
         */
        fun onAttachmentButtonClick()

        /**
         * Called when the user presses the post comment button.
         */
        fun onPostCommentButtonClick(comment: String?)
    }
}
