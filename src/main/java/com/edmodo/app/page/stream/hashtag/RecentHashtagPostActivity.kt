/*
 * Single-fragment screen listing recent posts for a set of topic names, which arrive through the
 * intent as a string array list.
 */
package com.edmodo.app.page.stream.hashtag

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity

class RecentHashtagPostActivity : BaseSingleFragmentActivity() {

    private var mTopics: MutableList<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Null when the extra is missing, in which case createMainContentFragment passes an empty
        // list.
        mTopics = intent.getStringArrayListExtra("topics")
        super.onCreate(savedInstanceState)
        setTitle(R.string.recent_hashtag_posts)
        ActivityExtension.showBackButton(this, R.drawable.svg_ic_left_arrow_2_black)
    }

    override fun createMainContentFragment(): Fragment {
        return RecentHashtagPostFragment.newInstance(mTopics.orEmpty())
    }

    companion object {
        fun createIntent(topics: MutableList<String>?): Intent {
            return Intent(Edmodo.instance, RecentHashtagPostActivity::class.java).apply {
                // Copies into a new ArrayList, the type putStringArrayListExtra requires. A null
                // list stores a null extra.
                putStringArrayListExtra("topics", topics?.filterNotNullTo(ArrayList<String>()))
            }
        }
    }
}
