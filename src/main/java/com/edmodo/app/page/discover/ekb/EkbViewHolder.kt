/*
 * Supplies a RecyclerView row whose only behavior is a visit button. The button opens the
 * discoverEkbUrl from the current app settings in a custom browser tab. create inflates the row,
 * and init wires the button once per holder.
 */
package com.edmodo.app.page.discover.ekb

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.util.BrowserUtil
import com.edmodo.app.util.ViewUtil

@Deprecated("If Discover v2 is available, this can be deleted")
class EkbViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    companion object {
        fun create(parent: ViewGroup): EkbViewHolder {
            val itemView = ViewUtil.inflateView(R.layout.list_item_discvoer_ekb, parent)
            return EkbViewHolder(itemView)
        }
    }

    init {
        initView(itemView)
    }

    private fun initView(itemView: View) {
        itemView.findViewById<TextView>(R.id.btnVisit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val context = itemView.context
                // The URL is read at click time, so a settings change made after the row was
                // created still takes effect.
                val url = AppSettings.current.discoverEkbUrl
                BrowserUtil.launchEdmodoCustomTab(context, url)
            }
        })
    }
}
