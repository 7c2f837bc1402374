/*
 * Shows a full-screen preview of one attachable read from the "attachment" intent extra, and picks
 * a quiz or assignment-template fragment for the main content area. createIntent stores the extra,
 * and onCreate and createMainContentFragment each read it back and branch on its runtime type, so
 * all three must use the same key. As the QuizFragment listener, the activity puts the quiz title
 * into its own title and hands back the bottom sheet container and shade views from its view
 * binding.
 */
package com.edmodo.app.page.todo

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityQuizItemPreviewBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.quizzes.QuizContent
import com.edmodo.app.page.common.view.UnknownDetailFragment
import com.edmodo.app.page.todo.quiz.QuizFragment
import com.edmodo.app.util.ExceptionLogUtil

class TimelineItemPreviewActivity : BaseActivity<ActivityQuizItemPreviewBinding>(), QuizFragment.QuizFragmentListener {
    override fun createBinding(): ActivityQuizItemPreviewBinding = ActivityQuizItemPreviewBinding.inflate(layoutInflater)

    companion object {
        @JvmStatic
        fun createIntent(attachable: Attachable?) = Intent(Edmodo.getInstance(), TimelineItemPreviewActivity::class.java)
            .apply { putExtra("attachment", attachable) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showBackButton()
        // Only a quiz sets the title here, either a bare QuizContent or a library item wrapping
        // one. A null quiz title falls back to the generic quiz preview string, and every other
        // type leaves the title untouched.
        val attachable = intent.getParcelableExtra<Attachable>("attachment")
        var quiz: QuizContent? = null
        when {
            attachable is EdmodoLibraryItem && attachable.item is QuizContent -> {
                quiz = attachable.item.takeIf { it is QuizContent } as QuizContent?
            }
            attachable is QuizContent -> {
                quiz = attachable
            }
        }
        quiz?.let {
            setQuizTitle(it.title ?: getString(R.string.quiz_preview))
        }
    }

    override fun setStatusBarStyle() {
        // From API 23 the status bar is white and gets the light-status-bar flag so its icons draw
        // dark. Older releases lack that flag and keep the base style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = ContextCompat.getColor(this, android.R.color.white)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            super.setStatusBarStyle()
        }
    }

    override fun createMainContentFragment(): Fragment {
        var fragment: Fragment
        val attachable = intent.getParcelableExtra<Attachable>("attachment")
        when {
            attachable is EdmodoLibraryItem -> {
                // Library type 5 is a quiz, 4 an assignment template.
                fragment = when (attachable.typeInt) {
                    5 -> {
                        if (attachable.item is QuizContent) {
                            val quizContent: QuizContent? = attachable.item.takeIf { it is QuizContent } as QuizContent?
                            quizContent?.id?.let { quizContentId ->
                                QuizFragment.quizPreview(attachable, quizContentId)
                            } ?: QuizFragment.quizPreview(attachable, 0)
                        } else {
                            // Type 5 whose item is not QuizContent is handled like an unknown
                            // type: it is logged and the unknown-detail fragment is shown.
                            ExceptionLogUtil.log(IllegalArgumentException(javaClass.name + " Invalid library type: " + attachable.typeInt))
                            UnknownDetailFragment.newInstance()
                        }
                    }
                    4 -> AssignmentTemplatePreviewFragment.newInstance(attachable)
                    else -> {
                        ExceptionLogUtil.log(IllegalArgumentException(javaClass.name + " Invalid library type: " + attachable.typeInt))
                        UnknownDetailFragment.newInstance()
                    }
                }
            }
            attachable is QuizContent -> {
                // A bare quiz has no library item, so null is passed alongside its id.
                fragment = QuizFragment.quizPreview(null, attachable.id)
            }
            attachable is Assignment -> {
                fragment = AssignmentTemplatePreviewFragment.newInstance(
                    attachable
                )
            }
            else -> {
                ExceptionLogUtil.log(IllegalArgumentException(javaClass.name + " Invalid attachable type"))
                fragment = UnknownDetailFragment.newInstance()
            }
        }
        return fragment
    }

    override fun setQuizTitle(title: String?) {
        setTitle(title)
    }

    override val bottomSheetContainerLayout: FrameLayout
        get() = binding.framelayoutQuizBottomSheet

    override val bottomSheetShadeView: View
        get() = binding.viewBottomSheetShade

}
