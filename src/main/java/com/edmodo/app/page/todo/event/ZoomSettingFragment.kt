/*
 * Lets the user toggle a list of EventOptionItem entries and hands the edited list back to the
 * caller. newInstance stores the list in the arguments under "event_option_item". onCreate reads
 * it back, and onViewCreated, which runs later, feeds it to a ZoomSettingAdapter shown in a
 * vertical RecyclerView. Row clicks arrive through onItemClick, which flips isSelect on the
 * adapter's item and rebinds that row. Choosing the save menu item puts mEventOptionItems into a
 * result intent under the same key, sets RESULT_OK and finishes.
 */
package com.edmodo.app.page.todo.event

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.datastructure.planner.EventOptionItem
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.getParcelableList

class ZoomSettingFragment : BaseFragment(), ZoomSettingViewHolder.OnItemClickViewHolderListener {

    /**
     * Filled in onCreate from the arguments and stays null if none were passed; the save result
     * then carries a null list.
     */
    private var mEventOptionItems: List<EventOptionItem>? = null
    private var mAdapter: ZoomSettingAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_zoom_setting

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mAdapter = ZoomSettingAdapter(this)
        mAdapter?.add(mEventOptionItems)

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context)
        // With no item animator, the rebind after each toggle redraws the row without a change
        // animation.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(
            EdmodoDividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
    }

    override fun getTitle(): String {
        return getString(R.string.zoom_setting)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_save, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.itemSave) {
            val intent = Intent()

            // The extra needs an ArrayList, so the list is copied into one, dropping any null
            // entries on the way.
            intent.putParcelableArrayListExtra("event_option_item", mEventOptionItems?.filterNotNullTo(
                ArrayList()))

            FragmentExtension.setResult(this, Activity.RESULT_OK, intent)
            FragmentExtension.finish(this)

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onItemClick(position: Int) {
        mAdapter?.getItem(position)?.let { item ->
            item.isSelect = !item.isSelect
            // Only this position is rebound, so its checkbox picks up the flipped isSelect value.
            mAdapter?.notifyItemChanged(position, false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, the save item inflated in onCreateOptionsMenu would not appear.
        setHasOptionsMenu(true)

        mEventOptionItems = arguments?.getParcelableList("event_option_item")
    }

    companion object {

        @JvmStatic
        fun newInstance(items: List<EventOptionItem>?): ZoomSettingFragment {
            return ZoomSettingFragment().applyArguments {
                putParcelableArrayList("event_option_item", items?.let { ArrayList(it) })
            }
        }
    }
}
