/*
 * Hosts a single video player fragment on a black, untitled screen, with a close action in the
 * toolbar. The companion's createIntent puts an Attachable under the "attachment" extra, and
 * onCreate reads it back by the same key before handing it to NativeVideoPlayerFragment. When the
 * extra is missing or is not an Attachable, no fragment is added and the screen stays empty.
 */
package com.edmodo.app.page.common.video

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.res.ResourcesCompat
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityJwplayerviewBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.util.FragmentManagerUtil

/**
 *
 * [BaseActivity] for showing native video player.
 */
class NativeVideoPlayerActivity : BaseActivity<ActivityJwplayerviewBinding>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarColor(ResourcesCompat.getColor(resources, R.color.true_black, null))
        title = ""
        // The safe cast yields null for a missing extra or a Parcelable of another type, and
        // setNativePlayerFragment then returns without adding anything.
        setNativePlayerFragment(intent.getParcelableExtra<Parcelable>("attachment") as? Attachable)
    }

    override fun setStatusBarStyle() {
        // Window.statusBarColor exists only from API 21, so older devices keep whatever status bar
        // colour the theme gives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor =
                ResourcesCompat.getColor(resources, R.color.true_black, null)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_right_close, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Stays true only for the close item, which finishes the activity; every other item takes
        // the superclass's answer.
        var result = true

        when (item.itemId) {
            R.id.actionRightClose -> finish()
            else -> result = super.onOptionsItemSelected(item)
        }

        return result
    }

    /**
     * Sets fragment for native video player. The native video player can either be JWPlayer,
     * EdmPlayer or YoutubePlayer.
     *
     * @param attachable - [Attachable]
     */
    private fun setNativePlayerFragment(attachable: Attachable?) {
        // With no attachment there is nothing to play, so the container is left without a
        // fragment.
        if (attachable == null) return

        val manager = supportFragmentManager

        // The fragment is built by a lambda, so NativeVideoPlayerFragment.newInstance runs only
        // when FragmentManagerUtil.add invokes it.
        FragmentManagerUtil.add(
            this,
            R.id.flVideoContainer
        ) { NativeVideoPlayerFragment.newInstance(attachable) }

        // Runs any queued fragment transactions now rather than on a later main-thread pass.
        manager.executePendingTransactions()
    }

    override fun createBinding() : ActivityJwplayerviewBinding =
        ActivityJwplayerviewBinding.inflate(layoutInflater!!)

    companion object {
        @JvmStatic
        fun createIntent(attachment: Attachable): Intent {
            return Intent(
                Edmodo.instance,
                NativeVideoPlayerActivity::class.java
            ).apply {
                // The key must match the one onCreate reads with getParcelableExtra.
                putExtra("attachment", attachment)
            }
        }
    }
}
