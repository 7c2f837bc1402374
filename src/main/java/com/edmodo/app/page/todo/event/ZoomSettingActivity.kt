/*
 * Hosts a ZoomSettingFragment on a single-fragment screen whose back button shows a close icon,
 * handing it the option items read from the launching Intent under the key createIntent writes.
 */
package com.edmodo.app.page.todo.event

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.datastructure.planner.EventOptionItem

/**
 * @see com.edmodo.app.page.todo.event.ZoomSettingFragment
 */
class ZoomSettingActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showBackButton(R.drawable.svg_ic_close_black)

    }

    override fun createMainContentFragment(): Fragment {
        val items = intent.getParcelableArrayListExtra<EventOptionItem>("event_option_item")
        return ZoomSettingFragment.newInstance(items)
    }

    companion object {
        fun createIntent(items : List<EventOptionItem?>?): Intent {
            val intent = Intent(Edmodo.getInstance(), ZoomSettingActivity::class.java)
            // Null entries are dropped before storing; a null list is stored as a null extra,
            // which createMainContentFragment then reads back as null.
            intent.putParcelableArrayListExtra("event_option_item",  items?.filterNotNullTo(ArrayList()))
            return intent
        }
    }
}
