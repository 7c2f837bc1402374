/*
 * Lists each quiz question alongside the user's current answer for an overview screen, and totals
 * the scores. resetData pairs the submitter's questions with the answers it returns by index; it
 * runs once from init and must be called again after answers change, because the list is a
 * snapshot. The score and graded helpers read that same list, so they reflect the last reset, not
 * the submitter's live state.
 */
package com.edmodo.app.page.todo.quiz.taking

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.ListItemQuizQuestionBinding
import com.edmodo.app.model.datastructure.quizzes.QuizAnswer
import com.edmodo.app.model.datastructure.quizzes.QuizQuestion
import com.edmodo.app.page.todo.quiz.TransactionType
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class QuizOverViewAdapter(private val type: TransactionType, private val listener: QuizOverViewAdapterListener, private val quizSubmitter: QuizSubmitter) :
    BaseRecyclerAdapter<Pair<QuizQuestion?, QuizAnswer?>>() {

    interface QuizOverViewAdapterListener {
        fun onQuestionItemClick(position: Int)
    }

    init {
        resetData()
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ListItemQuizQuestionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return QuizOverViewHolder(binding)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val pair = getItem(position)
        if (pair != null) {
            val question = pair.first
            val answer = pair.second
            // The position is captured at bind time, so the click reports the index this row was
            // bound with.
            holder.itemView.setOnClickListener {
                listener.onQuestionItemClick(position)
            }
            (holder as? QuizOverViewHolder)?.apply {
                setData(position, type, question, answer)
            }
        }
    }

    fun resetData() {
        val quizQuestions = quizSubmitter.quizQuestions
        // The answer for question i is looked up by index i; when the submitter has no questions,
        // null is passed to setList.
        val list = quizQuestions?.mapIndexed { index, quizQuestion -> Pair(quizQuestion, quizSubmitter.getQuizUserAnswer(index)) }
        setList(list)
    }

    /**
     * Each question's maximum is taken as the points of its first answer option; for example,
     * questions whose first options carry 2 and 3 points give 5, and a question with no options
     * adds 0.
     */
    fun getTotalScore(): Float {
        var total = 0f
        for (pair in getList()) {
            total += pair?.first?.answers?.getOrNull(0)?.points?.toFloat() ?: 0f
        }
        return total
    }

    /**
     * Sums the points on each stored user answer, with a missing answer or missing points counting
     * as 0.
     */
    fun getUserScore(): Float {
        var total = 0f
        for (pair in getList()) {
            total += pair?.second?.points?.toFloat() ?: 0f
        }
        return total
    }

    /**
     * True unless some answer has status "ungraded"; an empty list or answers with a null status
     * also give true.
     */
    fun getGraded(): Boolean {
        return !getList().any { it?.second?.status == "ungraded" }
    }
}
