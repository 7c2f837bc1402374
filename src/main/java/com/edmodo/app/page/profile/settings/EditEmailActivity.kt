/*
 * Hosts EditEmailFragment in a single-fragment activity with a back button. The caller's title
 * travels in the "title" intent extra, which createIntent sets. The same extra is read both for
 * the activity title and for the fragment's argument. A null title is stored as-is and passed on
 * unchanged.
 */
package com.edmodo.app.page.profile.settings

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity

class EditEmailActivity: BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setup back button
        ActivityExtension.showBackButton(this)

        // Setup activity title
        title = intent.getStringExtra("title")
    }

    override fun createMainContentFragment(): Fragment {
        return EditEmailFragment.newInstance(intent.getStringExtra("title"))
    }

    companion object {
        fun createIntent(title: String?): Intent {
            val intent =  Intent(Edmodo.getInstance(), EditEmailActivity::class.java)

            intent.putExtra("title", title)

            return intent
        }
    }
}
