/*
 * Declares the steps ModalController drives for each modal: prepare, then show, which checks
 * isReadyShow against ModalController.currentPage. The default overloads take an isActive check
 * and do nothing once it returns false.
 */
package com.edmodo.app.page.launch.navigation.modal

/**
 * One modal of the main screen's queue (ModalController): it loads what it needs, says whether it
 * is due on a page, shows itself and reports ModalController.onModalDone when it is over.
 */
interface IModalShower {

    /** Whether the modal is on screen. */
    val isShowing: Boolean

    /** Loads the modal's data; runs once in the background when the main screen is created. */
    suspend fun prepare()

    suspend fun prepare(isActive: () -> Boolean) {
        if (isActive()) prepare()
    }

    suspend fun isReadyShow(page: Page?): Boolean

    suspend fun show()

    /**
     * Shows the modal when it is due on the current page and returns true. A modal that is not
     * due is done for this screen, so the one after it gets its turn. runElse stays the
     * controller's to run when no modal takes over.
     */
    suspend fun show(@Suppress("UNUSED_PARAMETER") runElse: (() -> Unit)?, isActive: () -> Boolean): Boolean {
        // An inactive caller gets false without onModalDone being called, unlike a modal that is
        // only not due.
        if (!isActive()) return false
        if (isReadyShow(ModalController.currentPage)) {
            show()
            return true
        }
        ModalController.onModalDone(this)
        return false
    }
}
