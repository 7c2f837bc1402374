/*
 * Sends one tracking action each time the classes tab pager settles on its first or second page.
 */
package com.edmodo.app.page.launch.navigation

import androidx.viewpager.widget.ViewPager
import com.edmodo.app.track.TrackAction

/**
 * Tracks which page of a student's classes tab is opened: the latest activity or the class list.
 */
class StudentClassesPageChangeListener : ViewPager.SimpleOnPageChangeListener() {

    override fun onPageSelected(position: Int) {
        // Any other position sends nothing.
        when (position) {
            0 -> TrackAction.ActionStreamNavbarDisplay().send()
            1 -> TrackAction.ActionClassListNavbarDisplay().send()
        }
    }
}
