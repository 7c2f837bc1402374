/*
 * Scroll listener that hands a list row's video container to EdmPlayerManager. When scrolling goes
 * idle, findAutoPlayContainer walks the visible children in order and searches each row's message
 * view depth first for a container tagged with videos. The first one whose visible share reaches
 * the mode's threshold goes to prepare. During scrolling, onScrolled measures the manager's
 * current container and pauses it once less than half shows. Both paths share visibleFraction and
 * its reused Rect.
 */
package com.edmodo.library.ui.videoplayer.autoplay

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.library.ui.videoplayer.EdmPlayerManager
import com.edmodo.library.ui.videoplayer.core.IEdmPlayTag
import com.edmodo.library.ui.videoplayer.core.playTag

/**
 * Plays videos of a list as they come into view. When scrolling stops and [autoPlayable] is on,
 * the first row (top down) whose video container is visible enough gets the player: a row's
 * video is the first container with videos (see [IEdmPlayTag.Default]) in the view of id
 * [messageContainerViewId]; containers whose view tag is [playerContainerViewerTag] (videos of
 * posts shown inside another post) are left to a tap. A container that scrolls half out of
 * view is paused.
 */
class AutoPlayCalculatorHelper @JvmOverloads constructor(
    private val playerManager: EdmPlayerManager,
    private val messageContainerViewId: Int,
    private val playerContainerViewerTag: Int,
    private val videoDisplayMode: VideoDisplayMode = VideoDisplayMode.FLAT
) : RecyclerView.OnScrollListener() {

    /**
     * How much of a video must show before it plays: all of it in a list of full posts, half in
     * a list of folded cards, which show only part of a post.
     */
    enum class VideoDisplayMode(val visibleFraction: Float) {
        /**
         * A full post's video must show completely.
         */
        FLAT(1f),
        /**
         * A folded card's video needs half its height in view.
         */
        FOLDED(0.5f)
    }

    /**
     * Whether videos may start by themselves, for example only on Wi-Fi.
     */
    var autoPlayable: Boolean = false

    /**
     * Reused for every measurement to avoid allocating while scrolling.
     */
    private val rect = Rect()

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Only an idle stop can start a video, so a fling never starts players along the way.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && autoPlayable) {
            val container = findAutoPlayContainer(recyclerView) ?: return
            // The cast holds because findVideoContainer returns only views whose play tag is an
            // IEdmPlayTag.Default.
            val tag = container.playTag as IEdmPlayTag.Default
            // For the row already playing, prepare only resumes it.
            playerManager.prepare(container, tag.videoAttachments)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val container = playerManager.containerView ?: return
        // The pause threshold is always 0.5, whatever the display mode. In FLAT mode, a video that
        // started fully visible plays on until more than half has gone.
        if (playerManager.isPlaying && visibleFraction(recyclerView, container) < 0.5f) {
            playerManager.pause()
        }
    }

    private fun findAutoPlayContainer(recyclerView: RecyclerView): ViewGroup? {
        // Children are checked in the RecyclerView's child order, and the first qualifying row
        // wins even if a later one shows more.
        for (i in 0 until recyclerView.childCount) {
            val messageContainer = recyclerView.getChildAt(i).findViewById<View>(messageContainerViewId) ?: continue
            val container = findVideoContainer(messageContainer) ?: continue
            // In FOLDED mode, a 400-pixel container with 220 pixels showing has 0.55, which is
            // enough. In FLAT mode it would need all 400.
            if (visibleFraction(recyclerView, container) >= videoDisplayMode.visibleFraction) {
                return container
            }
        }
        return null
    }

    private fun findVideoContainer(view: View): ViewGroup? {
        // A view carrying the tag, or one that is not VISIBLE, stops the search for its whole
        // subtree. The tag is compared by equality with the Int.
        if (view.tag == playerContainerViewerTag || view.visibility != View.VISIBLE) {
            return null
        }
        // Depth first: a container with videos is returned without looking inside it, and its
        // first match in child order wins.
        if (view is ViewGroup && view.playTag is IEdmPlayTag.Default) {
            return view
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findVideoContainer(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    /**
     * The share of the view's height inside the list's bounds.
     */
    private fun visibleFraction(recyclerView: RecyclerView, view: View): Float {
        // A zero height would divide by zero. offsetDescendantRectToMyCoords throws for a view
        // outside the list, so such views count as hidden.
        if (view.height == 0 || !isInside(recyclerView, view)) {
            return 0f
        }
        rect.set(0, 0, view.width, view.height)
        recyclerView.offsetDescendantRectToMyCoords(view, rect)
        // Only the vertical overlap with the list counts. A 300-pixel view whose rect runs from
        // -100 to 200 in a 1000-pixel list shows 200 pixels, a fraction of about 0.67. A view
        // fully off screen clamps to 0.
        val visible = minOf(rect.bottom, recyclerView.height) - maxOf(rect.top, 0)
        return visible.coerceAtLeast(0).toFloat() / view.height
    }

    /**
     * Walks the parent chain up to the root, so a view that has been detached from the list gives
     * false.
     */
    private fun isInside(recyclerView: RecyclerView, view: View): Boolean =
        generateSequence(view.parent) { it.parent }.any { it === recyclerView }
}
