/*
 * Shows poll results on a full-screen page. The back button and action bar are hidden, and the
 * status bar is translucent black. The content fragment is built from a poll and a starting index
 * carried in intent extras. createIntent writes those extras under the same private keys that
 * createMainContentFragment reads, so the two must stay in step.
 */
package com.edmodo.app.page.stream.poll

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.PollResultActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.stream.Poll
import com.edmodo.app.util.StatusBarCompat

class PollResultActivity : BaseActivity<PollResultActivityBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.hideBackButton(this)
        supportActionBar?.hide()
    }

    override fun setStatusBarStyle() {
        StatusBarCompat.setStatusBarStyle(
            this, ContextCompat.getColor(this, R.color.black_translucent), false
        )
        // systemUiVisibility is only set on API 23 and up. Assigning LAYOUT_STABLE alone replaces
        // every flag the decor view held before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView: View = window.decorView
            decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
    }

    override fun createMainContentFragment(): Fragment {
        // A missing poll extra gives null, and a missing index falls back to 0, the first item.
        val poll = intent.getParcelableExtra<Poll>(KEY_POLL)
        val currentIndex = intent.getIntExtra(KEY_CURRENT_INDEX, 0)

        return PollResultFragment.newInstance(poll, currentIndex)
    }

    override fun createBinding(): PollResultActivityBinding =
        PollResultActivityBinding.inflate(layoutInflater)

    companion object {
        private const val KEY_POLL = "poll"
        private const val KEY_CURRENT_INDEX = "current_index"

        @JvmStatic
        fun createIntent(poll: Poll?, currentIndex: Int): Intent {
            // The intent is built on the application instance, so callers do not need an activity
            // to create it.
            val intent = Intent(
                Edmodo.getInstance(),
                PollResultActivity::class.java
            )
            intent.run {
                putExtra(KEY_POLL, poll)
                putExtra(KEY_CURRENT_INDEX, currentIndex)
            }
            return intent
        }
    }
}
