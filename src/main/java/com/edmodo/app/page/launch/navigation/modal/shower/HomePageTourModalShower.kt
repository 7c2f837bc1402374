/*
 * Starts the teacher tour on the stream page and marks HAS_MODAL_SHOW. Unlike the prompt modals,
 * it does not check that mark itself. The modal ends in the tour's first-part callback, which
 * closes the drawer and reports done.
 */
package com.edmodo.app.page.launch.navigation.modal.shower

import androidx.core.view.GravityCompat
import com.edmodo.app.model.Session
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.launch.NavigationTabActivity
import com.edmodo.app.page.launch.navigation.modal.IModalShower
import com.edmodo.app.page.launch.navigation.modal.ModalController
import com.edmodo.app.page.launch.navigation.modal.Page
import com.edmodo.app.page.launch.navigation.tour.TourStepController
import com.edmodo.app.util.ActivityStackUtil
import com.edmodo.library.core.kotlin.withIO

/**
 * Starts the guided tour of a teacher's first visit to the home stream; the modal is over when the
 * home page part of the tour is.
 */
class HomePageTourModalShower : IModalShower {

    override var isShowing = false

    override suspend fun prepare() {}

    override suspend fun isReadyShow(page: Page?): Boolean = withIO {
        page == Page.STREAM && Session.isTeacher() && !SharedPref.get<Boolean>(SharedPrefKey.COMPLETE_FIRST_HOMEPAGE_TOUR)
    }

    override suspend fun show() {
        isShowing = true
        ModalController.mark(ModalController.HAS_MODAL_SHOW)
        // The completed flag is stored before the tour runs, so a tour cancelled partway through
        // is not offered again.
        withIO { SharedPref.set(SharedPrefKey.COMPLETE_FIRST_HOMEPAGE_TOUR, true) }
        // Most of the home part's views are in the drawer: it stays open while that part runs.
        val drawer = ActivityStackUtil.findActivity(NavigationTabActivity::class.java)?.binding?.drawerLayout
        drawer?.openDrawer(GravityCompat.START, false)
        // TourStepController also runs this callback when the tour is cancelled, so the drawer
        // closes and the queue moves on in either case.
        TourStepController.startTour {
            drawer?.closeDrawer(GravityCompat.START)
            isShowing = false
            ModalController.onModalDone(this)
        }
    }
}
