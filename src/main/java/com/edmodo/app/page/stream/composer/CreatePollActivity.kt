/*
 * Hosts a CreatePollFragment as the activity's only content. The Poll passed to it comes from the
 * "poll" extra and may be null.
 */
package com.edmodo.app.page.stream.composer

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.datastructure.stream.Poll

class CreatePollActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showBackButton()
        setClearHomeAsUpIndicator()
    }

    override fun createMainContentFragment(): Fragment? = CreatePollFragment.newInstance(intent.getParcelableExtra<Poll>(
            "poll"))

    companion object {
        // Puts the given poll, possibly null, under the "poll" extra that
        // createMainContentFragment reads.
        fun createIntent(poll: Poll?): Intent {
            val intent = Intent(Edmodo.getInstance(), CreatePollActivity::class.java)
            intent.putExtra("poll", poll)
            return intent
        }
    }
}
