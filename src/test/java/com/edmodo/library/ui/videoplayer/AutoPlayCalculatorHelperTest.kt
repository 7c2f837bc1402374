/*
 * Checks which video AutoPlayCalculatorHelper picks when a list stops scrolling. run() builds a
 * real RecyclerView of three 300px rows in a 500px viewport and tags each row's container with its
 * video, plus the shared-post tag on chosen rows. It then fires an idle scroll state so the helper
 * asks EdmPlayerManager to play. A RecordingPlayer is the manager's only delegate and records each
 * load, which the tests compare with the manager's playItemList and containerView.
 */
package com.edmodo.library.ui.videoplayer

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment
import com.edmodo.library.ui.attachments.datastructure.VideoSource
import com.edmodo.library.ui.videoplayer.autoplay.AutoPlayCalculatorHelper
import com.edmodo.library.ui.videoplayer.autoplay.AutoPlayCalculatorHelper.VideoDisplayMode
import com.edmodo.library.ui.videoplayer.callback.EdmPlayerListener
import com.edmodo.library.ui.videoplayer.core.IEdmPlayTag
import com.edmodo.library.ui.videoplayer.core.IEdmPlayerDelegate
import com.edmodo.library.ui.videoplayer.core.setPlayTag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AutoPlayCalculatorHelperTest {
    /**
     * Fresh view ids: one finds each row's video container, the other is the tag value marking a
     * row as a shared post.
     */
    private val containerId = View.generateViewId()
    private val sharedTag = View.generateViewId()
    /**
     * One video per row, built once so that assertions can compare by identity.
     */
    private val videos = (0..2).map { video(it) }

    /** Records what the manager asks of it. */
    private class RecordingPlayer : IEdmPlayerDelegate {
        /**
         * Every load call is appended, so a list of one item means exactly one video was loaded.
         */
        val loaded = mutableListOf<VideoAttachment>()
        override var playerListener: EdmPlayerListener? = null
        override var mute = false
        override val duration = 0.0
        /**
         * Reports support for every video and always available, so whatever the helper chooses
         * reaches load.
         */
        override fun supportToPlayVideo(playItem: VideoAttachment) = true
        override fun registerLifecycle(lifecycle: Lifecycle) {}
        override fun initializeSurface() {}
        override fun isPlayerAvailable() = true
        override fun load(videoPlayItem: VideoAttachment) { loaded.add(videoPlayItem) }
        override fun enableControlBar(enable: Boolean) {}
        override fun play() {}
        override fun pause() {}
        override fun seekTo(position: Double) {}
        override fun release() {}
        override fun destroySurface() {}
        override fun onParentRefresh() {}
        override fun addToParent(parent: ViewGroup) {}
        override fun removeFromParent() {}
        override fun onVideoStart() {}
        override fun onVideoResume() {}
        override fun onVideoPause() {}
        override fun onVideoStop() {}
        override fun onVideoDestroy() {}
    }

    /**
     * Each video is named and sourced by its index, with one mp4 source and its own thumbnail.
     */
    private fun video(index: Int) = VideoAttachment.Default(
        "video $index", null, "https://example.org/$index.jpg", true,
        listOf(VideoSource("mp4", null, "https://example.org/$index.mp4"))
    )

    /**
     * A 500px list of 300px rows, each row's video container holding one video; rows listed in
     * [sharedRows] are posts shown inside another post.
     */
    private fun run(mode: VideoDisplayMode, autoPlayable: Boolean, vararg sharedRows: Int): Pair<EdmPlayerManager, RecordingPlayer> {
        // setup() brings a fresh activity to resumed, and its lifecycle is handed to the manager.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val player = RecordingPlayer()
        // isAutoPlay is on at the manager; each test varies only the helper's autoPlayable flag.
        val manager = EdmPlayerManager(activity, activity.lifecycle, mutableSetOf<IEdmPlayerDelegate>(player), isAutoPlay = true)
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    // Rows are fixed at 300px high. In a 500px list, row 0 is wholly shown, row 1
                    // shows its top 200px and row 2 is off screen.
                    val row = FrameLayout(activity).apply { layoutParams = RecyclerView.LayoutParams(1000, 300) }
                    row.addView(FrameLayout(activity).apply { id = containerId }, FrameLayout.LayoutParams(1000, 300))
                    return object : RecyclerView.ViewHolder(row) {}
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val container = holder.itemView.findViewById<ViewGroup>(containerId)
                    // The play tag carries the row's video, and the plain tag is reset to null on
                    // rows not listed, since holders can be rebound.
                    container.setPlayTag(IEdmPlayTag.Default(listOf(videos[position])))
                    container.tag = if (position in sharedRows) sharedTag else null
                }

                override fun getItemCount() = videos.size
            }
        }
        activity.setContentView(list)
        // Measuring and laying out by hand gives the list its 500px height and child positions
        // without waiting for a layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 500)
        // The idle scroll state triggers the calculation, so autoPlayable has to be set before it.
        AutoPlayCalculatorHelper(manager, containerId, sharedTag, mode).apply {
            this.autoPlayable = autoPlayable
            onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE)
        }
        return manager to player
    }

    @Test fun theFirstWhollyVisibleVideoPlaysOnlyWhenAutoPlayIsOn() {
        val (manager, player) = run(VideoDisplayMode.FLAT, autoPlayable = true)
        // Row 0 is the first wholly visible video, so it alone is loaded and becomes the play
        // list.
        assertEquals(listOf(videos[0]), player.loaded)
        assertEquals(listOf(videos[0]), manager.playItemList)

        // With autoPlayable off, nothing is loaded and no container is chosen.
        val (off, offPlayer) = run(VideoDisplayMode.FLAT, autoPlayable = false)
        assertNull(off.containerView)
        assertEquals(emptyList<VideoAttachment>(), offPlayer.loaded)
    }

    @Test fun sharedPostVideosAreSkippedAndFoldedCardsNeedOnlyHalfTheirVideoShown() {
        // Row 1 shows 200 of its 300px: too little for a flat list, enough for folded cards.
        val (flat, flatPlayer) = run(VideoDisplayMode.FLAT, true, 0)
        // Row 0 is marked shared and skipped, and nothing else qualifies in flat mode, so no
        // container is set.
        assertNull(flat.containerView)
        assertEquals(emptyList<VideoAttachment>(), flatPlayer.loaded)

        // Folded cards accept row 1's partial view, so its video is the single item loaded and
        // listed.
        val (folded, foldedPlayer) = run(VideoDisplayMode.FOLDED, true, 0)
        assertEquals(listOf(videos[1]), foldedPlayer.loaded)
        assertSame(videos[1], folded.playItemList?.single())
    }
}
