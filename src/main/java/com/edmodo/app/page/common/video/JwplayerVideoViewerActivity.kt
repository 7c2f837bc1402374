/*
 * Reads the embed from its intent twice, once for the title and once for the player fragment, and
 * closes when the close menu item on the right is picked.
 */
package com.edmodo.app.page.common.video

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityJwplayerviewBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.util.FragmentManagerUtil

/**
 * Plays an embed hosted by JW Player on a black screen of its own.
 */
class JwplayerVideoViewerActivity : BaseActivity<ActivityJwplayerviewBinding>() {

    override fun createBinding(): ActivityJwplayerviewBinding = ActivityJwplayerviewBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing embed leaves the title null.
        title = intent.getParcelableExtra<Embed>(KEY_EMBED)?.title
        FragmentManagerUtil.add(this, R.id.flVideoContainer) {
            EdmodoJWPlayerFragment.newInstance(intent.getParcelableExtra<Embed>(KEY_EMBED))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_right_close, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == R.id.actionRightClose) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    companion object {
        private const val KEY_EMBED = "embed"

        /**
         * Uses the application instance as its context, so callers need no Context; the embed goes
         * in as a Parcelable extra.
         */
        @JvmStatic
        fun createIntent(embed: Embed): Intent =
            Intent(Edmodo.instance, JwplayerVideoViewerActivity::class.java).putExtra(KEY_EMBED, embed)
    }
}
