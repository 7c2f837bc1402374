/*
 * Shows a paged list of voters for one poll answer, loading each page from the API by that
 * answer's id. The id arrives through the arguments set by newInstance and is restored in onCreate
 * from saved state or arguments. It is written back in onSaveInstanceState, so it survives
 * recreation. The fragment acts as its own adapter listener: a message tap on a row opens chat
 * composition with that voter.
 */
package com.edmodo.app.page.stream.poll

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.PollUserResult
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.chat.ComposeChatRoomActivity
import com.edmodo.app.page.common.GeneralErrorFragment
import com.edmodo.app.util.ActivityUtil
import com.edmodo.library.core.kotlin.applyArguments

class PollResultDetailsFragment : BasePagedFragment<Parcelable, PollUserResult, PollResultDetailsAdapter>(),
        PollResultDetailsAdapter.OnPollResultDetailsListener {

    /**
     * The id stays 0 if neither bundle holds the key, and pages are then requested for id 0.
     */
    private var pollAnswerId: Long = 0

    override fun getLayoutId() = R.layout.poll_result_detail_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            // Nested scrolling is enabled on the list so it takes part in scrolling with an
            // enclosing scroll parent.
            isNestedScrollingEnabled = true
        }
    }

    override fun createAdapter(): PollResultDetailsAdapter {
        return PollResultDetailsAdapter(this)
    }

    override suspend fun getPageResult(page: Int): PageResult<PollUserResult> {
        return OneAPI.getService().getPollResultDetailPage(page, pollAnswerId)
    }

    override fun getNoDataString(): String {
        return Edmodo.getStringById(R.string.no_votes_data)
    }

    override fun onMessageClick(userResult: PollUserResult?) {
        val user = userResult?.voter
        // A null result or voter does nothing. Otherwise the chat is started with a one-person
        // list.
        user?.let {
            val userList: MutableList<User> = mutableListOf(user)
            val intent = ComposeChatRoomActivity.createIntent(userList)
            ActivityUtil.startActivity(activity, intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes priority over arguments. Both carry the id under the same key.
        val bundle = savedInstanceState ?: arguments
        bundle?.run {
            pollAnswerId = getLong(EXTRA_KEY_POLL_ANSWER_ID)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong(EXTRA_KEY_POLL_ANSWER_ID, pollAnswerId)
        super.onSaveInstanceState(outState)
    }

    override fun createErrorStateView(error: NetworkError?): Fragment {
        // When there is no error or no status code, 500 is passed as the code.
        return GeneralErrorFragment.newInstance(error?.statusCode ?: 500, 0)
    }

    companion object {
        private const val EXTRA_KEY_POLL_ANSWER_ID = "poll_answer_id"

        fun newInstance(pollAnswerId: Long): PollResultDetailsFragment {
            return PollResultDetailsFragment()
                .applyArguments {
                    putLong(EXTRA_KEY_POLL_ANSWER_ID, pollAnswerId)
                }
        }
    }
}
