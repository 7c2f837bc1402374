/*
 * Hosts a single quiz screen in one of three modes: taking a quiz, viewing results, or previewing
 * from the library. The companion builders put the quiz, submission, library item or content id
 * into the Intent through CacheHelper and tag the mode as a TransactionType. onCreate resolves the
 * mode and sets the matching center title. createMainContentFragment then rebuilds the matching
 * QuizFragment from those extras. As the fragment's listener, the activity lets it replace the
 * center title and gives it the bottom sheet container and shade views from its own layout.
 */
package com.edmodo.app.page.todo.quiz

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityQuizBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.quizzes.QuizSubmission
import com.edmodo.library.util.cache.CacheHelper
import kotlin.jvm.JvmStatic

class QuizActivity : BaseActivity<ActivityQuizBinding>(), QuizFragment.QuizFragmentListener {

    private var transactionType: TransactionType = TransactionType.TYPE_DEFAULT

    /**
     * Uses a white status bar with dark icons only on API 23 and later, because the light status
     * bar flag does not exist before that; older versions keep the base style.
     */
    override fun setStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = Edmodo.getColorById(R.color.white)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            super.setStatusBarStyle()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state wins over the Intent, so a recreated activity keeps the mode written by
        // onSaveInstanceState; the Intent is read only when the Bundle is null or holds no
        // TransactionType.
        var type = savedInstanceState?.getSerializable(KEY_TYPE) as? TransactionType
        if (type == null) {
            type = intent.getSerializableExtra(KEY_TYPE) as? TransactionType
        }
        // This runs before super.onCreate so the mode is settled before any base setup.
        // createMainContentFragment branches on it.
        transactionType = type ?: TransactionType.TYPE_DEFAULT

        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this, R.drawable.svg_ic_close_black)

        // Clears the toolbar title so only the centered label shows. setQuizTitle can later
        // overwrite that label with the quiz's own title.
        title = ""
        binding.textviewCenterTitle.text = when (transactionType) {
            TransactionType.TYPE_QUIZ_PREVIEW -> getString(R.string.quiz_preview)
            TransactionType.TYPE_VIEW_RESULT -> getString(R.string.view_results)
            TransactionType.TYPE_TAKE_QUIZ -> getString(R.string.take_quiz)
        }
    }

    /**
     * Each cached extra can come back null. For take and view-result modes a null quiz makes this
     * return no fragment. Preview needs no quiz and passes the library item (possibly null) and a
     * content id that defaults to 0 when absent.
     */
    override fun createMainContentFragment(): Fragment? {
        val quiz = CacheHelper.getParcelCache(intent, KEY_QUIZ) as? Quiz
        val quizSubmission = CacheHelper.getParcelCache(intent, KEY_QUIZ_SUBMISSION) as? QuizSubmission
        val quizContentId = intent.getLongExtra(KEY_QUIZ_CONTENT_ID, 0)
        val item = CacheHelper.getParcelCache(intent, KEY_LIBRARY_ITEM) as? EdmodoLibraryItem
        return when (transactionType) {
            TransactionType.TYPE_TAKE_QUIZ -> quiz?.let { QuizFragment.takeQuiz(it, quizSubmission) }
            TransactionType.TYPE_VIEW_RESULT -> quiz?.let { QuizFragment.viewResult(it, quizSubmission) }
            TransactionType.TYPE_QUIZ_PREVIEW -> QuizFragment.quizPreview(item, quizContentId)
        }
    }

    /**
     * Stores the mode under the same key that onCreate checks first.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable(KEY_TYPE, transactionType)
        super.onSaveInstanceState(outState)
    }

    override fun createBinding(): ActivityQuizBinding {
        return ActivityQuizBinding.inflate(layoutInflater)
    }

    //region QuizFragment.QuizFragmentListener

    override fun setQuizTitle(title: String?) {
        binding.textviewCenterTitle.text = title
    }

    override val bottomSheetContainerLayout: FrameLayout
        get() = binding.framelayoutQuizBottomSheet

    override val bottomSheetShadeView: View
        get() = binding.viewBottomSheetShade

    //endregion

    companion object {
        private const val KEY_QUIZ = "quiz"
        private const val KEY_QUIZ_SUBMISSION = "quiz_submission"
        private const val KEY_QUIZ_CONTENT_ID = "quiz_content_id"
        private const val KEY_LIBRARY_ITEM = "library_item"
        private const val KEY_TYPE = "type"

        /**
         * The quiz and submission are cached against this Intent under their keys; the submission
         * may be null and is passed through to QuizFragment.takeQuiz as is.
         */
        @JvmStatic
        fun takeQuiz(quiz: Quiz, quizSubmission: QuizSubmission?): Intent {
            val intent = Intent(Edmodo.getInstance(), QuizActivity::class.java)
            CacheHelper.putParcelCache(intent, intent, KEY_QUIZ, quiz)
            CacheHelper.putParcelCache(intent, intent, KEY_QUIZ_SUBMISSION, quizSubmission)
            intent.putExtra(KEY_TYPE, TransactionType.TYPE_TAKE_QUIZ)
            return intent
        }

        @JvmStatic
        fun viewResult(quiz: Quiz?, quizSubmission: QuizSubmission?): Intent {
            val intent = Intent(Edmodo.getInstance(), QuizActivity::class.java)
            CacheHelper.putParcelCache(intent, intent, KEY_QUIZ, quiz)
            CacheHelper.putParcelCache(intent, intent, KEY_QUIZ_SUBMISSION, quizSubmission)
            intent.putExtra(KEY_TYPE, TransactionType.TYPE_VIEW_RESULT)
            return intent
        }

        @JvmStatic
        fun quizPreview(edmodoLibraryItem: EdmodoLibraryItem?, quizContentId: Long): Intent {
            val intent = Intent(Edmodo.getInstance(), QuizActivity::class.java)
            CacheHelper.putParcelCache(intent, intent, KEY_LIBRARY_ITEM, edmodoLibraryItem)
            intent.putExtra(KEY_QUIZ_CONTENT_ID, quizContentId)
            intent.putExtra(KEY_TYPE, TransactionType.TYPE_QUIZ_PREVIEW)
            return intent
        }
    }
}
