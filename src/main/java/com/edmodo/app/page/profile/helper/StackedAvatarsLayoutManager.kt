/*
 * Shows one large avatar, or two or three stacked ones, for a list of users, optionally leaving
 * out one user by ID. setAvatars counts the users left after that exclusion, loads that many
 * small-avatar URLs through ImageUtil into the matching views, then sets which of the four views
 * are visible. The four views are looked up once at construction, so the container must already
 * hold all of them.
 */
package com.edmodo.app.page.profile.helper

import android.view.View
import android.widget.ImageView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.library.ui.util.ImageUtil

/**
 * Means the excluded user was not found or no exclusion was asked for; no list position equals it,
 * so nothing is filtered out.
 */
private const val INVALID_INDEX = -1

/**
 * View based layout manager which displays varying amounts of avatar icons depending on the size
 * of a collection passed in.
 *
 * @param stackedAvatarsContainer View which contains the expected four nested ImageViews within
 * the stacked_avatars_layout.xml layout.
 */
class StackedAvatarsLayoutManager(stackedAvatarsContainer: View) {

    private val mStackedAvatarImageViewTop =
        stackedAvatarsContainer.findViewById(R.id.imageviewStackedAvatarTop) as ImageView

    private val mStackedAvatarImageViewMiddle =
        stackedAvatarsContainer.findViewById(R.id.imageviewStackedAvatarMiddle) as ImageView

    private val mStackedAvatarImageViewBottom =
        stackedAvatarsContainer.findViewById(R.id.imageviewStackedAvatarBottom) as ImageView

    private val mSingleAvatarImageView =
        stackedAvatarsContainer.findViewById(R.id.imageviewSingleAvatar) as ImageView

    /**
     * Sets the avatars contained within the stacked layout.
     *
     * @param excludeUserId User ID to exclude from the list of avatar images
     * @param users         Users with avatar icons to appear in the stacked control
     */
    fun setAvatars(users: List<User>, excludeUserId: Long) {
        //show blank images
        if (users.isEmpty()) {
            showDefaultState()
            return
        }

        val context = mSingleAvatarImageView.context

        // An ID of zero or below means no exclusion, so the list is not searched.
        val userIdExclusionIndex = when (excludeUserId > 0) {
            true -> findUserPositionInList(users, excludeUserId)
            else -> INVALID_INDEX
        }

        // The count drops by one only when the excluded user is really in the list; five users
        // including the excluded one give 4, which lands in the three-avatar branch.
        val count = when (userIdExclusionIndex >= 0) {
            true -> users.size - 1
            else -> users.size.coerceAtLeast(0)
        }

        // A count of 0 happens when the only user is the excluded one, and any count of 3 or more
        // shows just three avatars, with smaller circles than the two-avatar layout.
        when (count) {
            0 -> showDefaultState()
            1 -> {
                val avatars = getAvatarUrls(users, 1, userIdExclusionIndex)
                ImageUtil.loadUserAvatarImage(context, avatars[0], mSingleAvatarImageView)
                show1Avatar()
            }

            2 -> {
                val avatars = getAvatarUrls(users, 2, userIdExclusionIndex)
                ImageUtil.loadUserAvatarImage(context,
                        avatars[0], mStackedAvatarImageViewTop, ImageUtil.CircleRadius.MIDDLE)
                ImageUtil.loadUserAvatarImage(context,
                        avatars[1], mStackedAvatarImageViewBottom, ImageUtil.CircleRadius.MIDDLE)
                show2Avatars()
            }

            else -> {
                val avatars = getAvatarUrls(users, 3, userIdExclusionIndex)
                ImageUtil.loadUserAvatarImage(context,
                        avatars[0], mStackedAvatarImageViewTop, ImageUtil.CircleRadius.SMALL)
                ImageUtil.loadUserAvatarImage(context,
                        avatars[1], mStackedAvatarImageViewMiddle, ImageUtil.CircleRadius.SMALL)
                ImageUtil.loadUserAvatarImage(context,
                        avatars[2], mStackedAvatarImageViewBottom, ImageUtil.CircleRadius.SMALL)
                show3Avatars()
            }
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps each hidden view's space in the layout, so switching states
     * does not change the container's size.
     */
    private fun show1Avatar() {
        mSingleAvatarImageView.visibility = View.VISIBLE
        mStackedAvatarImageViewTop.visibility = View.INVISIBLE
        mStackedAvatarImageViewMiddle.visibility = View.INVISIBLE
        mStackedAvatarImageViewBottom.visibility = View.INVISIBLE
    }

    private fun show2Avatars() {
        mSingleAvatarImageView.visibility = View.INVISIBLE
        mStackedAvatarImageViewTop.visibility = View.VISIBLE
        mStackedAvatarImageViewMiddle.visibility = View.INVISIBLE
        mStackedAvatarImageViewBottom.visibility = View.VISIBLE
    }

    private fun show3Avatars() {
        mSingleAvatarImageView.visibility = View.INVISIBLE
        mStackedAvatarImageViewTop.visibility = View.VISIBLE
        mStackedAvatarImageViewMiddle.visibility = View.VISIBLE
        mStackedAvatarImageViewBottom.visibility = View.VISIBLE
    }

    /**
     * Used for an empty list or when every user is excluded.
     */
    private fun showDefaultState() {
        ImageUtil.applyDefaultAvatarToImageView(mSingleAvatarImageView.context, mSingleAvatarImageView)
        show1Avatar()
    }

    /**
     * Returns the first match, so with duplicate IDs only the first occurrence is excluded.
     */
    private fun findUserPositionInList(users: List<User>, userId: Long): Int {
        users.indices.forEach { position ->
            if (users[position].id == userId) {
                return position
            }
        }
        return INVALID_INDEX
    }

    /**
     * Filtering runs before take, so the excluded user never uses up a slot; IDs 5, 7, 9 and 11
     * with 7 excluded yield the avatars of 5, 9 and 11.
     */
    private fun getAvatarUrls(users: List<User>, avatarsRequested: Int, excludePosition: Int) =
        users
            .filterIndexed { index, user -> index != excludePosition  }
            .map { user -> user.smallAvatar }
            .take(avatarsRequested)

    companion object {
        val LAYOUT_ID = R.layout.stacked_avatars_layout

        // Exposes the ID as a plain static field to Java callers.
        @JvmField
        val CONTAINER_VIEW_ID = R.id.stackedAvatarsContainer
    }
}
