/*
 * Hosts the detail screen for one video message. launch puts the message id into an intent, and
 * createMainContentFragment reads it back to build NexxGenNewsVideoDetailFragment. onCreate and
 * setStatusBarStyle paint the toolbar and status bar true black and clear the title.
 */
package com.edmodo.app.page.discover.nexxgen

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityNexxgenNewsDetailBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.util.ActivityUtil

class NexxGenNewsVideoDetailActivity: BaseActivity<ActivityNexxgenNewsDetailBinding>() {
    override fun createBinding(): ActivityNexxgenNewsDetailBinding {
        return ActivityNexxgenNewsDetailBinding.inflate(
            this.layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarColor(
            ContextCompat.getColor(
                this, R.color.true_black
            )
        )
        setTitle("")
    }

    override fun setStatusBarStyle() {
        // Window.setStatusBarColor exists only from Lollipop, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.true_black))
        }
    }

    override fun createMainContentFragment(): Fragment {
        // A missing extra yields 0, which is still passed to the fragment.
        val messageId: Long = this.getIntent().getLongExtra("message_id", 0)
        return NexxGenNewsVideoDetailFragment.newInstance(messageId)
    }

    companion object {
        fun launch(context: Context?, messageId: Long) {
            ActivityUtil.startActivity(context, createIntent(messageId))
        }

        private fun createIntent(messageId: Long): Intent {
            val intent: Intent =
                Intent(Edmodo.getInstance(), NexxGenNewsVideoDetailActivity::class.java)
            // This key must match the one read in createMainContentFragment.
            intent.putExtra("message_id", messageId)

            return intent
        }
    }
}
