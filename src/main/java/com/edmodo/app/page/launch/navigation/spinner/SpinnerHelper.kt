/*
 * Drives a single EdmodoSpinner that is shared by several navigation sections, swapping in a
 * calendar, planner, messaging or parent stream-source adapter together with its selection
 * callback. Each adapter is kept in a field, so returning to a section restores its last selected
 * position. requestParentStreamSources loads containers and the current user from the network and
 * the cache at the same time, falls back to the cache when a request fails, and keeps only parent
 * channels. On the UI thread it then rebuilds the stream-source adapter, keeping the previous
 * selection when it still exists. The SpinnerListener is told when the selected source changes or
 * when no sources are found.
 */
package com.edmodo.app.page.launch.navigation.spinner

import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.ParentStreamSource
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.common.NavigationSpinnerAdapter
import com.edmodo.app.page.todo.calendar.adapter.CalendarSpinnerAdapter
import com.edmodo.app.widget.EdmodoSpinner
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.withUI
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.Job

class SpinnerHelper(private val listener: SpinnerListener, private val spinner: EdmodoSpinner) {

    /**
     * Adapters are created on first setup and then reused, so their selectedItemPosition survives
     * while the spinner shows another section.
     */
    private var plannerSpinnerAdapter: NavigationSpinnerAdapter<*>? = null
    private var calendarSpinnerAdapter: NavigationSpinnerAdapter<*>? = null
    private var messagingSpinnerAdapter: NavigationSpinnerAdapter<*>? = null
    private var streamSourceSpinnerAdapter: StreamSourceSpinnerAdapter? = null

    /**
     * The in-flight stream-source load, kept so that a new request can cancel the previous one.
     */
    private var streamSourcesJob: Job? = null

    init {
        spinner.apply {
            background = context.getDrawable(R.drawable.planner_closed_spinner_background)
            // Swaps the background between the open and closed drawables as the dropdown shows and
            // hides.
            setSpinnerEventsListener(object : EdmodoSpinner.OnSpinnerEventsListener {
                override fun onSpinnerOpened() {
                    background = context.getDrawable(R.drawable.planner_open_spinner_background)
                }

                override fun onSpinnerClosed() {
                    background = context.getDrawable(R.drawable.planner_closed_spinner_background)
                }
            })
        }
    }

    fun setupCalendarSpinner(switchCalendarTabFragment: () -> Unit) {
        val adapter = calendarSpinnerAdapter ?: CalendarSpinnerAdapter(spinner.context)
            .also { calendarSpinnerAdapter = it }
        spinner.apply {
            this.adapter = adapter
            // Restores the stored choice. Any selection callback for this same position equals
            // selectedItemPosition and is ignored, so the fragment is not switched again.
            setSelection(adapter.selectedItemPosition)
            setOnItemSelectedListener { position ->
                if (position != adapter.selectedItemPosition) {
                    adapter.selectedItemPosition = position
                    switchCalendarTabFragment()
                }
            }
            // Only the calendar uses a fixed width. The other sections reset the width to wrap
            // content, undoing this value.
            layoutParams.width = resources.getDimensionPixelOffset(R.dimen.calendar_spinner_width)
        }
    }

    fun setupPlannerSpinner(switchPlannerTabFragment: () -> Unit) {
        val adapter = plannerSpinnerAdapter ?: PlannerSpinnerAdapter(spinner.context)
            .also { plannerSpinnerAdapter = it }
        spinner.apply {
            this.adapter = adapter
            setSelection(adapter.selectedItemPosition)
            setOnItemSelectedListener { position ->
                if (position != adapter.selectedItemPosition) {
                    adapter.selectedItemPosition = position
                    switchPlannerTabFragment()
                }
            }
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    fun setupMessagesSpinner(switchChatRoomsFragment: () -> Unit) {
        val adapter = messagingSpinnerAdapter ?: MessagingSpinnerAdapter(spinner.context)
            .also { messagingSpinnerAdapter = it }
        spinner.apply {
            this.adapter = adapter
            setSelection(adapter.selectedItemPosition)
            setOnItemSelectedListener { position ->
                if (position != adapter.selectedItemPosition) {
                    adapter.selectedItemPosition = position
                    switchChatRoomsFragment()
                }
            }
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    fun getSelectedStreamSource(): ParentStreamSource? {
        return streamSourceSpinnerAdapter?.getSelectedStreamSource()
    }

    fun setupParentStreamSpinner(
        streamSourceList: List<ParentStreamSource>? = null,
        replaceSpinner: Boolean) {
        // Takes the passed list, else the current adapter's data, else an empty array. For
        // example, passing null rebuilds the adapter from the data it already holds.
        val dataSource = streamSourceList?.toTypedArray()
            ?: streamSourceSpinnerAdapter?.data
            ?: emptyArray()
        // Read before the adapter is replaced, because afterwards getSelectedStreamSource reads
        // the new adapter.
        val selectedStreamSource = getSelectedStreamSource()

        // try to find selected stream source if not matched then default is first item
        val index = dataSource.indexOfFirst { it.isSameWith(selectedStreamSource) }
        // indexOfFirst gives -1 when no item matches, and max turns that into 0. For example, if
        // the old source is missing from a three-item list, item 0 is selected.
        val selectedIndex = max(0, index)

        val adapter = StreamSourceSpinnerAdapter(spinner.context, dataSource)
        streamSourceSpinnerAdapter = adapter
        adapter.selectedItemPosition = selectedIndex

        // Replace the spinner content when requested or when it already shows stream sources
        if (replaceSpinner || spinner.adapter is StreamSourceSpinnerAdapter) {
            spinner.adapter = adapter
            spinner.setSelection(selectedIndex)
            spinner.setOnItemSelectedListener { position ->
                if (position != adapter.selectedItemPosition) {
                    adapter.selectedItemPosition = position
                    getSelectedStreamSource()?.let {
                        listener.onParentsStreamSourceChanged(it)
                    }
                }
            }
        }

        // Fires when the effective selection differs from the one before, such as on the first
        // load or after a fallback to item 0. It fires even if the spinner was not replaced.
        getSelectedStreamSource()?.let {
            if (!it.isSameWith(selectedStreamSource))
                listener.onParentsStreamSourceChanged(it)
        }
    }

    fun requestParentStreamSources() {
        // Cancels only a job that is still active. A finished job is simply replaced.
        streamSourcesJob?.run {
            if (isActive) cancel(CancellationException("reload stream sources!"))
        }
        // All four requests start before any await, so the network and cache reads run
        // concurrently.
        streamSourcesJob = spinner.launchIO {
            // request all channels and courses updates for the parent stream options
            val dataDef = asyncIO { OneAPI.service.getParentStreamsContainers() }

            // request current user updates for parent channels
            val currentUserDef = asyncIO { OneAPI.service.getMe() }

            // request cached all channels and courses for the parent stream options
            val cachedDataDef = asyncIO { OneAPI.cache.getParentStreamsContainers() }

            // request cached current user updates for parent channels
            val currentUserCacheDef = asyncIO { OneAPI.cache.getMe() }

            // runCatching turns a failed await into a failed Result instead of ending the
            // coroutine. The network containers and the parent streams collected from the user are
            // then merged, and only parent channels are kept.
            val parentStreamsRequest = spinner.runCatching { dataDef.await() }
            val currentUserRequest = spinner.runCatching { currentUserDef.await() }
            val cachedParentStreamsRequest = spinner.runCatching { cachedDataDef.await() }
            val cachedCurrentUser = spinner.runCatching { currentUserCacheDef.await() }

            // fall back to the cached data when a request fails
            val streamSources = listOf(
                parentStreamsRequest.recoverCatching { cachedParentStreamsRequest.getOrThrow() }
                    .getOrDefault(emptyList()),
                currentUserRequest.recoverCatching { cachedCurrentUser.getOrThrow() }
                    .getOrNull().collectParentStreams())
                    .flatten()
                    .filter { it.isParentChannel }

            // A non-empty list rebuilds the adapter and forces it onto the spinner. Otherwise the
            // listener is told there are no sources.
            withUI {
                if (streamSources.isNotEmpty()) {
                    setupParentStreamSpinner(streamSources, true)
                } else {
                    listener.onParentsStreamSourceEmpty()
                }
            }
        }
    }

    /**
     * Compares type, id and announcement flag through safe calls, so two nulls are equal. A null
     * receiver matches a non-null source only if all three of the source's fields are null.
     */
    private fun ParentStreamSource?.isSameWith(source: ParentStreamSource?): Boolean {
        return this?.streamSourceType == source?.streamSourceType
                && this?.streamSourceId == source?.streamSourceId
                && this?.streamAnnouncementEnable == source?.streamAnnouncementEnable
    }

    /**
     * Reduces AdapterView.OnItemSelectedListener to a position-only lambda. onNothingSelected is
     * ignored.
     */
    private fun EdmodoSpinner.setOnItemSelectedListener(onItemSelected: (Int) -> Unit) {
        setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // do nothing
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                onItemSelected(position)
            }
        })
    }

    /**
     * Implemented by the host to react to stream-source selection changes and to an empty source
     * list.
     */
    interface SpinnerListener {
        fun onParentsStreamSourceChanged(source: ParentStreamSource)
        fun onParentsStreamSourceEmpty()
    }
}
