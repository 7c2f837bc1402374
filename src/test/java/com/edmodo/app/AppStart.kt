/*
 * Starts the ApiServer and builds the launcher activity. It then keeps asking the application
 * shadow for the next started intent and builds each activity it names, so the last activity built
 * is the one reported. nextStartedActivity supplies each hop by idling the main looper and
 * polling. visibleTexts walks the final screen's decor view for its texts. The server is stopped
 * only after the screenshot is written, so the screens can still reach it while they load.
 */
package com.edmodo.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.edmodo.apiserver.ApiServer
import com.edmodo.app.page.launch.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command's host part (README, "Start the app"): starts the API server's stand-in
 * (stubs/apiserver) at the app's base URL, runs the app in Robolectric from its launcher activity
 * with the manifest's Application class, follows the screens it opens, prints what the first real
 * screen shows and writes a screenshot of it to target/start-screen.png.
 * Its name keeps it out of the normal test run; `mvn -B -q test -Dtest=AppStart` runs it
 * (ParentsAppStart runs it in the parents flavour).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
open class AppStart {

    /** Where the screenshot goes. */
    protected open val screenshot = "target/start-screen.png"

    @Test
    fun start() {
        // When the catalogue system property is set, it names a file for the server; when it is
        // absent, the server gets null.
        val server = ApiServer(System.getProperty("catalogue")?.let(::File)).start()
        println("API server stand-in at ${server.url}")
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        println("Started ${activity.javaClass.name} (${activity.packageName})")
        // A few screens at most lie between the launcher and the first real one.
        for (hop in 1..10) {
            val next = nextStartedActivity(activity) ?: break
            // The class is loaded from the intent's component name, so any Activity subclass can
            // be built with that intent as its launch intent; an intent without a component fails
            // at the !!.
            val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(type, next).setup().get()
            println("Opened ${type.name}")
        }
        // Runs the pending main-looper work so the last screen has bound its data before its title
        // and texts are read.
        shadowOf(Looper.getMainLooper()).idle()

        // An AppCompatActivity's support action bar title is used when there is one; otherwise the
        // window title is used.
        val title = (activity as? AppCompatActivity)?.supportActionBar?.title ?: activity.title
        println("Screen: ${activity.javaClass.name}")
        println("Title: $title")
        visibleTexts(activity.window.decorView).forEach { println("  $it") }

        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which the qualifiers in @Config fix;
        // createBitmap rejects a zero width or height, so this depends on setup() having laid the
        // view out.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(screenshot)
        // PNG is lossless, so the quality argument of 100 does not change the output.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
        server.stop()
    }

    /**
     * The next screen [current] starts. Routing may run off the main thread, so this waits up to
     * five seconds for a start; a screen that starts none within that time is the final one.
     */
    private fun nextStartedActivity(current: Activity): Intent? {
        val application = shadowOf(current.application)
        // Fifty rounds with a 100 ms sleep make the five-second bound. Each round idles the main
        // looper first, so a start posted back from a background thread is seen before the check.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            application.nextStartedActivity?.let { return it }
            Thread.sleep(100)
        }
        return null
    }

    /**
     * Depth-first walk of the view tree: a hidden view drops its whole subtree, a TextView adds
     * its text when it is not blank, and a ViewGroup joins its children's results in child order.
     */
    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
