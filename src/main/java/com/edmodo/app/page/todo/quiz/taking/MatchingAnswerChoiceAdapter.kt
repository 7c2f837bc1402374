/*
 * Lists answer-choice strings, with one MatchingAnswerChoiceViewHolder per string, and hands each
 * holder the listener given to the constructor. The list is set once, at construction, and every
 * row uses the same single view type.
 */
package com.edmodo.app.page.todo.quiz.taking

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.databinding.QuizTakingMatchingAnswerChoiceBinding
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class MatchingAnswerChoiceAdapter(answerChoices: List<String>?, private val listener: MatchingAnswerChoiceViewHolder.AnswerChoiceViewHolderListener) : BaseRecyclerAdapter<String>(){
   init {
       setList(answerChoices)
   }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Calls the binding's static inflate reflectively with a null receiver and does not attach
        // to the parent, then casts the result to the binding type.
        val sd  = QuizTakingMatchingAnswerChoiceBinding::class.java
                .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                .invoke(null, LayoutInflater.from(parent.context), parent, false)
        return MatchingAnswerChoiceViewHolder(sd as QuizTakingMatchingAnswerChoiceBinding, listener)
    }

    /**
     * The safe cast leaves any other holder type untouched rather than throwing.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? MatchingAnswerChoiceViewHolder)?.setAnswerChoice(getItem(position))
    }
}
