/*
 * Keeps a single, lifecycle-driven queue of modal showers and shows them one at a time. onCreate
 * rebuilds the queue in a fixed order and starts an IO job that prepares each shower. onResume and
 * pageChange then launch a UI check; the first check waits for that preparation before showing the
 * shower at currentIndex. When the current shower reports onModalDone, the index advances and
 * another check follows. onDestroy cancels both jobs and resets all state. Callbacks arrive only
 * once the object is registered as an observer, for example through bind.
 */
package com.edmodo.app.page.launch.navigation.modal

import android.os.Looper

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.launch.navigation.modal.shower.AccountCreatedWithSchoolModalShower
import com.edmodo.app.page.launch.navigation.modal.shower.DiscoverSomethingNewModalShower
import com.edmodo.app.page.launch.navigation.modal.shower.EdmodoAppRaterModalShower
import com.edmodo.app.page.launch.navigation.modal.shower.HomePageTourModalShower
import com.edmodo.app.page.launch.navigation.modal.shower.InviteParentModalShower
import com.edmodo.app.page.launch.navigation.modal.shower.ParentsAppRaterModalShower
import com.edmodo.app.page.launch.navigation.modal.shower.WhatsNewModalShower
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.launchUI

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

object ModalController : DefaultLifecycleObserver {

    /**
     * Keys for mark and isMark; within this object only FORCE_UPDATE_SHOW is read, in
     * isModalCanShow.
     */
    const val FORCE_UPDATE_SHOW = "force_update_show"
    const val FTU_MODAL_SHOW = "ftu_modal_show"
    const val HAS_MODAL_SHOW = "has_modal_show"

    //region Prepare
    private fun prepareModalList() {
        // Clearing first keeps repeated onCreate calls from duplicating entries; the add order is
        // the show order, because currentIndex walks the list from 0.
        queue.clear()
        queue.add(AccountCreatedWithSchoolModalShower())
        queue.add(HomePageTourModalShower())
        queue.add(WhatsNewModalShower())
        queue.add(EdmodoAppRaterModalShower())
        queue.add(ParentsAppRaterModalShower())
        queue.add(DiscoverSomethingNewModalShower())
        queue.add(InviteParentModalShower())
    }

    private var prepareJob: Job? = null
    private fun prepareModalData() {
        // Showers are prepared one after another; the isActive lambda lets each one stop early
        // once the job is cancelled, as onDestroy does.
        prepareJob = launchIO {
            queue.forEach {
                it.prepare(isActive = { isActive })
            }
        }
    }
    //endregion

    //region Check and show modal
    private var isFirstCheck = true // 第一次check Modal时，check prepare异步执行

    /**
     * True only between onResume and onPause.
     */
    private var isResume = false

    private fun isModalCanShow(): Boolean {
        // Conditions are checked in order, and any failure returns before a check job is launched;
        // a false ENABLE_TOUR preference blocks every modal.
        when {
            isMark(FORCE_UPDATE_SHOW) -> {
                LogUtil.d { "is forceUpdate, ignore show" }
                return false
            }
            !isResume -> {
                LogUtil.d { "activity is not resume, ignore show" }
                return false
            }
            !SharedPref.get(SharedPrefKey.ENABLE_TOUR) -> {
                LogUtil.d { "is disabled by test, ignore show" }
                return false
            }
            else -> return true
        }
    }

    private var checkModalShowJob: Job? = null
    private fun checkModalToShow(runElse: (() -> Unit)? = null) {
        // A call off the main thread is only logged; the check still proceeds.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtil.e { "ModalController not run in MainThread" }
        }

        if (!isModalCanShow()) return
        // Each new check cancels the pending one, so rapid page changes collapse into the latest
        // check.
        checkModalShowJob?.cancel("do check, cancel last check")
        checkModalShowJob = launchUI {
            if (isFirstCheck) {
                // 第一次检查，等待prepare
                prepareJob?.join()
                // Cleared only after the wait completes; if this job is cancelled during join, the
                // next check waits again.
                isFirstCheck = false
            }
            // While any shower is showing, nothing new starts and runElse is not run.
            if (isShowing) return@launchUI
            // Past the end of the queue, getOrNull yields null and only runElse runs.
            queue.getOrNull(currentIndex)?.also {
                if (!isActive) return@launchUI
                // true means the shower took over; false falls through to runElse.
                if (it.show(runElse, isActive = { isActive })) return@launchUI
            }
            runElse?.invoke()
        }
    }
    // endregion

    //region Page change
    private val markMap = mutableMapOf<String, Boolean>()

    fun mark(key: String, value: Boolean = true) {
        markMap[key] = value
    }

    fun isMark(key: String): Boolean {
        // Keys never marked read as false.
        return markMap[key] ?: false
    }

    fun pageChange(page: Int, runElse: (() -> Unit)? = null) {
        // Unknown codes are logged and treated as STREAM; for example, 105 maps to STREAM.
        currentPage = when (page) {
            101 -> Page.STREAM
            102 -> Page.CLASS
            103 -> Page.MESSAGING
            104 -> Page.NOTIFICATION
            106 -> Page.WHATS_DUE
            107 -> Page.DISCOVER
            108 -> Page.SETTINGS
            else -> {
                LogUtil.e { "pageChange:unknown page:$page, ignore" }
                Page.STREAM
            }
        }
        LogUtil.d { "pageChange:$page, $this" }
        // Every call triggers a check, including calls with an unknown code.
        checkModalToShow(runElse)
    }
    //endregion

    //region Lifecycle
    @Suppress("unused")
    fun bind(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        isFirstCheck = true
        // Restarts the queue from its first shower.
        currentIndex = 0
        prepareModalList()
        prepareModalData()
    }

    override fun onResume(owner: LifecycleOwner) {
        isResume = true
        checkModalToShow()
    }

    override fun onPause(owner: LifecycleOwner) {
        isResume = false
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Detaches so this object no longer receives callbacks from the destroyed owner.
        owner.lifecycle.removeObserver(this)
        prepareJob?.cancel("owner destroy, prepare cancel")
        checkModalShowJob?.cancel("owner destroy, show cancel")
        checkModalShowJob = null
        prepareJob = null

        // The marks are cleared too, so a FORCE_UPDATE_SHOW mark does not carry over to the next
        // owner.
        queue.clear()
        currentIndex = 0
        currentPage = Page.STREAM
        markMap.clear()
    }
    //endregion

    fun onModalDone(modalShower: IModalShower) {
        // indexOf gives -1 for a shower that is not queued; only the current shower can advance
        // the queue. With currentIndex 2, a call from index 1 is logged and ignored.
        queue.indexOf(modalShower).also {
            if (it != currentIndex) {
                LogUtil.e { "onModalDone:not currentIndex(now:$currentIndex, return:$it)" }
                return
            }
        }

        // The next check runs in a fresh UI coroutine.
        currentIndex++
        launchUI { checkModalToShow() }
    }

    fun onModalFail(modalShower: IModalShower) {
        // Only logs; currentIndex is unchanged, so the same shower is tried again at the next
        // check.
        queue.indexOf(modalShower).also {
            if (it != currentIndex) LogUtil.e { "onModalFail:not currentIndex(now:$currentIndex, return:$it)" }
        }
    }

    // region Modal data
    internal var currentPage = Page.STREAM
        private set
    private var currentIndex = 0

    /**
     * Recomputed on each access by scanning the whole queue.
     */
    private val isShowing
        get() = queue.any {
            it.isShowing
        }

    private val queue = mutableListOf<IModalShower>()
    // endregion
}
