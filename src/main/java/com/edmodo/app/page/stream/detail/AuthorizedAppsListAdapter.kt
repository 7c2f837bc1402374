/*
 * Renders each authorized app as a row with an icon and a name. Each holder stores the app it last
 * bound, so a tap reports that app to the fragment listener. The click handler is set once in
 * init, but it reads the stored app at click time. Rebinding a recycled holder therefore makes
 * taps report the row's current app.
 */
package com.edmodo.app.page.stream.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.AuthorizedApp
import com.edmodo.app.util.Util
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.ui.util.ImageUtil

/**
 * mListener receives row taps, and the second listener is handed on to BaseRecyclerAdapter.
 */
class AuthorizedAppsListAdapter(private val mListener: AuthorizedAppsFragment.AuthorizedAppsFragmentListener?,
                                listener: BaseRecyclerAdapter.BaseRecyclerAdapterListener?) : BaseRecyclerAdapter<AuthorizedApp>(listener) {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.authorized_app_list_item, parent, false)

        return AuthorizedAppsListViewHolder(v)
    }

    /**
     * The hard cast matches onCreateItemViewHolder, which creates only
     * AuthorizedAppsListViewHolder.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AuthorizedAppsListViewHolder).initializeAuthorizedAppView(getItem(position))
    }

    internal inner class AuthorizedAppsListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val mAuthorizedAppName: TextView = itemView.findViewById(R.id.textviewAuthorizedAppName)
        private val mAvatarIcon: ImageView = itemView.findViewById(R.id.imageviewAuthorizedAppIcon)

        /**
         * Replaced on every bind and read by the click handler; it is null before the first bind
         * or when the bound item is null.
         */
        var mAuthorizedApp: AuthorizedApp? = null

        init {
            itemView.apply {
                setOnClickListener {
                    mListener?.onAuthorizedAppClick(mAuthorizedApp)
                }
            }
        }

        fun initializeAuthorizedAppView(authorizedApp: AuthorizedApp?) {
            this.mAuthorizedApp = authorizedApp
            val mAvatarUrl = mAuthorizedApp?.avatarUrl
            val mAppName = mAuthorizedApp?.name
            val context: Context = mAvatarIcon.context
            // A null avatar URL, including one from a null app, falls back to the bundled
            // placeholder; otherwise the URL goes through Util.fixUrl and is loaded with
            // FIT_CENTER.
            if (mAvatarUrl != null) {
                ImageUtil.loadImage(context, Util.fixUrl(mAvatarUrl), 0,
                        ImageView.ScaleType.FIT_CENTER, mAvatarIcon)
            } else {
                val mAvatarIconDrawable = context.resources.getDrawable(R.drawable.ic_apps_placeholder)
                mAvatarIcon.setImageDrawable(mAvatarIconDrawable)
            }
            // A null app or name sets the text to null, which clears any name left over from a
            // recycled row.
            mAuthorizedAppName.text = mAppName
        }
    }
}
