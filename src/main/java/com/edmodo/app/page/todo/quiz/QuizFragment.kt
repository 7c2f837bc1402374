package com.edmodo.app.page.todo.quiz

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.edmodo.app.base.finish
import com.edmodo.app.base.getFragment
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.quizzes.QuizSubmission
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.LibraryItemsService
import com.edmodo.app.model.network.service.oneapi.cloneLibraryItem
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class QuizFragment {
    private suspend fun loadClonedLibraryItem() {
        // The cloned item is stored before the composer opens, so the composer works on the copy
        // and the original library item is left unchanged.
        edmodoLibraryItem = withIO {
            (OneAPI.getService() as LibraryItemsService).cloneLibraryItem((this@QuizFragment.quizContent as Attachable))
        }
        launchComposerActivity()
    }

    private suspend fun deleteLibraryItemAndFinish(edmodoLibraryItem: EdmodoLibraryItem) {
        // The delete runs to completion on the IO dispatcher before the event, toast and finish,
        // so listeners only hear of a deletion the server has accepted.
        withIO {
            OneAPI.getService().deleteLibraryItemById(edmodoLibraryItem.id)
        }
        EventBusUtil.post(SubscribeEvent.EdmodoLibraryItemDelete(edmodoLibraryItem.id))
        ToastUtil.showShort(com.edmodo.androidlibrary.R.string.item_deleted)
        finish()
    }

    private suspend fun submitQuizSubmission(quizSubmission: QuizSubmission) : QuizSubmission {
        return OneAPI.getService().updateQuizSubmission(
            quizSubmission.id,
            QuizSubmission.getStatusString(2)
        )
    }

    private suspend fun loadQuizResult() : Quiz {
        return OneAPI.getService().getQuiz(quizId)
    }

    private fun isPrintQuizSubmissionsEnabled(): Boolean {
        return ABTestUtils.isPrintQuizSubmissionsEnable()
    }

    private inner class TimeExpiredHandler : (FragmentActivity) -> Unit {
        override fun invoke(activity: FragmentActivity) {
            AlertDialogFactory.showQuizTimeExpiredDialog(activity, TimeExpiredOkListener(activity), TimeExpiredCancelListener())
        }
    }

    private inner class TimeExpiredOkListener(private val activity: FragmentActivity) : (DialogInterface, Int) -> Unit {
        override fun invoke(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            // Only a submission still at status 1 is handled on OK. With no submission, or any
            // other status, OK just dismisses the dialog.
            quizSubmission?.let {
                if (it.status == 1) {
                    // The wait indicator is set to false before the coroutine starts, and
                    // handleTimeExpired runs in the fragment's UI scope.
                    this@QuizFragment.showWaitIndicator(false)
                    getFragment(this@QuizFragment).launchUI {
                        handleTimeExpired(it)
                    }
                }
            }
        }
    }

    private inner class TimeExpiredCancelListener : (DialogInterface, Int) -> Unit {
        override fun invoke(dialog: DialogInterface, which: Int) {
            // Cancel does not submit anything. It closes the screen with an OK result.
            finishWithOkResult()
        }
    }
}
