/*
 * Stream adapter that replaces only the create-message header with an enterprise-style header and
 * hands every other row type to StreamAdapter. The header receives the adapter's callback only if
 * that callback is a MessageStreamCallback. It shows the current user's avatar, read from Session
 * each time the header is bound.
 */
package com.edmodo.app.page.group.view

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.databinding.StreamEnterpriseNewMessageHeaderItemBinding
import com.edmodo.app.model.Session
import com.edmodo.app.page.stream.MessageStreamCallback
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.page.stream.list.StreamAdapter
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class EnterpriseGroupStreamAdapter(
    adapterListener: BaseRecyclerAdapter.BaseRecyclerAdapterListener?,
    callback: MessageCallback?
) : StreamAdapter(adapterListener, callback) {

    /**
     * TYPE_CREATE_MESSAGE is handled here; every other type is delegated so the base stream rows keep
     * working.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Because of the `as?` cast, the header gets a null callback when mCallback is not a
        // MessageStreamCallback, and its taps then do nothing.
        return when (viewType) {
            // enterprise new message header
            TYPE_CREATE_MESSAGE ->
                EnterpriseNewMessageHeaderViewHolder(
                    StreamEnterpriseNewMessageHeaderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    mCallback as? MessageStreamCallback
                )
            else -> super.onCreateItemViewHolder(parent, viewType)
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // If the holder is some other class, the safe cast skips binding instead of crashing.
            // The avatar URL is read again on each bind, so a changed avatar shows up after a
            // rebind.
            TYPE_CREATE_MESSAGE -> {
                (holder as? EnterpriseNewMessageHeaderViewHolder)?.setViews(Session.getCurrentUserAvatarLargeImageUrl())
            }
            else -> super.onBindItemViewHolder(holder, position)
        }
    }
}
