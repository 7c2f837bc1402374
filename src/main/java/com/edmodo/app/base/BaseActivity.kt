/*
 * Base activity for screens bound through a ViewBinding. onCreate records whether state was
 * restored, runs the force-upgrade check, turns on hardware acceleration, starts lifecycle
 * tracking, styles the status bar from the theme's primary color and installs the toolbar as the
 * action bar. The toolbar helpers look views up by id on every call and do nothing when a view is
 * absent. On each resume, a shutdown notice dialog may be shown, gated by a timestamp in the
 * companion object that all instances share. Logging out clears the search suggestion history and
 * the tracker's user id before the base cleanup runs.
 */
package com.edmodo.app.base

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.SearchRecentSuggestions
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.application.NotificationUtil
import com.edmodo.app.base.activity.InternalViewDescActivity
import com.edmodo.app.base.activity.ToolbarContainer
import com.edmodo.app.crashlytics.CrashExceptionHandler
import com.edmodo.app.page.launch.navigation.prompt.PromptDialogFragment
import com.edmodo.app.page.launch.navigation.prompt.PromptDialogInterface
import com.edmodo.app.track.MatomoLifecycleTracker
import com.edmodo.app.track.MatomoParametersGetter
import com.edmodo.app.upgrade.UpgradeHelper
import com.edmodo.app.util.StatusBarCompat
import com.edmodo.library.core.kotlin.setOnClickListener
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date

abstract class BaseActivity<Binding : ViewBinding> : InternalViewDescActivity<Binding>(),
    MatomoParametersGetter, ToolbarContainer, CrashExceptionHandler.ICrashInfo {

    companion object {
        /**
         * One hour (3600 seconds) must pass between two shutdown notices.
         */
        private const val DELAY_SECONDS_TO_SHOW_SHUTDOWN_DIALOG = 60 * 60
        /**
         * Date(0L) means the notice has not been shown yet in this process; being companion state,
         * it is shared by every activity and resets when the process restarts.
         */
        private var lastTimeShutdownAlertShown = Date(0L)
        /**
         * Elapsed time is truncated to whole seconds: shown at 10:00:00, a resume at 11:00:00
         * gives 3600 > 3600, false, and a resume at 11:00:01 gives 3601, true.
         */
        fun shouldShowAlertDialog() = when {
            lastTimeShutdownAlertShown == Date(0L) -> true
            else -> (Date().time - lastTimeShutdownAlertShown.time) / 1000 > DELAY_SECONDS_TO_SHOW_SHUTDOWN_DIALOG
        }

        fun setLastTimeShutdownAlertShown() {
            lastTimeShutdownAlertShown = Calendar.getInstance().time
        }
    }

    /**
     * Created lazily on first use. The authority string and the mode must match those declared by
     * the suggestion provider, or the history calls will not reach the same store.
     */
    val searchRecentSuggestions by lazy {
        SearchRecentSuggestions(this, "com.edmodo.app.application.QuerySuggestionProvider", 1
        )
    }

    /**
     * Null when the layout has no R.id.toolbarSearch; open so subclasses can return a different
     * view.
     */
    open val searchView: SearchView?
        get() = findViewById(R.id.toolbarSearch)

    /**
     * Resolved once per instance; resolveRefs is true, so a color given as a reference is followed
     * through to its value in typedValue.data.
     */
    val colorPrimary: Int by lazy {
        val typedValue = TypedValue()
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        typedValue.data
    }

    override val baseToolbar: Toolbar?
        get() = findViewById(R.id.toolbar)

    /**
     * True only when onCreate received a saved state bundle.
     */
    override val isRecreate: Boolean
        get() = recreated

    /**
     * Does not call super. Without a support action bar, which onCreate sets only when a toolbar
     * exists, the title is dropped.
     */
    override fun setTitle(title: CharSequence?) {
        supportActionBar?.title = title
    }

    /** Paints the toolbar's background; a layout without R.id.toolbar is left as it is. */
    fun setToolbarColor(color: Int) {
        baseToolbar?.setBackgroundColor(color)
    }

    fun setToolbarIcon(iconResId: Int) {
        // A resource id of 0 means no icon, so the view is hidden instead of being loaded.
        if (iconResId != 0) {
            findViewById<ImageView>(R.id.toolbarIcon)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.toolbarIcon)?.setImageResource(iconResId)
        } else {
            findViewById<ImageView>(R.id.toolbarIcon)?.visibility = View.GONE
        }
    }

    /** Shows or hides the toolbar (R.id.toolbar), e.g. around full-screen content. */
    fun setToolbarVisible(visible: Boolean) {
        baseToolbar?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private var recreated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so isRecreate is already correct during the base class setup.
        recreated = savedInstanceState != null
        super.onCreate(savedInstanceState)
        // Passing a WeakReference means the check does not keep the activity reachable by itself.
        UpgradeHelper.checkForceUpgrade(WeakReference(this))

        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        MatomoLifecycleTracker.track(this)
        setStatusBarStyle()
        // supportActionBar, and therefore setTitle, depend on this call.
        baseToolbar?.let { setSupportActionBar(it) }

        // Track Edmodo notifications open event
        val deliveryId = intent.getStringExtra("delivery_id")
        if (!deliveryId.isNullOrEmpty()) {
            NotificationUtil.trackEvent("open", deliveryId)
            // Removing the extra stops later reads of this intent from reporting the same open
            // again.
            intent.removeExtra("delivery_id")
        }
    }

    /**
     * Shows the up button as a cross (close) rather than an arrow.
     */
    protected fun setClearHomeAsUpIndicator() =
        ActivityExtension.showBackButton(this, R.drawable.ic_clear_white_24dp)

    protected open fun setStatusBarStyle() {
        StatusBarCompat.setStatusBarStyle(
            this, colorPrimary, colorPrimary == Color.WHITE
        )
    }

    override fun cleanSession() {
        // clear search suggestions
        searchRecentSuggestions.clearHistory()

        // Reset the userId with 0 when logging out
        tracker.setUserId("0")

        // The local data is cleared first, and the base cleanup runs last.
        super.cleanSession()
    }

    override fun onResume() {
        super.onResume()
        tryShowShutdownDialog()
    }

    protected open fun tryShowShutdownDialog() {
        // Any exception from the check or from showing the dialog is swallowed, so onResume always
        // completes.
        try {
            if (shouldShowAlertDialog()) {
                showShutdownDialog()
            }
        } catch (ex: Exception) {
            // Do nothing
        }
    }

    private fun showShutdownDialog() {
        val dialogFragment = PromptDialogFragment.newInstance(
            "SHUTDOWN_SERVICE", R.layout.dialog_shutdown_service
        ).apply {
            setCanceledOnTouchOutside(true)
            setPositiveButton(
                Edmodo.getStringById(R.string.shutdown_ok_btn)
            )

            setNegativeButton(
                Edmodo.getStringById(R.string.shutdown_more_btn)
            )

            setCancelable(true)
            setDismissOnRecreate(true)

            setPromptDialogEventListener(
                object : PromptDialogInterface.DefaultPromptDialogEventListener {
                    override fun onPositiveClick(dialogInterface: PromptDialogInterface, promptName: String?) {
                        // Every exit path (positive, negative and the close control) dismisses the
                        // dialog through postponeDismiss(false).
                        dialogInterface.postponeDismiss(false)
                    }

                    override fun onNegativeClick(dialogInterface: PromptDialogInterface, promptName: String?) {
                        val browserIntent = Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                                "https://support.example/hc/en-us/articles/8135620675223"
                            )
                        )
                        // Opens the support article in whatever app handles ACTION_VIEW for the
                        // link, then dismisses.
                        this@BaseActivity.startActivity(browserIntent)
                        dialogInterface.postponeDismiss(false)
                    }

                    override fun onInitView(view: View, dialogInterface: PromptDialogInterface) {
                        view.findViewById<View?>(R.id.promptDialogClose)?.setOnClickListener(0L) { _ ->
                            dialogInterface.postponeDismiss(false)
                        }
                    }
                }
            )
        }
        // The timestamp is set before the dialog is shown, so a failure in showOnResume still
        // suppresses the notice for an hour.
        setLastTimeShutdownAlertShown()
        dialogFragment.showOnResume(this)
    }
}
