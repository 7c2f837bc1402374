/*
 * Hosts the poll composer screen and serves as the data source for CreatePollAdapter. It owns the
 * question text and the mutable list of answer strings, which the adapter reads and writes through
 * the listener methods. State is loaded in onCreate from saved state or arguments, and the list is
 * attached to the RecyclerView in onViewCreated. The attach menu item validates the poll and
 * returns it as the activity result. The question and answers are written to the saved-state
 * bundle, so a recreated fragment rebuilds the same rows.
 */
package com.edmodo.app.page.stream.composer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.setResult
import com.edmodo.app.model.datastructure.stream.Poll
import com.edmodo.app.model.datastructure.stream.PollAnswer
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.kotlin.applyArguments

class CreatePollFragment : BaseFragment(), CreatePollAdapter.CreatePollAdapterListener {

    /**
     * Built with this fragment as its listener at construction, before onCreate fills the list.
     * The adapter only reads the list once it is attached in onViewCreated.
     */
    private val mAdapter = CreatePollAdapter(this)

    /**
     * Answer texts in display order: index i is shown at adapter row i + 2. onCreate replaces the
     * whole list rather than filling it.
     */
    private var mInputTextList = mutableListOf<String>()

    private var questionText: String? = null

    override fun getQuestionText(): String? {
        return questionText
    }

    override fun setQuestionText(questionText: String?) {
        this.questionText = questionText
    }

    override fun getInputTextSize(): Int {
        return mInputTextList.size
    }

    override fun getLayoutId(): Int {
        return R.layout.create_poll_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize the recycler view with a linear layout manager, adapter
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(activity)

        // If the layout has no view with this id, every step below is skipped and no list is
        // shown.
        val recyclerView: RecyclerView? = requireView().findViewById(R.id.recyclerView)
        recyclerView?.let {
            it.layoutManager = layoutManager
        }
        recyclerView?.addItemDecoration(EdmodoDividerItemDecoration(activity, (layoutManager as LinearLayoutManager).orientation))
        recyclerView?.adapter = mAdapter
    }

    override fun onPause() {
        DeviceUtil.hideVirtualKeyboard(activity)
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.composer_attach_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.mnuAttach) {
            addPoll()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * An out-of-range index gives an empty string instead of throwing.
     */
    override fun getInputText(position: Int): String = mInputTextList.getOrNull(position) ?: ""

    override fun setInputText(position: Int, inputText: String?) {
        // Unlike getInputText, an index outside the list throws here. A null text is stored as an
        // empty string.
        mInputTextList[position] = inputText ?: ""
    }

    override fun addInputText() {
        mInputTextList.add("")
    }

    override fun removeInputText(position: Int) {
        // position is an adapter row, so the list index is position - 2. For example, removing row
        // 3 drops index 1. The entry is removed before notifying, so getItemCount already reports
        // the smaller size.
        mInputTextList.removeAt(mAdapter.getListQuestionPosition(position))
        mAdapter.notifyItemRemoved(position)
    }

    override fun getTitle() = getString(R.string.add_poll)

    /**
     * A null or empty question shows one message. Otherwise, no answers, or any blank answer
     * (empty or whitespace only), shows another. A question of spaces passes while an answer of
     * spaces does not. On success, answers are wrapped in PollAnswer objects in list order, and
     * the Poll is returned under the "poll" key before the screen finishes.
     */
    private fun addPoll() {
        if (getQuestionText().isNullOrEmpty()) {
            ToastUtil.showShort(R.string.poll_question_empty_message)
            return
        }
        if (mInputTextList.isEmpty() || mInputTextList.any { it.isBlank() }) {
            ToastUtil.showShort(R.string.poll_answer_empty_message)
            return
        }
        val pollAnswers = ArrayList<PollAnswer>(mInputTextList.size)
        for (answer in mInputTextList) {
            pollAnswers.add(PollAnswer(answer))
        }
        val intent = Intent()
        intent.putExtra("poll", Poll(getQuestionText(), pollAnswers))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        (savedInstanceState ?: arguments)?.let { bundle ->
            val poll = bundle.getParcelable<Poll>("poll")
            if (poll != null) {
                setQuestionText(poll.contentText)
                // Null answers and answers with null text are dropped, so a poll whose answers are
                // [A, null] yields one option.
                mInputTextList = (poll.pollAnswers?.mapNotNull { answer -> answer?.text } ?: emptyList()).toMutableList()
            } else {
                setQuestionText(bundle.getString("question"))
                mInputTextList = (bundle.getStringArray(KEY_INPUT_TEXT_LIST) ?: emptyArray()).toMutableList()
            }

            // An empty result becomes two blank options, which fill rows 2 and 3, the rows not
            // treated as additional.
            if (mInputTextList.isEmpty()) {
                mInputTextList = mutableListOf("", "")
            }
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        // The "poll" key is not written here, so a restore from this bundle takes the question and
        // list path in onCreate.
        outState.putString("question", questionText)
        outState.putStringArray(KEY_INPUT_TEXT_LIST, mInputTextList.toTypedArray())

        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val KEY_INPUT_TEXT_LIST = "input_text_list"

        @JvmStatic
        fun newInstance(poll: Poll?): CreatePollFragment {
            return CreatePollFragment().applyArguments {
                putParcelable("poll", poll)
            }
        }
    }
}
