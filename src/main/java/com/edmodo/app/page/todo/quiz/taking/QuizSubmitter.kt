/*
 * Keeps one quiz's answers on the device as pending Submit entries, keyed by question position,
 * and uploads them to the OneAPI service. A stash call replaces the pending Submit for its
 * position, copies its derived QuizAnswer into the answer map and notifies listeners. Later,
 * submitIfNeed or submitAll sends pending entries on IO and clears an entry only if it is still
 * the latest Submit for that position. newInstance shares one submitter per quiz id through weak
 * references, and listeners are also held weakly, so callers must keep their own references.
 */
package com.edmodo.app.page.todo.quiz.taking

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.app.model.datastructure.quizzes.AnswerStatus
import com.edmodo.app.model.datastructure.quizzes.QuizAnswer
import com.edmodo.app.model.datastructure.quizzes.QuizQuestion
import com.edmodo.app.model.datastructure.quizzes.QuizUserAnswer
import com.edmodo.app.model.datastructure.quizzes.toAnswerStatus
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import java.lang.ref.WeakReference

interface QuizSubmitter : Parcelable {

  val quizId: Long

  var quizQuestions: List<QuizQuestion?>?

  val quizUserAnswers: List<QuizAnswer?>?

  val noFullAnsweredCount: Int

  val notSubmittedAnswerCount: Int

  fun setQuizUserAnswer(position: Int, userAnswer: QuizAnswer?)

  fun getQuizUserAnswer(position: Int): QuizAnswer?

  fun getAnswerStatus(position: Int): AnswerStatus

  fun addListener(listener: QuizSubmitterListener)

  fun removeListener(listener: QuizSubmitterListener)

  fun stashWithAnswerId(position: Int, answerId: String)

  fun stashWithText(position: Int, text: String)

  fun stashWithChoicesString(position: Int, choices: List<String>)

  fun stashWithChoicesBool(position: Int, choices: List<Boolean>)

  fun submitIfNeed(position: Int)

  fun submitAll(listener: QuizSubmitAllListener? = null)

  companion object {
    // Values are weak, so an entry goes stale once nothing else holds its submitter, and
    // newInstance prunes stale keys on every call.
    private val submitterMap = LinkedHashMap<Long, WeakReference<QuizSubmitter>>()

    // A live cached submitter wins, and defaultValue is then ignored. Otherwise defaultValue, such
    // as one restored from a Parcel, or a fresh impl is registered and returned.
    fun newInstance(quizId: Long, defaultValue: QuizSubmitter? = null): QuizSubmitter {
      // remove collected one
      submitterMap.keys.toLongArray().forEach {
        if (submitterMap[it]?.get() == null) {
          submitterMap.remove(it)
        }
      }
      val submitter = submitterMap[quizId]?.get()
      if (submitter != null) return submitter

      val newSubmitter = defaultValue ?: QuizSubmitterImpl(quizId)
      submitterMap[quizId] = WeakReference(newSubmitter)
      return newSubmitter
    }
  }

  /**
   * Parcelize writes only the constructor properties, so questions, answers and pending submits
   * survive a restore.
   */
  @Parcelize
  data class QuizSubmitterImpl(
      override val quizId: Long,
      override var quizQuestions: List<QuizQuestion?>? = null,
      private val quizUserAnswerMap: MutableMap<Int, QuizAnswer?> = LinkedHashMap(),
      private val submittingMap: MutableMap<Int, Submit> = LinkedHashMap()
  ) : QuizSubmitter {

    /**
     * This list is not parcelled, so a restored instance starts with no listeners.
     */
    @IgnoredOnParcel
    private val listeners = mutableListOf<WeakReference<QuizSubmitterListener>>()

    /**
     * Each question index gets an entry, which is null where nothing is answered. The whole list
     * is null until questions are set.
     */
    override val quizUserAnswers: List<QuizAnswer?>?
      get() = quizQuestions?.indices?.map { quizUserAnswerMap[it] }

    /**
     * Counts the questions whose status value is not 2. For example, 5 questions with 3 at status
     * 2 gives 2. The count is 0 when questions are null.
     */
    override val noFullAnsweredCount: Int
      get() = quizQuestions?.indices?.count { getAnswerStatus(it).status != 2 } ?: 0

    /**
     * A Submit leaves submittingMap only on a successful upload, so this counts stashes that are
     * still pending or failed.
     */
    override val notSubmittedAnswerCount: Int
      get() = submittingMap.size

    override fun setQuizUserAnswer(position: Int, userAnswer: QuizAnswer?) {
      quizUserAnswerMap[position] = userAnswer
    }

    override fun getQuizUserAnswer(position: Int): QuizAnswer? {
      return quizUserAnswerMap[position]
    }

    override fun getAnswerStatus(position: Int): AnswerStatus {
      val question = quizQuestions?.getOrNull(position)
      val answer = getQuizUserAnswer(position)
      return answer.toAnswerStatus(question)
    }

    override fun addListener(listener: QuizSubmitterListener) {
      // Scans backwards, so removeAt(i) never shifts entries not yet visited. Returning on a match
      // keeps a listener from being registered twice.
      var i = listeners.lastIndex
      while (i >= 0) {
        listeners[i].let {
          if (it.get() == listener) return
          // remove collected one
          if (it.get() == null) listeners.removeAt(i)
        }
        i--
      }
      listeners.add(WeakReference(listener))
    }

    override fun removeListener(listener: QuizSubmitterListener) {
      var i = listeners.lastIndex
      while (i >= 0) {
        listeners[i].let {
          if (it.get() == listener) listeners.removeAt(i)
          // remove collected one
          if (it.get() == null) listeners.removeAt(i)
        }
        i--
      }
    }

    private fun onAnswerStashed(submit: Submit) {
      setQuizUserAnswer(submit.position, submit.quizAnswer)
      // Iterates over a snapshot, so a listener that adds or removes itself during the callback
      // cannot break the loop.
      listeners.toTypedArray().forEach {
        it.get()?.onAnswerStashed(submit.position)
      }
    }

    private fun onAnswerUpdateSuccess(submit: Submit) {
      // Data class equality applies here. If a newer stash replaced this position during the
      // upload, the late reply neither clears it nor overwrites its answer.
      if (submittingMap[submit.position] == submit) {
        submittingMap.remove(submit.position)
        setQuizUserAnswer(submit.position, submit.quizAnswer)
        listeners.toTypedArray().forEach {
          it.get()?.onAnswerUpdateSuccess(submit.position, submit.quizAnswer)
        }
      }
    }

    /**
     * The Submit stays in submittingMap, so a later submitIfNeed or submitAll retries it.
     */
    private fun onAnswerUpdateFail(submit: Submit, error: NetworkError) {
      listeners.toTypedArray().forEach {
        it.get()?.onAnswerUpdateError(submit.position, error)
      }
    }

    override fun stashWithAnswerId(position: Int, answerId: String) {
      // Only one answer field is set per Submit. Stashing again at the same position replaces the
      // earlier pending one.
      val submit = Submit(position, answerId = answerId)
      submittingMap[position] = submit
      onAnswerStashed(submit)
    }

    override fun stashWithText(position: Int, text: String) {
      val submit = Submit(position, text = text)
      submittingMap[position] = submit
      onAnswerStashed(submit)
    }

    override fun stashWithChoicesString(position: Int, choices: List<String>) {
      val submit = Submit(position, choicesString = choices)
      submittingMap[position] = submit
      onAnswerStashed(submit)
    }

    override fun stashWithChoicesBool(position: Int, choices: List<Boolean>) {
      val submit = Submit(position, choicesBool = choices)
      submittingMap[position] = submit
      onAnswerStashed(submit)
    }

    override fun submitIfNeed(position: Int) {
      // A position with nothing pending is skipped without any request.
      val submit = submittingMap[position] ?: return
      launchUI {
        try {
          // The request runs on IO, and the callbacks resume on the UI side. Only NetworkError is
          // caught.
          withIO { createOrUpdateAnswer(submit) }
          onAnswerUpdateSuccess(submit)
        } catch (e: NetworkError) {
          onAnswerUpdateFail(submit, e)
        }
      }
    }

    override fun submitAll(listener: QuizSubmitAllListener?) {
      // With nothing pending, the listener hears false at once and no coroutine starts.
      if (submittingMap.isEmpty()) {
        listener?.onAllSubmitsFinished(false)
        return
      }
      // Holding the listener weakly lets the caller be collected while uploads are still running.
      val listenerRef = WeakReference(listener)
      launchUI {
        var anyError = false
        // Every request starts before any is awaited, so the uploads run concurrently over the
        // Submits pending at launch.
        val asyncList = submittingMap.values.map { submit ->
          submit to asyncIO { createOrUpdateAnswer(submit) }
        }
        asyncList.forEach {
          try {
            val submit = it.first
            val async = it.second
            async.await()
            onAnswerUpdateSuccess(submit)
          } catch (e: NetworkError) {
            LogUtil.e(e)
            anyError = true
            onAnswerUpdateFail(it.first, e)
          }
        }
        // Reports true if any upload failed, or if entries remain, such as a newer stash that
        // arrived mid-upload.
        listenerRef.get()?.onAllSubmitsFinished(anyError || submittingMap.isNotEmpty())
      }
    }

    private fun createOrUpdateAnswer(submit: Submit): QuizUserAnswer? {
      // With no question at this position, no request is made and null is returned, which still
      // counts as success upstream.
      val question = quizQuestions?.getOrNull(submit.position) ?: return null
      // A non-numeric answerId becomes null through toLongOrNull.
      return OneAPI.getService().createQuizUserAnswer(quizId, question.id, question.questionTypeString,
          submit.answerId?.toLongOrNull(), submit.text, submit.choicesString, submit.choicesBool)
    }
  }

  @Parcelize
  data class Submit(
      val position: Int,
      val answerId: String? = null,
      val text: String? = null,
      val choicesString: List<String>? = null,
      val choicesBool: List<Boolean>? = null
  ) : Parcelable {
    /**
     * choicesString is preferred when present. Otherwise booleans are stringified, so [true,
     * false] becomes ["true", "false"], and the remaining QuizAnswer fields are fixed constants.
     */
    val quizAnswer: QuizAnswer
      get() {
        var choiceList = choicesString
        if (choiceList == null) {
          choiceList = choicesBool?.map { it.toString() }
        }
        return QuizAnswer(answerId, text, choiceList?.toMutableList(), null, false, 0.0, 0, "incorrect")
      }
  }

  interface QuizSubmitterListener {
    /**
     * Fired after a stash, once the answer map already holds the new answer.
     */
    fun onAnswerStashed(position: Int)
    fun onAnswerUpdateSuccess(position: Int, userAnswer: QuizAnswer)
    fun onAnswerUpdateError(position: Int, error: NetworkError)
  }

  interface QuizSubmitAllListener {
    /**
     * Receives false when nothing was pending or every upload cleared.
     */
    fun onAllSubmitsFinished(anySubmitsFailed: Boolean)
  }
}
