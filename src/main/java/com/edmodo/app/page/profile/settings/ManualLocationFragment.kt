/*
 * Builds the search screen: it styles the SearchView's text field, sends text changes through a
 * debounce, and attaches a ManualLocationAdapter to the RecyclerView. Each keystroke stores the
 * keyword and reschedules a single runnable on the handler, so only the last keyword within the
 * delay reaches the adapter. Selecting a row returns the chosen name and the last typed keyword to
 * the host as a RESULT_OK result, then finishes. onDestroy drops pending runnables and cancels the
 * adapter's search.
 */
package com.edmodo.app.page.profile.settings

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.FragmentExtension
import com.edmodo.library.core.kotlin.getColor

/**
 *
 * This fragment holds the manual search views and interracting with adapter
 * to show search results.
 *
 */
class ManualLocationFragment : BaseFragment(), ManualLocationAdapter.OnItemSelectedListener {

    private var mAdapter : ManualLocationAdapter? = null

    /**
     * Bound to the looper of the thread that creates the fragment, and the runnable runs on that
     * thread.
     */
    private val mHandler = Handler()

    /**
     * Latest SearchView text. The runnable reads it when it fires, and it is returned as
     * FIELD_LOCATION_SEARCH on selection.
     */
    private var mKeyword: String? = null

    private val mRunnable = object : Runnable {

        override fun run() {

            mAdapter?.updateKeyword(mKeyword)
        }
    }

    override fun getLayoutId(): Int {

        return R.layout.manual_location_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val searchView = requireView().findViewById<SearchView>(R.id.svKeyword)
        // search_src_text is the SearchView's inner text field. The null-safe calls skip styling
        // if it is not found.
        val editText = searchView?.findViewById<SearchView.SearchAutoComplete>(androidx.appcompat.R.id.search_src_text)
        editText?.setHintTextColor(editText.getColor(R.color.secondary_text))
        editText?.setTextColor(Color.BLACK)
        // getDimension returns pixels, so COMPLEX_UNIT_PX applies that value without scaling it
        // again.
        editText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.context.resources.getDimension(R.dimen.font_body))
        val searchViewNotNull = requireView().findViewById<View>(R.id.svKeyword) as SearchView?
        searchViewNotNull?.setOnQueryTextListener(object : SearchView.OnQueryTextListener{

            override fun onQueryTextChange(newText: String?): Boolean {

                updateKeyword(newText)
                // Returning false leaves the SearchView's default handling in place.
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {

                return false
            }
        })

        // The runnable uses mAdapter?., so a run before this assignment does nothing.
        mAdapter = ManualLocationAdapter()
        mAdapter?.setOnItemSelectedListener(this)
        requireView().findViewById<RecyclerView>(R.id.rvLocation)?.layoutManager =  LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvLocation)?.adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.rvLocation)?.addItemDecoration(DividerItemDecoration(requireView().findViewById<RecyclerView>(R.id.rvLocation).context, DividerItemDecoration.VERTICAL));
    }

    override fun onItemSelected(i: Int, view: View) {

        val intent = Intent()
        // getItemText gives null for a stale index, so this extra can be null.
        intent.putExtra(ManualLocationActivity.FIELD_LOCATION_NAME, mAdapter?.getItemText(i))
        // This is the last text typed. If the user taps while a debounce is still pending, it can
        // differ from the keyword behind the shown rows.
        intent.putExtra(ManualLocationActivity.FIELD_LOCATION_SEARCH, mKeyword)
        FragmentExtension.setResult(this, Activity.RESULT_OK, intent)
        FragmentExtension.finish(this)
    }

    override fun getTitle(): String {

        return getString(R.string.location)
    }

    // Debounces the search so it runs 700 ms after the last keystroke
    private fun updateKeyword(keyword: String?) {

        mKeyword = keyword
        mHandler.removeCallbacks(mRunnable)
        // For example, keys typed at 0, 300 and 500 ms each remove the pending post, so only the
        // last one fires, at 1200 ms.
        mHandler.postDelayed(mRunnable, 700)
    }

    override fun onDestroy() {

        // A null token removes every pending callback and message on this handler, so the runnable
        // cannot reach the adapter after release.
        mHandler.removeCallbacksAndMessages(null)
        mAdapter?.release()
        super.onDestroy()
    }
}
