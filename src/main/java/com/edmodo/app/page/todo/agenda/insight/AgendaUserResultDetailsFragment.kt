/*
 * Shows a paged list of an agenda's users, either those who viewed it or the rest, and opens a
 * chat with a user from their row. The agenda id, user type and source come from newInstance
 * arguments and are restored from saved state on recreation. getPageResult fetches each page.
 * modifyData posts an AgendaViewCountChanged event with the total count on page 1, and
 * showNoDataView posts a count of zero. Row taps come back through onMessageClick.
 */
package com.edmodo.app.page.todo.agenda.insight

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.model.datastructure.agenda.AgendaUserResult
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.chat.ComposeChatRoomActivity
import com.edmodo.app.track.TrackAgenda
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.applyArguments
import android.os.Parcelable
import com.edmodo.app.model.network.base.PageResult

class AgendaUserResultDetailsFragment : BasePagedFragment<Parcelable, AgendaUserResult, AgendaUserResultDetailsAdapter>(),
    AgendaUserResultDetailsAdapter.OnAgendaUserResultDetailsListener {

    companion object {

        const val USER_RESULT_VIEWED = 0

        /**
         * Any type other than USER_RESULT_VIEWED, including this one, is queried as "assigned".
         */
        const val USER_RESULT_NOT_VIEWED = 1

        fun newInstance(
            agendaId: Long,
            agendaUserType: Int, source: String?
        ): AgendaUserResultDetailsFragment {

            return AgendaUserResultDetailsFragment()
                .applyArguments {
                    putLong("agenda_id", agendaId)
                    putInt("agenda_user_type", agendaUserType)
                    putString("source", source)
                }
        }
    }

    private var agendaId: Long = 0

    private var agendaUserType: Int = 0

    private var source: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (savedInstanceState ?: arguments)?.run {
            agendaId = this.getLong("agenda_id")
            agendaUserType = this.getInt("agenda_user_type")
            source = this.getString("source")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("agenda_id", agendaId)
        outState.putInt("agenda_user_type", agendaUserType)
        outState.putString("source", source)
        super.onSaveInstanceState(outState)
    }

    override fun getLayoutId(): Int {
        return R.layout.poll_result_detail_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = true
    }

    override fun createAdapter() = AgendaUserResultDetailsAdapter(this)

    override suspend fun getPageResult(page: Int): PageResult<AgendaUserResult>? {
        // The status is "viewed" for USER_RESULT_VIEWED and "assigned" for every other type, so
        // type 1 requests assigned users.
        return OneAPI.service.getAgendaUsersByStatus(
            agendaId,
            page,
            when (agendaUserType) {
                USER_RESULT_VIEWED -> "viewed"
                else -> "assigned"
            }
        )
    }

    override suspend fun modifyData(
        data: List<AgendaUserResult>,
        preData: List<AgendaUserResult>,
        showingData: List<AgendaUserResult>,
        isCache: Boolean,
        page: Int
    ): List<AgendaUserResult> {
        // The count event is posted only for page 1, using totalCount from the base class; later
        // pages pass through unchanged.
        if (page == 1) {
            EventBusUtil.post(
                SubscribeEvent.AgendaViewCountChanged(
                    agendaId,
                    agendaUserType,
                    totalCount
                )
            )
        }
        return super.modifyData(data, preData, showingData, isCache, page)
    }

    override fun getNoDataString(): CharSequence? {
        return resources.getString(R.string.no_agenda_user_data)
    }

    override fun showNoDataView() {
        super.showNoDataView()
        // Listeners get a count of 0 whenever the empty view is shown.
        EventBusUtil.post(SubscribeEvent.AgendaViewCountChanged(agendaId, agendaUserType, 0))
    }

    override fun onMessageClick(userResult: AgendaUserResult?) {
        // Nothing happens if the item or its user is null; otherwise a chat compose screen opens
        // with that one user as the participant.
        userResult?.user?.also { user ->
            val participants = arrayListOf<BaseRecipient>()
            participants.add(user as BaseRecipient)
            val intent = ComposeChatRoomActivity.createIntent(participants)
            ActivityUtil.startActivity(activity, intent)
            // Tracking is sent only when a source exists, with the type mapped to "viewed",
            // "not_viewed", or null for any other value.
            this.source?.apply {
                TrackAgenda.InsightMessage().send(
                    this,
                    this@AgendaUserResultDetailsFragment.agendaId,
                    user.id,
                    when (agendaUserType) {
                        USER_RESULT_VIEWED -> "viewed"
                        USER_RESULT_NOT_VIEWED -> "not_viewed"
                        else -> null
                    }
                )
            }
        }
    }

}
