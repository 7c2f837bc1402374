/*
 * newInstance stores the poll and the tab to open in the arguments, and onCreateView reads them
 * back. It builds an AnswersAdapter over the non-null answers and links the tab strip to the
 * pager. Each page is a PollResultDetailsFragment made from its answer's id.
 */
package com.edmodo.app.page.stream.poll

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.edmodo.androidlibrary.databinding.PollResultFragmentBinding
import com.edmodo.app.base.finish
import com.edmodo.app.model.datastructure.stream.Poll
import com.edmodo.app.model.datastructure.stream.PollAnswer
import com.edmodo.library.core.kotlin.applyArguments

/**
 * The results of a poll: its question, and a tab per answer listing who voted for it, starting on
 * the answer that was tapped.
 */
class PollResultFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = PollResultFragmentBinding.inflate(inflater, container, false)
        val poll = arguments?.getParcelable<Poll>(KEY_POLL)
        // A missing poll or answer list gives an empty pager. Null answers are dropped, so tab
        // indexes count only the non-null ones.
        val answers = poll?.pollAnswers?.filterNotNull().orEmpty()
        binding.textViewQuestion.text = poll?.text
        binding.imageViewClose.setOnClickListener { finish() }
        binding.viewPager.adapter = AnswersAdapter(answers)
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        // The start tab is applied only on first creation, so a restore does not move the pager
        // back to it.
        if (savedInstanceState == null) {
            binding.viewPager.currentItem = arguments?.getInt(KEY_CURRENT_INDEX) ?: 0
        }
        return binding.root
    }

    private inner class AnswersAdapter(private val answers: List<PollAnswer>) :
        FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int = answers.size

        override fun getItem(position: Int): Fragment = PollResultDetailsFragment.newInstance(answers[position].id)

        override fun getPageTitle(position: Int): CharSequence =
            "${answers[position].text.orEmpty()} (${answers[position].voteCount})"
    }

    companion object {
        private const val KEY_POLL = "poll"
        private const val KEY_CURRENT_INDEX = "current_index"

        @JvmStatic
        fun newInstance(poll: Poll?, currentIndex: Int) = PollResultFragment().applyArguments {
            putParcelable(KEY_POLL, poll)
            putInt(KEY_CURRENT_INDEX, currentIndex)
        }
    }
}
