/*
 * Shows a group's moderated posts in a fragment under a header whose shadow follows the fragment's
 * scroll position. The companion's createIntent stores the group id and type under the same keys
 * that createMainContentFragment reads back, so the two must change together. The fragment reports
 * scrolling through onScrollToTop, and the done button simply calls finish, which adds a slide-up
 * exit animation.
 */
package com.edmodo.app.page.group

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityGroupModeratedPostsBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.util.StatusBarCompat
import com.edmodo.library.ui.util.UiUtil

class GroupModeratedPostsActivity : BaseActivity<ActivityGroupModeratedPostsBinding>(), GroupModeratedPostsFragment.OnModeratedPostsScrollListener {
    /**
     * On Scroll to Top callback.
     */
    override fun onScrollToTop(isTop: Boolean) {
        // At the top of the list the header lies flat (elevation 0) so it blends with the content;
        // once scrolled away it takes the toolbar_elevation dimension and casts a shadow.
        if (isTop) {
            // View elevation exists only from Lollipop, so older devices show no shadow in either
            // state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                binding.layoutHeader.elevation = 0f
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                binding.layoutHeader.elevation = UiUtil.getDimenInPixels(this, R.dimen.toolbar_elevation).toFloat()
            }
        }
    }

    override fun finish() {
        super.finish()
        // Set after super.finish so this exit transition replaces the default one; 0 means no
        // enter animation for the screen underneath.
        overridePendingTransition(0, R.anim.push_up_out)
    }

    /**
     * The initializing method of this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setStatusBarStyle(this, ContextCompat.getColor(this, R.color.black_translucent), false)
        ActivityExtension.showBackButton(this)
        binding.done.setOnClickListener({ finish() })
    }

    override fun createBinding(): ActivityGroupModeratedPostsBinding {
        return ActivityGroupModeratedPostsBinding.inflate(layoutInflater)
    }

    /**
     * Creates main content fragment.
     */
    override fun createMainContentFragment(): Fragment {
        val bundle = intent
        // A missing group_id yields 0 and a missing type yields null, and both reach the fragment
        // unchanged.
        val groupId = bundle.getLongExtra("group_id", 0)
        val groupType = bundle.getStringExtra("type")
        return GroupModeratedPostsFragment.newInstance(groupId, groupType)
    }

    companion object {
        /**
         * Creates intent with requested data.
         */
        fun createIntent(groupId: Long, groupType: String?): Intent {
            val intent = Intent(Edmodo.getInstance(), GroupModeratedPostsActivity::class.java)
            intent.putExtra("group_id", groupId)
            intent.putExtra("type", groupType)
            return intent
        }
    }
}
