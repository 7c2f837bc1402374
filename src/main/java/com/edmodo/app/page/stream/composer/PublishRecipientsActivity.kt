/*
 * Hosts PublishRecipientsFragment in a single-fragment screen, passing it the ShareType carried by
 * the launching intent under the share_type key. createIntent builds an intent with that key.
 */
package com.edmodo.app.page.stream.composer

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.page.stream.recipients.ShareType

class PublishRecipientsActivity : BaseSingleFragmentActivity() {

    private var mSelectShareType: ShareType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is read before super.onCreate so the field is already set if the base class calls
        // createMainContentFragment during its own onCreate. A missing or non-ShareType extra
        // gives null.
        mSelectShareType = intent.getSerializableExtra("share_type") as? ShareType

        super.onCreate(savedInstanceState)

        showBackButton(R.drawable.svg_ic_left_arrow_2_black)
        setTitle(R.string.go_back_to_post)
    }

    override fun createMainContentFragment(): Fragment? =
            PublishRecipientsFragment.newInstance(mSelectShareType)

    companion object {

        fun createIntent(selectShareType: ShareType?): Intent =
                Intent(Edmodo.getInstance(), PublishRecipientsActivity::class.java)
                        .also { intent -> intent.putExtra("share_type", selectShareType) }
    }
}
