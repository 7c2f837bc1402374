/*
 * Subclasses are created with a user parcelable in the arguments, which onCreate reads.
 * onViewCreated loads the badges and then calls the loadPeopleSection hook inside the same
 * coroutine and try. showSection is the common path for both sections: it fills the adapter and
 * makes the title and grid visible, and it never hides them again.
 */
package com.edmodo.app.page.profile

import android.os.Bundle
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.profile.view.BadgeSectionAdapter
import com.edmodo.app.page.profile.view.MoreItemsGridAdapter
import com.edmodo.app.util.ActivityUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * The sections under a profile's header, for the user in the "user" argument: the user's badges,
 * then the people section a subclass fills (connections, classmates). A section without items
 * stays hidden; a tap on the "more" cell opens the full list.
 */
abstract class ProfileSectionsFragment : BaseFragment() {

    /**
     * Null when the argument is missing, and then nothing is loaded.
     */
    protected var mUser: User? = null

    override fun getLayoutId() = R.layout.profile_sections_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mUser = arguments?.getParcelable("user")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a user, neither section is requested.
        val user = mUser ?: return
        launchUI {
            try {
                val badges = withIO { OneAPI.service.getAwardedBadges(user.id) }
                // The total is passed apart from the items because the server's count can be
                // larger than the items returned, and isMoreCell compares the two.
                showSection(R.id.tvBadgesTitle, R.id.gvBadges, BadgeSectionAdapter(), badges.total,
                    badges.data.orEmpty()) {
                    // The badge click ignores the position, so any cell opens the full badge list.
                    ActivityUtil.startActivity(context, BadgeListActivity.createIntent(user.id, "user"))
                }
                // Runs only after the badges succeed. A NetworkError from the badges skips the
                // people section, and one from the subclass is caught by the same handler.
                loadPeopleSection(user)
            } catch (e: NetworkError) {
                LogUtil.e(e) { "Unable to load the profile sections." }
            }
        }
    }

    /** Fills the people section with showPeopleSection; none by default. */
    protected open suspend fun loadPeopleSection(user: User) {}

    protected fun <T> showPeopleSection(
        title: String, adapter: MoreItemsGridAdapter<T>, total: Int, items: List<T>, onClick: (position: Int) -> Unit
    ) {
        // The title text is set even when items is empty, though in that case the title stays
        // hidden.
        view?.findViewById<TextView>(R.id.tvPeopleTitle)?.text = title
        showSection(R.id.tvPeopleTitle, R.id.gvPeople, adapter, total, items, onClick)
    }

    /** Whether the cell at [position] is the "more" cell of a section showing [total] items. */
    protected fun isMoreCell(adapter: MoreItemsGridAdapter<*>, total: Int, position: Int) =
        total > adapter.count && position == adapter.count - 1

    private fun <T> showSection(
        titleId: Int, gridId: Int, adapter: MoreItemsGridAdapter<T>, total: Int, items: List<T>,
        onClick: (position: Int) -> Unit
    ) {
        // An empty list returns before any view is touched, so the section keeps its current
        // visibility and listener.
        if (items.isEmpty()) return
        adapter.setItems(total, items)
        view?.findViewById<View>(titleId)?.visibility = View.VISIBLE
        // view is null if the view was destroyed while the request ran; the safe calls then skip
        // the update.
        view?.findViewById<GridView>(gridId)?.apply {
            visibility = View.VISIBLE
            this.adapter = adapter
            // Only the position is passed on, so callers use isMoreCell to tell the more cell from
            // an item; with a total of 10 and an adapter count of 6, position 5 is the more cell.
            setOnItemClickListener { _, _, position, _ -> onClick(position) }
        }
    }
}
