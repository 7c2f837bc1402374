/*
 * Holds all tour state in one object: the part due next, the running part, its step index, the
 * tooltip on screen and the first-part callback. startTour makes the home part due and tries to
 * run it. Each tooltip, once hidden, advances the index and shows the next step. Running out of
 * steps makes the following part due, and the first part to end runs the callback once.
 */
package com.edmodo.app.page.launch.navigation.tour

import android.view.View
import com.edmodo.app.util.ActivityStackUtil
import com.edmodo.app.widget.ViewTooltip

/**
 * Runs the guided tour of a new teacher: the home page, then a class page, then Discover. Each
 * part runs when its screen calls [tryResumeTour]; its steps point, one after the other, at the
 * views TourTool tagged with their names, skipping those not on screen. A tap on a tip moves on.
 */
object TourStepController {

    /**
     * Insertion order matters: startTour takes the first key, and a finished part hands over to
     * the next key. Each pair holds the tagged view name and its tip text.
     */
    private val tours: Map<String, List<Pair<String, String>>> = linkedMapOf(
        "home_page_tour" to listOf(
            "home_page_tour_card" to "Posts from your classes show up here.",
            "home_page_profile" to "Open your profile from here.",
            "home_page_school" to "Your school's page.",
            "home_page_setting" to "Change your account settings here.",
            "home_page_help_center" to "Find answers in the help center.",
        ),
        "learn_class_tour" to listOf(
            "classroom_create_class_tab_layout" to "Your classes and what is due.",
            "classroom_post" to "Posts of the class.",
            "classroom_float" to "Post to the class from here.",
            "classroom_calendar" to "The class's upcoming work.",
            "classroom_small_groups" to "Split the class into small groups.",
            "classroom_more" to "More for this class.",
        ),
        // Discover has no tagged views; its part ends the tour when Discover opens.
        "discover_tour" to emptyList(),
    )

    /** The part that runs next, when its screen opens. */
    private var pendingTour: String? = null
    private var runningTour: String? = null
    private var stepIndex = 0
    private var tooltip: ViewTooltip.TooltipView? = null
    private var onFirstPartDone: (() -> Unit)? = null

    /**
     * Starts the tour on the home page; [onFirstPartDone] runs once the home page part is over.
     */
    fun startTour(onFirstPartDone: () -> Unit) {
        // Cancelling first removes any earlier tooltip and runs any earlier callback before the
        // new one is stored.
        cancelTour()
        this.onFirstPartDone = onFirstPartDone
        pendingTour = tours.keys.first()
        tryResumeTour(tours.keys.first())
    }

    /** Whether a part is running now (not only due). */
    @JvmStatic
    fun isTouring(): Boolean = runningTour != null

    /**
     * Called by the screen of a part when it shows: runs that part if it is the one due, or shows
     * its current step again.
     */
    @JvmStatic
    fun tryResumeTour(tourName: String) {
        // A part starts only when no part is running and it is the one due. A later call for the
        // running part redraws its current step without resetting the index.
        if (runningTour == null && pendingTour == tourName) {
            runningTour = tourName
            pendingTour = null
            stepIndex = 0
        }
        if (runningTour == tourName) {
            showStep()
        }
    }

    @JvmStatic
    fun cancelTour() {
        pendingTour = null
        runningTour = null
        tooltip?.remove()
        tooltip = null
        finishFirstPart()
    }

    private fun showStep() {
        val tour = runningTour ?: return
        val previous = tooltip
        tooltip = null
        previous?.remove()
        val steps = tours[tour].orEmpty()
        // With no unfinished activity nothing is shown and the index stays as it is, so a later
        // tryResumeTour can pick up the same step.
        val root = ActivityStackUtil.firstOrNull { !it.isFinishing }?.window?.decorView ?: return
        while (stepIndex < steps.size) {
            val (desc, text) = steps[stepIndex]
            val target = TourTool.findShownView(root, desc)
            if (target != null) {
                // Declared before it is assigned so the hide listener can compare itself with the
                // current tooltip.
                var shown: ViewTooltip.TooltipView? = null
                shown = ViewTooltip.on(target)
                    .text(text)
                    .autoHide(false, 0)
                    .adjustPositionAutomatically(true)
                    .onHide(object : ViewTooltip.ListenerHide {
                        override fun onHide(view: View?) {
                            // showStep clears the field before it removes the previous tooltip, so
                            // that tooltip's hide, if one fires, is ignored instead of skipping a
                            // step.
                            if (tooltip !== shown) return
                            tooltip = null
                            stepIndex++
                            showStep()
                        }
                    })
                    .show()
                tooltip = shown
                return
            }
            stepIndex++
        }
        val names = tours.keys.toList()
        // Example: ending home_page_tour (index 0) makes learn_class_tour due. Ending
        // discover_tour (index 2) calls getOrNull(3), so nothing is due. discover_tour has no
        // steps, so it ends as soon as it runs.
        pendingTour = names.getOrNull(names.indexOf(tour) + 1)
        runningTour = null
        tooltip = null
        finishFirstPart()
    }

    private fun finishFirstPart() {
        val callback = onFirstPartDone ?: return
        onFirstPartDone = null
        callback()
    }
}
