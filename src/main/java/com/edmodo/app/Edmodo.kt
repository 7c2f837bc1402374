/*
 * The application class. onCreate publishes the instance in a companion field first, then starts
 * the activity stack tracking, the crash handler and the network state manager. The companion
 * gives code without a Context that instance and resource lookups, and compares the package name
 * to tell the classroom app from the parents flavour. The overrides hand the older screens their
 * preference manager, crash logger, global info accessor, attachment handler and profile launch.
 */
package com.edmodo.app

import android.app.ActivityManager
import android.content.Context
import androidx.core.content.ContextCompat
import com.edmodo.androidlibrary.BaseEdmodoContext
import com.edmodo.androidlibrary.util.SharedPrefUtil
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.crashlytics.CrashExceptionHandler
import com.edmodo.app.page.profile.ProfileActivity
import com.edmodo.app.util.ActivityStackUtil
import com.edmodo.library.core.network.DefaultNetworkStateManager
import com.edmodo.parents.GlobalInfoAccessor
import com.edmodo.parents.util.AttachmentsHandler
import com.edmodo.parents.util.CrashlyticsLogger

/**
 * The Application class: holds the single application instance and the resource helpers that code
 * without a Context of its own uses. One codebase serves the classroom app and its parents
 * flavour, told apart by the package name. It is the older generation's context too: its screens
 * reach the session, preferences, logger and attachment handling through [BaseEdmodoContext].
 */
class Edmodo : BaseEdmodoContext() {
    private val mGlobalInfoAccessor by lazy { GlobalInfoAccessor() }
    /**
     * Lazy, so the user agent is read from AppSettings on first use rather than while the
     * application object is being built.
     */
    private val mAttachmentsHandler by lazy { AttachmentsHandler(AppSettings.current.userAgent) }
    private val mCrashlyticsLogger = CrashlyticsLogger()

    override fun onCreate() {
        // Set first, so everything started below can already reach the instance and the helpers.
        sInstance = this
        super.onCreate()
        ActivityStackUtil.init(this)
        CrashExceptionHandler.init()
        DefaultNetworkStateManager.init(this)
    }

    /**
     * Closes every task of the app, as when the user declines a forced upgrade.
     */
    fun exitApp() {
        // Finishes each of the app's tasks and removes it from the recent tasks; a null
        // ActivityManager leaves everything open.
        getSystemService(ActivityManager::class.java)?.appTasks?.forEach { it.finishAndRemoveTask() }
    }

    override fun getSharedPrefManager() = SharedPrefUtil.getInstance()

    override fun getCrashlyticsLoggerInstance() = mCrashlyticsLogger

    override fun getGlobalInfoAccessorInstance() = mGlobalInfoAccessor

    override fun getAttachmentsHandler() = mAttachmentsHandler

    override fun startUserProfile(context: Context, userId: Long) {
        context.startActivity(ProfileActivity.createIntent(userId))
    }

    /**
     * The program keeps nothing that an update has to migrate.
     */
    override fun onAppUpdated(oldVersionCode: Int, newVersionCode: Int) {}

    companion object {
        private const val PARENTS_APP_PACKAGE = "com.edmodo.parents"

        /**
         * lateinit, so reading it before onCreate throws UninitializedPropertyAccessException
         * instead of returning null.
         */
        private lateinit var sInstance: Edmodo

        /**
         * Only valid once onCreate has run.
         */
        @JvmStatic
        fun getInstance(): Edmodo = sInstance

        /**
         * Property form of getInstance. JvmName gives Java callers instance() as well as
         * getInstance().
         */
        val instance: Edmodo
            @JvmName("instance") get() = sInstance

        /**
         * False only in the parents flavour, whose package is the parents app's.
         */
        @JvmStatic
        fun isClassroomApp(): Boolean = sInstance.packageName != PARENTS_APP_PACKAGE

        /**
         * Property form of isClassroomApp(), which Java sees as classroomApp().
         */
        val isClassroomApp: Boolean
            @JvmName("classroomApp") get() = isClassroomApp()

        /**
         * Without format arguments the string is returned as written, so a literal '%' is safe.
         */
        fun getStringById(resId: Int, vararg formatArgs: Any?): String =
            if (formatArgs.isEmpty()) sInstance.getString(resId) else sInstance.getString(resId, *formatArgs)

        /**
         * Without format arguments the quantity itself fills the string, so "%d items" with 3
         * gives "3 items".
         */
        @JvmStatic
        fun getQuantityString(resId: Int, quantity: Int, vararg formatArgs: Any?): String =
            sInstance.resources.getQuantityString(
                resId, quantity, *(if (formatArgs.isEmpty()) arrayOf(quantity) else formatArgs)
            )

        /**
         * Resolved against the application context, so an activity's theme does not take part.
         */
        fun getColorById(resId: Int): Int = ContextCompat.getColor(sInstance, resId)

        /**
         * Resources.getDimensionPixelSize rounds to whole pixels and gives at least 1 for a
         * non-zero size.
         */
        @JvmStatic
        fun getDimensionPixelSize(resId: Int): Int = sInstance.resources.getDimensionPixelSize(resId)

        @JvmStatic
        fun getStringArray(resId: Int): Array<String> = sInstance.resources.getStringArray(resId)
    }
}
