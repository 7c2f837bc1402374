/*
 * Builds a configurable prompt dialog. Chained setters store the title, message, buttons, head
 * image and success sign as fragment arguments, and onCreateDialog reads them back, showing each
 * view only when its argument is present. Button clicks, cancellation, view setup and orientation
 * go to a PromptDialogEventListener, which controls the dialog through the PromptDialogInterface
 * methods. Dismissal is sent as a Handler message, optionally delayed. The postponed flag is saved
 * in instance state, so a recreated dialog dismisses itself in onActivityCreated. Arguments are
 * read only in onCreateDialog, so setter calls made after it do not reach the current views.
 */
package com.edmodo.app.page.launch.navigation.prompt

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.ShowOnResumeDialogFragment
import com.edmodo.app.page.launch.navigation.prompt.PromptDialogInterface.PromptDialogEventListener
import com.edmodo.app.util.LifecycleUtil
import com.edmodo.app.widget.AutoSizeImageView
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.orEmpty
import java.lang.ref.WeakReference

class PromptDialogFragment : ShowOnResumeDialogFragment(), PromptDialogInterface {

    companion object {

        // arguments field name
        private const val PROMPT_LAYOUT_ID = "prompt_layout_id"
        private const val PROMPT_TITLE = "prompt_title"
        private const val PROMPT_MESSAGE = "prompt_message"
        private const val PROMPT_WHICH = "prompt_which"
        private const val PROMPT_POSITIVE_BUTTON = "prompt_positive_button"
        private const val PROMPT_NEGATIVE_BUTTON = "prompt_negative_button"
        private const val PROMPT_HEAD_IMAGE_RES_ID = "prompt_head_image_res_id"
        private const val PROMPT_SUCCESS_SIGN_TEXT = "prompt_success_sign_text"
        private const val PROMPT_SUCCESS_IMAGE_RES_ID = "prompt_success_image_res_id"
        private const val PROMPT_CANCELED_ON_TOUCH_OUTSIDE = "prompt_canceled_on_touch_outside"
        private const val PROMPT_DELAY_DISMISS_TIME_MILLIS = "prompt_delay_dismiss_time_millis"
        /**
         * Key in the saved instance state, not the arguments, holding the postponeDismiss flag
         * across recreation.
         */
        private const val PROMPT_POSTPONE_DISMISS = "prompt_postpone_dismiss"
        private const val PROMPT_DISMISS_ON_RECREATE = "prompt_dismiss_on_recreate"
        /**
         * With this default of 0, postponeDismiss(true) without setDelayDismissTimeMillis still
         * dismisses on the next pass of the handler's message queue.
         */
        private const val DEFAULT_DELAY_CLOSE_TIME_MILLIS = 0L

        /**
         * which is passed back as promptName in every listener callback, so one listener can tell
         * several prompts apart. The layout must contain promptDialogTitle and
         * promptDialogMessage, because onCreateDialog uses those two views without null checks.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            which: String?,
            layoutId: Int = R.layout.dialog_prompt
        ): PromptDialogFragment = PromptDialogFragment().applyArguments {
            putInt(PROMPT_LAYOUT_ID, layoutId)
            putString(PROMPT_WHICH, which)
        }
    }

    /**
     * These view references are set in onCreateDialog and stay null before it runs, so interface
     * methods called earlier change nothing.
     */
    private var mPositiveButton: ProgressTextButton? = null
    private var mNegativeButton: Button? = null
    private var mDialogHeadPicImageView: AutoSizeImageView? = null
    private var mDialogSuccessSignTextView: TextView? = null
    private var which: String? = null
    private var promptDialogEventListener: PromptDialogEventListener? = null
    /**
     * Copied from the arguments in onCreateDialog and used only by postponeDismiss(true).
     */
    private var delayCloseTimeMillis: Long = DEFAULT_DELAY_CLOSE_TIME_MILLIS
    /**
     * Written by postponeDismiss and saved by onSaveInstanceState.
     */
    private var postponeDismiss = false
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so delayed
     * dismissals run on that thread.
     */
    private val mHandler = DialogDelayClosingHandler(this)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener passed to the setter takes precedence, and the host context is used only when
        // none is set and it implements the interface. The error is also logged when a setter
        // listener is already present, because the else branch covers both cases.
        if (promptDialogEventListener == null && context is PromptDialogEventListener) {
            promptDialogEventListener = context
        } else {
            LogUtil.e { "PromptDialogEventListener is not taken from $context" }
        }
    }

    /**
     * Closes the dialog after a delay
     */
    private class DialogDelayClosingHandler(fragment: PromptDialogFragment) : Handler() {

        /**
         * The fragment is held weakly so a pending delayed message does not keep it alive, and a
         * message that arrives after collection is ignored.
         */
        private val mFragment: WeakReference<PromptDialogFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            mFragment.get()?.run {
                // The message's what value is not read, so every message leads to the same
                // dismiss, which is handed to LifecycleUtil.runOnResume.
                LifecycleUtil.runOnResume(this, Runnable { dismiss() })
            }
        }
    }

    /**
     * @param listener the listener which receives the prompt dialog events
     */
    fun setPromptDialogEventListener(
        listener: PromptDialogEventListener?
    ): PromptDialogFragment {
        return this.apply {
            this.promptDialogEventListener = listener
        }
    }

    /**
     * @param message is used to override the text of the message TextView of the dialog
     */
    fun setMessage(message: String?): PromptDialogFragment = applyArguments {
        putString(PROMPT_MESSAGE, message)
    }

    /**
     * @param title is used to override the text of the title TextView of the dialog
     */
    fun setTitle(title: String?): PromptDialogFragment = applyArguments {
        putString(PROMPT_TITLE, title)
    }

    /**
     * @param imageResId the image resource id for the head picture for the prompt
     */
    fun setHeadImageResId(imageResId: Int): PromptDialogFragment = applyArguments {
        putInt(PROMPT_HEAD_IMAGE_RES_ID, imageResId)
    }

    /**
     * @param successText the text of the success sign
     * @param successImageResId the image resource id for the image after the success sign text
     */
    fun setSuccessSignAttributes(successText: String?, successImageResId: Int):
            PromptDialogFragment = applyArguments {
        putString(PROMPT_SUCCESS_SIGN_TEXT, successText)
        putInt(PROMPT_SUCCESS_IMAGE_RES_ID, successImageResId)
    }

    /**
     * set the attribute which controls the dialog cancelable feature or not when the touch is
     * making outside of the dialog.
     */
    fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean):
            PromptDialogFragment = applyArguments {
        putBoolean(PROMPT_CANCELED_ON_TOUCH_OUTSIDE, canceledOnTouchOutside)
    }

    /**
     * positiveButtonText could be null or blank, then the button will not be shown.
     * otherwise it will show
     */
    fun setPositiveButton(positiveButtonText: String?): PromptDialogFragment = applyArguments {
        putString(PROMPT_POSITIVE_BUTTON, positiveButtonText)
    }

    /**
     * negativeButtonText could be null or blank, then the button will not be shown.
     * otherwise it will show.
     */
    fun setNegativeButton(negativeButtonText: String?): PromptDialogFragment = applyArguments {
        putString(PROMPT_NEGATIVE_BUTTON, negativeButtonText)
    }

    /**
     * @param timeMillis indicates the time displayed by prompt until it disappears
     * when the dismiss is postponed.
     */
    fun setDelayDismissTimeMillis(timeMillis: Long): PromptDialogFragment = applyArguments {
        putLong(PROMPT_DELAY_DISMISS_TIME_MILLIS, timeMillis)
    }

    /**
     * @param dismiss the param indicates whether the PromptDialogFragment will be dismissed
     * or not when fragment activity is recreated.
     */
    fun setDismissOnRecreate(dismiss: Boolean): PromptDialogFragment = applyArguments {
        putBoolean(PROMPT_DISMISS_ON_RECREATE, dismiss)
    }

    /**
     * The onOrientationChanged method is to process the android configuration change
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // The listener is notified before super handles the change.
        onOrientationChanged(newConfig)
        super.onConfigurationChanged(newConfig)
    }

    private fun onOrientationChanged(config: Configuration) {
        // Anything other than portrait, including landscape and undefined, gives false.
        val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT
        promptDialogEventListener?.onOrientationChanged(isPortrait, this, which)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val arguments: Bundle = this.arguments.orEmpty()
        val layoutId = arguments.getInt(PROMPT_LAYOUT_ID)
        val canceledOnTouchOutside = arguments.getBoolean(PROMPT_CANCELED_ON_TOUCH_OUTSIDE, true)
        // Stored in a field so postponeDismiss can use it without reading the arguments again.
        this.delayCloseTimeMillis = arguments.getLong(
            PROMPT_DELAY_DISMISS_TIME_MILLIS, DEFAULT_DELAY_CLOSE_TIME_MILLIS
        )
        this.which = arguments.getString(PROMPT_WHICH)
        val positiveButtonText: String? = arguments.getString(PROMPT_POSITIVE_BUTTON)
        val negativeButtonText: String? = arguments.getString(PROMPT_NEGATIVE_BUTTON)
        val successSignText: String? = arguments.getString(PROMPT_SUCCESS_SIGN_TEXT)
        val successSignImageResId: Int =
            arguments.getInt(PROMPT_SUCCESS_IMAGE_RES_ID, 0)
        val headImageResId: Int = arguments.getInt(PROMPT_HEAD_IMAGE_RES_ID)
        val title: String? = arguments.getString(PROMPT_TITLE)
        val message: String? = arguments.getString(PROMPT_MESSAGE)

        // The view is inflated without a parent because the AlertDialog hosts it through setView.
        val customView = LayoutInflater.from(context).inflate(layoutId, null)

        mPositiveButton = customView.findViewById(R.id.textViewOk)
        mNegativeButton = customView.findViewById(R.id.textViewCancel)

        val titleTextView = customView.findViewById<TextView>(R.id.promptDialogTitle)
        val messageTextView = customView.findViewById<TextView>(R.id.promptDialogMessage)

        mDialogHeadPicImageView = customView.findViewById(R.id.promptDialogHeadPic)
        mDialogSuccessSignTextView = customView.findViewById(R.id.promptDialogSuccessSign)

        // Views are only ever made visible here, never hidden. A null or blank text such as "  "
        // leaves the layout's own visibility.
        if (!positiveButtonText.isNullOrBlank()) {
            mPositiveButton?.visibility = View.VISIBLE
            mPositiveButton?.text = positiveButtonText
            mPositiveButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The positive button does not dismiss by itself. Without a listener, a click
                    // does nothing.
                    promptDialogEventListener?.onPositiveClick(this@PromptDialogFragment, which)
                }
            })
        }

        if (!negativeButtonText.isNullOrBlank()) {
            mNegativeButton?.visibility = View.VISIBLE
            mNegativeButton?.text = negativeButtonText
            mNegativeButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (promptDialogEventListener != null) {
                        promptDialogEventListener?.onNegativeClick(this@PromptDialogFragment, which)
                    } else {
                        // Without a listener, the negative button dismisses at once with no delay
                        // and clears the postpone flag.
                        postponeDismiss(false)
                    }
                }
            })
        }

        if (!successSignText.isNullOrBlank() || successSignImageResId != 0) {
            // When only an image id is given, the text is set to null and only the drawable shows.
            mDialogSuccessSignTextView?.text = successSignText

            if (successSignImageResId != 0) {
                // context is null when the fragment is detached, which leaves the end-side
                // drawable empty.
                val imageToTheRightOfSuccessSign: Drawable? = context?.getDrawable(successSignImageResId)
                mDialogSuccessSignTextView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null, imageToTheRightOfSuccessSign, null
                )
                mDialogSuccessSignTextView?.compoundDrawablePadding =
                    resources.getDimensionPixelSize(R.dimen.guide_spacing_4)
            }
        }

        if (headImageResId != 0) {
            mDialogHeadPicImageView?.visibility = View.VISIBLE
            mDialogHeadPicImageView?.setImageResource(headImageResId)
        }

        if (!title.isNullOrBlank()) {
            titleTextView.visibility = View.VISIBLE
            titleTextView.text = title
        }

        if (!message.isNullOrBlank()) {
            messageTextView.visibility = View.VISIBLE
            messageTextView.text = message
        }

        // Called after all arguments are applied, so the listener can adjust the populated views
        // or call the interface methods on this fragment.
        promptDialogEventListener?.onInitView(customView, this)

        // Reports the initial orientation once at creation, before any configuration change.
        onOrientationChanged(resources.configuration)

        val dialog = AlertDialog.Builder(context, R.style.EdmodoAlertDialog_Prompt)
            .setView(customView)
            .setCancelable(canceledOnTouchOutside)
            .create()

        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        // The fragment's own flag is set as well, because DialogFragment applies its cancelable
        // flag to the dialog.
        isCancelable = canceledOnTouchOutside

        return dialog
    }

    // On recreation, dismisses the dialog if its dismiss was postponed
    // or if it is set to be dismissed on recreate.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // True only when the last postponeDismiss call before saving passed true. Any delayed
        // message was lost with the old handler, so this dismisses immediately.
        if (savedInstanceState?.getBoolean(PROMPT_POSTPONE_DISMISS, false) == true) {
            dismiss()
        }

        // On first creation savedInstanceState is null, so the dismiss-on-recreate argument is
        // ignored.
        if (savedInstanceState != null) {
            val arguments = arguments
            if (arguments != null && arguments.getBoolean(PROMPT_DISMISS_ON_RECREATE)) {
                dismiss()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the flag is saved. A pending delayed message is not, which is why onActivityCreated
        // dismisses without waiting.
        outState.putBoolean(PROMPT_POSTPONE_DISMISS, postponeDismiss)
        super.onSaveInstanceState(outState)
    }

    /**
     * This function will be called when the prompt dialog is canceled
     */
    override fun onCancel(dialog: DialogInterface) {
        // The dialog is dismissed before the listener is told. The listener is still set at this
        // point because it is cleared only in onDestroyView.
        dismiss()
        promptDialogEventListener?.onCancel(this, which)
    }

    /**
     * Dismisses the dialog. When needToDelay is true, the dismiss happens after the time set by
     * setDelayDismissTimeMillis, and the dialog is also dismissed when it is recreated.
     */
    override fun postponeDismiss(needToDelay: Boolean) {
        // With a delay of 3000, postponeDismiss(true) dismisses after 3000 ms, and a recreation
        // within that time dismisses at once. postponeDismiss(false) clears the flag and dismisses
        // without delay. Earlier pending messages are not removed, so any pending message may
        // dismiss sooner.
        postponeDismiss = needToDelay
        val delayMillis = if (needToDelay) {
            delayCloseTimeMillis
        } else {
            0L
        }
        mHandler.sendEmptyMessageDelayed(
            1,
            delayMillis
        )
    }

    /**
     * This and the following visibility methods act on views found in onCreateDialog. They do
     * nothing before it runs or when the layout lacks the view.
     */
    override fun setPositiveButtonShowLoading(showLoading: Boolean) {
        mPositiveButton?.showProgressIndicator(showLoading)
    }

    override fun setNegativeButtonVisibility(visibility: Int) {
        mNegativeButton?.visibility = visibility
    }

    override fun setPositiveButtonVisibility(visibility: Int) {
        mPositiveButton?.visibility = visibility
    }

    override fun setSuccessSignVisibility(visibility: Int) {
        mDialogSuccessSignTextView?.visibility = visibility
    }

    override fun setHeadImageViewVisibility(visibility: Int) {
        mDialogHeadPicImageView?.visibility = visibility
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, later callbacks such as onCancel are skipped, and on the next attach
        // onAttach may take the host context as the listener again.
        promptDialogEventListener = null
    }
}
