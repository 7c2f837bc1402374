/*
 * Shows the confirmation screen after a quiz is assigned. The title, description, quiz name,
 * status, recipients and due date all come from one cached Quiz. A quiz with a postAt value is
 * shown as scheduled everywhere; otherwise it is shown as assigned. The quiz arrives through
 * CacheHelper in the arguments Bundle built by newInstance and is written back in
 * onSaveInstanceState. The Got it button finishes the host.
 */
package com.edmodo.app.page.todo.quiz

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.page.stream.views.MessageHeaderViewHolder
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.util.LinkifiedText
import com.edmodo.library.util.cache.CacheHelper
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.JvmStatic

class QuizComposerStatusFragment : BaseFragment() {

    private var quiz: Quiz? = null

    //region BaseFragment

    override fun getTitle(): String {
        // Three cases: postAt set gives "scheduled", a quiz without postAt gives "assigned", and a
        // missing quiz (for example a failed cache lookup) gives the unknown string.
        return getString(
            when {
                quiz?.postAt != null -> R.string.successfully_scheduled
                quiz != null -> R.string.successfully_assigned
                else -> R.string.unknown
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (savedInstanceState ?: arguments)?.let {
            // Saved state is checked before arguments because onSaveInstanceState rewrites the
            // quiz under the same key. If neither holds it, quiz stays null.
            quiz = CacheHelper.getParcelCache(it, KEY_QUIZ) as? Quiz
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_quiz_componser_status
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val dueDate = quiz?.dueAt
        val postDate = quiz?.postAt

        // This 12-hour pattern with an AM/PM marker, in the device locale, formats both the post
        // date and the due date below.
        val dateFormatString = "MM/dd/yyyy hh:mm a"
        val locale = Locale.getDefault()

        // Set message
        val htmlSchedulePostDate = getString(R.string.quiz_compose_hint)
        // The hint text becomes a gray linkify rule, so wherever it appears inside the description
        // it is styled the same way.
        val schedulePostDateLinked = LinkifiedText(htmlSchedulePostDate, R.color.gray_content_text, false, null)
        val dateFormat = SimpleDateFormat(dateFormatString, locale)
        // The scheduled wording embeds the formatted post date as a second, black rule plus the
        // hint. The assigned wording embeds only the hint.
        val formattedPostDate =
            if (postDate != null) {
                val stringPostDate = dateFormat.format(postDate)
                val stringDatePostDate = LinkifiedText(stringPostDate, R.color.black, true, null)

                LinkUtil.linkifyString(
                    getString(R.string.quiz_compose_scheduled_description, stringPostDate, htmlSchedulePostDate),
                    *arrayOf<LinkifiedRule>(schedulePostDateLinked, stringDatePostDate)
                )
            } else {
                LinkUtil.linkifyString(
                    getString(R.string.quiz_compose_assigned_description, htmlSchedulePostDate),
                    *arrayOf<LinkifiedRule>(schedulePostDateLinked)
                )
            }
        // The due date view is filled only when dueAt is set; otherwise it keeps its layout text.
        requireView().findViewById<AppCompatTextView>(R.id.tvQuizComposeDesc).text = formattedPostDate

        // Quiz name
        requireView().findViewById<AppCompatTextView>(R.id.tvQuizName).text = quiz?.quizContent?.title ?: ""

        // Quiz status
        requireView().findViewById<AppCompatTextView>(R.id.tvQuizStatus).text =
            if (postDate != null) getString(R.string.scheduled) else getString(R.string.label_assigned)

        // Quiz recipients
        requireView().findViewById<AppCompatTextView>(R.id.tvRecipients).text =
            MessageHeaderViewHolder.getTimelineMessageShowingRecipientNames(
                requireView().findViewById<AppCompatTextView>(R.id.tvRecipients).context,
                quiz?.recipients
            ) ?: ""

        // Due date
        dueDate?.let { dueAt ->
            requireView().findViewById<AppCompatTextView>(R.id.tvDueDate).text = dateFormat.format(dueAt)
        }

        // Got it button
        requireView().findViewById<Button>(R.id.btnGotIt).setOnClickListener {
            FragmentExtension.finish(this@QuizComposerStatusFragment)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes the quiz back under KEY_QUIZ with this fragment as cache owner, matching the key
        // that onCreate reads.
        CacheHelper.putParcelCache(outState, this@QuizComposerStatusFragment, KEY_QUIZ, quiz)
        super.onSaveInstanceState(outState)
    }

    //endregion

    companion object {
        private const val KEY_QUIZ = "quiz"

        @JvmStatic
        fun newInstance(quiz: Quiz): QuizComposerStatusFragment {
            // The fragment@ label lets the inner apply reach both the Bundle (this, where the quiz
            // is stored) and the fragment (this@fragment, passed as cache owner).
            return QuizComposerStatusFragment().apply fragment@{
                arguments = Bundle().apply {
                    CacheHelper.putParcelCache(this, this@fragment, KEY_QUIZ, quiz)
                }
            }
        }
    }
}
