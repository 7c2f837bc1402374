/*
 * Single-fragment screen that shows the stream for one hashtag taken from the launching intent,
 * titled with that hashtag and with a back button.
 */
package com.edmodo.app.page.stream.hashtag

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import kotlin.jvm.JvmStatic

class HashtagStreamActivity : BaseSingleFragmentActivity() {

    private var hashtag: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so any getPath or createMainContentFragment call made from
        // there already sees it.
        hashtag = intent?.getStringExtra("hashtag")
        super.onCreate(savedInstanceState)
        setTitle(hashtag)
        ActivityExtension.showBackButton(this)
    }

    override fun getPath(): String {
        // Drops the first character of the hashtag, so "#math" gives "hashtag/math".
        return "hashtag/${hashtag?.substring(1)}"
    }

    override fun createMainContentFragment(): Fragment {
        return HashtagStreamFragment.newInstance(hashtag)
    }

    companion object {
        @JvmStatic // bridge to java
        fun createIntent(hashtag: String?): Intent {
            return Intent(Edmodo.instance, HashtagStreamActivity::class.java).apply {
                putExtra("hashtag", hashtag)
            }
        }
    }
}
