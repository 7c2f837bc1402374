/*
 * Lays out the poll composer as one flat list: a question field at row 0, an "Answers" header at
 * row 1, one editable row per answer option, and an add button in the last row. The adapter keeps
 * no data of its own. Every count, text read and text write goes through
 * CreatePollAdapterListener, so the listener's answer list must change before the matching notify
 * call. A row's list index is its position minus two, and the row type is worked out from the
 * position each time it is asked for.
 */
package com.edmodo.app.page.stream.composer

import android.text.Editable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ComposerMessageBodyItemBinding
import com.edmodo.androidlibrary.databinding.ListItemSectionHeaderBinding
import com.edmodo.androidlibrary.databinding.PollOptionItemBinding
import com.edmodo.app.page.common.view.SectionHeaderViewHolder
import com.edmodo.app.page.common.view.TextButtonPositiveViewHolder
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.page.stream.composer.view.MessageBodyViewHolder
import com.edmodo.app.page.stream.composer.views.PollOptionViewHolder
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.base.TextWatcherAdapter
import com.edmodo.library.ui.adapter.getString

class CreatePollAdapter(private val mListener: CreatePollAdapterListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Unknown view types are logged and get a placeholder holder rather than throwing, and
     * onBindViewHolder then leaves that holder untouched.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_QUESTION_EDIT_TEXT -> {
                val binding = ComposerMessageBodyItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MessageBodyViewHolder(binding)
            }
            TYPE_SECTION_HEADER -> {
                val binding = ListItemSectionHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                SectionHeaderViewHolder(binding)
            }
            TYPE_FLOATING_LABEL_EDIT_TEXT -> {
                val binding = PollOptionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                PollOptionViewHolder(binding)
            }
            TYPE_TEXT_BUTTON -> TextButtonPositiveViewHolder.inflate(parent)
            else -> {
                ExceptionLogUtil.log(IllegalArgumentException(CreatePollAdapter::class.java.name + " Invalid type: " + viewType))
                UnknownTypeViewHolder(ViewUtil.inflateView(UnknownTypeViewHolder.LAYOUT_ID, parent))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = when (getItemViewType(position)) {
        TYPE_QUESTION_EDIT_TEXT -> {
            (holder as MessageBodyViewHolder).setBody(mListener.getQuestionText(), holder.getString(R.string.your_question), object : TextWatcherAdapter {
                override fun afterTextChanged(s: Editable?) {
                    mListener.setQuestionText(s.toString())
                }
            }, true)
        }
        TYPE_SECTION_HEADER -> (holder as SectionHeaderViewHolder).setSectionName(R.string.answers)
        TYPE_FLOATING_LABEL_EDIT_TEXT -> {
            // Row 2 is list index 0, row 3 is index 1, and so on.
            val listQuestionPosition = getListQuestionPosition(position)
            // Options after the first two (positions 2 and 3) are additional ones
            val isAdditionalPollOption = position >= 4

            (holder as PollOptionViewHolder).setViews(R.string.option, mListener.getInputText(listQuestionPosition), object : TextWatcherAdapter {
                // The index is read from the holder's current position, so text typed into a row
                // goes to the index the row has now.
                override fun afterTextChanged(s: Editable?) {
                    val currentPosition = holder.adapterPosition
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        mListener.setInputText(getListQuestionPosition(currentPosition), s.toString())
                    }
                }
            }, isAdditionalPollOption, mListener)
        }
        // The new empty option must be added before notifying, because itemCount - 2 is read after
        // the list grows and then names the slot the new option takes; the button moves down one
        // row.
        TYPE_TEXT_BUTTON -> (holder as TextButtonPositiveViewHolder).setViews(R.string.add_answer) {
            mListener.addInputText()
            // With two answers, itemCount goes from 5 to 6 after addInputText, so row 4 is
            // announced as inserted and the button shifts to row 5.
            notifyItemInserted(itemCount - 2)
        }
        else -> Unit
    }

    // Question, section header and add button besides the options
    override fun getItemCount(): Int = mListener.getInputTextSize() + 3

    /**
     * Positions 0 and 1 are matched before the last-row test. With no answers (itemCount 3), row 2
     * is the button. With two answers (itemCount 5), rows 2 and 3 are options and row 4 is the
     * button.
     */
    override fun getItemViewType(position: Int): Int = when (position) {
        POSITION_QUESTION -> TYPE_QUESTION_EDIT_TEXT
        POSITION_SECTION_HEADER -> TYPE_SECTION_HEADER
        itemCount - 1 -> TYPE_TEXT_BUTTON
        else -> TYPE_FLOATING_LABEL_EDIT_TEXT
    }

    /**
     * Converts an adapter row to an answer list index. The result is only meaningful for option
     * rows, since rows 0 and 1 give negative indexes.
     */
    fun getListQuestionPosition(position: Int): Int = position - 2

    companion object {
        private const val TYPE_QUESTION_EDIT_TEXT = 0
        private const val TYPE_SECTION_HEADER = 1
        private const val TYPE_FLOATING_LABEL_EDIT_TEXT = 2
        private const val TYPE_TEXT_BUTTON = 3

        /**
         * Row positions of the two fixed rows. The button has no constant because its row moves
         * with the answer count.
         */
        private const val POSITION_QUESTION = 0
        private const val POSITION_SECTION_HEADER = 1
    }

    /**
     * Implemented by whatever owns the poll data. The indexes for getInputText and setInputText
     * are answer list indexes, already shifted down by two.
     */
    interface CreatePollAdapterListener {

        fun getQuestionText(): String?
        fun setQuestionText(questionText: String?)

        fun getInputTextSize(): Int
        fun getInputText(position: Int): String
        fun setInputText(position: Int, inputText: String?)
        fun addInputText()
        /**
         * The fragment's implementation receives an adapter row position and converts it to a list
         * index itself.
         */
        fun removeInputText(position: Int)
    }
}
