/*
 * Shows the invite URL and code for a Group passed in through the launching intent, and lets the
 * user copy either one, lock or unlock the code, or reset it from a popup menu. Lock and unlock go
 * through lockCode, which calls the server off the main thread, then writes the new flag into the
 * shared mGroup and redraws the banner through setLocked or setUnlocked. mCurrentStatus records
 * which banner was last drawn, so a tap on the already active button sends nothing. A reset writes
 * the new code into the same Group object and refreshes the text through updateCode. On finish,
 * the group's current code and lock flag go back to the caller as result extras.
 */
package com.edmodo.app.page.group

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityGroupMemberInviteBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.DeepLinkUtil
import com.edmodo.app.util.StatusBarCompat
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.Util
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setBackgroundColorResource
import com.edmodo.library.core.kotlin.setSuspendOnClickListener
import com.edmodo.library.core.kotlin.withIO

/**
 * Shows a group's invite link and code, and lets the user
 * lock, unlock or reset the code.
 */
class GroupMemberInviteActivity : BaseActivity<ActivityGroupMemberInviteBinding>() {

    /**
     * Read from the intent in onCreate and null when the extra is absent; the lock and reset
     * handlers change this object in place, and finish reports its final code and lock flag.
     */
    private var mGroup: Group? = null
    // popupWindow
    private var mPopupWindow: PopupWindow? = null
    // current lock status
    private var mCurrentStatus = 0

    override fun createBinding(): ActivityGroupMemberInviteBinding {
        return ActivityGroupMemberInviteBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The group is read before super.onCreate, so mGroup is already set while the base class's
        // creation runs.
        mGroup = intent?.getParcelableExtra(GROUP)
        super.onCreate(savedInstanceState)
        initWidgets()
        mGroup?.let {
            updateGroupStrings(it)
            updateCode()
            updateColor()
        }
        // The first banner follows the group's stored lock flag; a null group takes the else
        // branch, where setUnlocked changes nothing because it needs a group.
        if (mGroup?.isLocked == true) {
            setLocked()
        } else {
            setUnlocked()
        }
    }

    /**
     * initialize widgets
     */
    private fun initWidgets() {
        binding.btnLock.setOnClickListener {
            // Without this guard, tapping the active button would send a request that does not
            // change the state.
            if (mCurrentStatus != STATUS_LOCK) {
                lockCode(true)
            }
        }
        binding.btnUnlock.setOnClickListener {
            if (mCurrentStatus != STATUS_UNLOCK) {
                lockCode(false)
            }
        }
        binding.ivCopyUrl.setOnClickListener {
            // Copies whatever the view shows at tap time, so after a reset the new code is copied.
            Util.copyText(this, null, binding.tvInviteUrl.text?.toString())
            ToastUtil.showShort(R.string.copy_link_success)
        }
        binding.ivCopyCode.setOnClickListener {
            Util.copyText(this, null, binding.tvInviteCode.text?.toString())
            ToastUtil.showShort(R.string.copy_success)
        }
        binding.ivMenu.setOnClickListener {
            showMenu()
        }
        ActivityExtension.showBackButton(this)
    }

    /**
     * Draws the unlocked state: white border on the unlock button, gray lock button, yellow banner
     * with a triangle icon, and text built as tip, then bold tip, then a help link.
     */
    internal fun setUnlocked() {
        mGroup?.let {
            mCurrentStatus = STATUS_UNLOCK
            binding.btnLock.setBackgroundColorResource(R.color.gray3)
            binding.btnUnlock.setBackgroundResource(R.drawable.shape_border_white)
            binding.llWarningBg.setBackgroundResource(R.drawable.shape_border_yellow4)
            binding.flIconBg.setBackgroundResource(R.drawable.shape_border_left_core_yellow)
            binding.icWarning.setImageResource(R.drawable.ic_warning_triangle)
            val sb = SpannableStringBuilder()
            val tip = getString(it.orClassRes(
                    R.string.group_invite_button_unlock_tips))
            sb.append(tip)
            val boldTip = getString(it.orClassRes(
                    R.string.group_invite_button_unlock_tips_bold))
            sb.append(boldTip)
            // Bolds only the second tip: if tip is 10 chars and boldTip is 5, the span covers 10..15.
            sb.setSpan(
                    StyleSpan(Typeface.BOLD),
                    tip.length,
                    tip.length + boldTip.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val learnMore = getString(R.string.learn_more_lowercase)
            sb.append(learnMore)
            // The link covers only the trailing "learn more" text, starting right after tip and
            // boldTip.
            sb.setSpan(object : ClickableSpan() {
                // Opens the class code help URL from the current app settings through the app's
                // deep link handling.
                override fun onClick(widget: View) {
                    DeepLinkUtil.handleLink(ActivityExtension.getActivity(this@GroupMemberInviteActivity),
                            AppSettings.current.classCodeHelpUrl)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color =
                            ContextCompat.getColor(ActivityExtension.getActivity(this@GroupMemberInviteActivity),
                                    R.color.link_blue)
                    // The link is colored but not underlined, so it is marked only by its color.
                    ds.isUnderlineText = false
                }
            },
                    tip.length + boldTip.length,
                    tip.length + boldTip.length + learnMore.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            binding.tvWarning.setText(sb)
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, and
            // the link text would do nothing.
            binding.tvWarning.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Draws the locked state: white border on the lock button, gray unlock button, gray banner
     * with a circle icon, and no bold part in the text.
     */
    internal fun setLocked() {
        mGroup?.let {
            mCurrentStatus = STATUS_LOCK
            binding.btnLock.setBackgroundResource(R.drawable.shape_border_white)
            binding.btnUnlock.setBackgroundColorResource(R.color.gray3)
            binding.llWarningBg.setBackgroundResource(R.drawable.shape_border_grey_normal)
            binding.flIconBg.setBackgroundResource(R.drawable.shape_border_left_blue2)
            binding.icWarning.setImageResource(R.drawable.ic_warning_circle)

            val sb = SpannableStringBuilder()
            val tip = getString(it.orClassRes(
                    R.string.group_invite_button_lock_tips))
            sb.append(tip)
            val learnMore = getString(R.string.learn_more_lowercase)
            sb.append(learnMore)
            // The link span starts right after the tip; with a tip of 20 chars and "learn more" of
            // 10, it covers 20..30.
            sb.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    DeepLinkUtil.handleLink(ActivityExtension.getActivity(this@GroupMemberInviteActivity),
                            AppSettings.current.classCodeHelpUrl)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color =
                            ContextCompat.getColor(ActivityExtension.getActivity(this@GroupMemberInviteActivity),
                                    R.color.link_blue)
                    ds.isUnderlineText = false
                }
            },
                    tip.length,
                    tip.length + learnMore.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            binding.tvWarning.setText(sb)
            binding.tvWarning.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * update toolbar and statusBar color to the group's color
     */
    private fun updateColor() {
        // A null or empty color returns early and leaves the toolbar and status bar as they are.
        val hexColor = mGroup?.hexColor
        if (hexColor.isNullOrEmpty()) {
            return
        }
        // Color.parseColor reads strings such as "#RRGGBB" or "#AARRGGBB".
        val color = Color.parseColor(hexColor)
        binding.toolbar.setBackgroundColor(color)
        StatusBarCompat.setStatusBarStyle(this, color, false)
    }

    /**
     * Show menu
     */
    private fun showMenu() {
        // The popup is built once and reused; if building returns null, the next tap tries again.
        if (mPopupWindow == null) {
            mPopupWindow = createPopupWindow()
        }
        mPopupWindow?.showAsDropDown(binding.ivMenu)
    }

    /**
     * update string for different type of group
     * @param group
     */
    private fun updateGroupStrings(group: Group?) {
        // Each text resource id is chosen through the group's orClassRes, with the group string as
        // the argument.
        group?.let {
            binding.tvShareCodeTitle.setText(it.orClassRes(R.string.group_invite_share_group_code))
            binding.tvShareCodeTips.setText(it.orClassRes(R.string.group_invite_share_group_code_tips))
        }
    }

    /**
     * Update group code : code display and url display
     */
    internal fun updateCode() {
        // The URL is the prefix joined directly to the code; a prefix "P/" and code "abc" give
        // "P/abc". Kotlin string concatenation writes a null code as "null".
        val url = AppSettings.current.urlGroupInvitePrefix + mGroup?.code
        binding.tvInviteUrl.text = url
        binding.tvInviteCode.text = mGroup?.code
    }

    /**
     * lock or unlock the code
     */
    private fun lockCode(isLock: Boolean) {
        mGroup?.let {
            // The wait indicator is hidden in finally, so it is removed on success, on a caught
            // NetworkError, and when any other exception leaves the block.
            launchUI {
                try {
                    ActivityExtension.showWaitIndicator(this@GroupMemberInviteActivity, false)
                    try {
                        // The server call runs on the IO dispatcher, and the local state only
                        // changes after it returns without throwing.
                        withIO { OneAPI.service.updateGroupStatus(it.id, locked = isLock) }

                        // Updating the in-memory group is what lets finish report the new lock
                        // flag to the caller.
                        it.isLocked = isLock
                        if (isLock) {
                            setLocked()
                            mCurrentStatus = STATUS_LOCK
                            ToastUtil.showShort(it.orClassRes(R.string.lock_group_success))
                        } else {
                            setUnlocked()
                            mCurrentStatus = STATUS_UNLOCK
                            ToastUtil.showShort(it.orClassRes(R.string.unlock_group_success))
                        }
                    } catch (ce: NetworkError) {
                        if (isLock) {
                            ToastUtil.showShort(it.orClassRes(R.string.lock_group_error))
                        } else {
                            ToastUtil.showShort(it.orClassRes(R.string.unlock_group_error))
                        }
                    }
                } finally {
                    ActivityExtension.hideWaitIndicator(this@GroupMemberInviteActivity)
                }
            }
        }
    }

    /**
     * create popupWindow
     * @return PopupWindow
     */
    private fun createPopupWindow(): PopupWindow? {
        // The popup is built only when the inflater service is a LayoutInflater and a group
        // exists; otherwise null is returned.
        val inflate = getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        val currentGroup = mGroup
        if (inflate is LayoutInflater && currentGroup != null) {
            val view = inflate.inflate(R.layout.normal_text, null)
            val popupWindow = PopupWindow(view,
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
            popupWindow.contentView = view
            // A focusable popup takes input focus, so the back key closes it instead of the
            // activity.
            popupWindow.isFocusable = true
            popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
            popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT

            val textView = view.findViewById<TextView>(R.id.tvText)
            textView.setText(currentGroup.orClassRes(R.string.reset_group_code))
            // The handler is a suspend block tied to this activity; the menu is dismissed before
            // the network call starts.
            textView.setSuspendOnClickListener(this) {
                mPopupWindow?.dismiss()
                try {
                    val group = withIO { OneAPI.service.resetGroupCode(currentGroup.id) }
                    // A null response counts as a failure; otherwise only the code is copied from
                    // the response.
                    if (group != null) {
                        // currentGroup is the same object as mGroup, so updateCode shows the new
                        // code and finish returns it.
                        currentGroup.code = group.code
                        updateCode()
                        ToastUtil.showShort(currentGroup.orClassRes(R.string.reset_group_code_success))
                    } else {
                        ToastUtil.showShort(currentGroup.orClassRes(R.string.reset_group_code_error))
                    }
                } catch (ce: NetworkError) {
                    ToastUtil.showShort(currentGroup.orClassRes(R.string.reset_group_code_error))
                    LogUtil.e { "Error locking or unlocking group." }
                }
            }
            return popupWindow
        }
        return null
    }

    /**
     * Returns the group's code and lock state to the caller.
     */
    override fun finish() {
        // A result is set only when a group exists; without one the caller gets the activity's
        // default result.
        mGroup?.let {
            val data = Intent()
            data.putExtra("group_code", it.code)
            data.putExtra("group_lock", it.isLocked)
            setResult(RESULT_OK, data)
        }
        super.finish()
    }

    companion object {

        /**
         * Only ever compared with mCurrentStatus; 0, the field's initial value, is neither of
         * these.
         */
        private const val STATUS_UNLOCK = 2
        private const val STATUS_LOCK = 1

        private const val GROUP = "group"

        /**
         * Uses the application instance as the context, and stores the group under the same key
         * that onCreate reads it back from.
         */
        fun createIntent(group: Group?): Intent =
                Intent(Edmodo.instance,
                        GroupMemberInviteActivity::class.java).apply {
                    putExtra(GROUP, group)
                }
    }

}
