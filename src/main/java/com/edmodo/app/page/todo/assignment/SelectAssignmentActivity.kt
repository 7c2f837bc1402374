/*
 * Hosts SelectAssignmentFragment as the only fragment of this activity. createIntent stores the
 * non-null attachments under "attachments", and createMainContentFragment reads that same extra
 * and passes it to the fragment, so both keys must stay equal.
 */
package com.edmodo.app.page.todo.assignment

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.Attachable

class SelectAssignmentActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // To show back button
        ActivityExtension.showBackButton(this)
        // Clear the home-as-up indicator
        setClearHomeAsUpIndicator()
    }

    /**
     * Runs when the base activity builds its content; a missing extra gives the fragment null
     * attachments.
     */
    override fun createMainContentFragment(): Fragment {
        // Safe retrieve attachments as arraylist
        return SelectAssignmentFragment.newInstance(intent.getParcelableArrayListExtra("attachments"))
    }

    companion object {
        @JvmStatic
        fun createIntent(attachments: List<Attachable?>?): Intent {
            return Intent(Edmodo.getInstance(), SelectAssignmentActivity::class.java)
                    .apply {
                        // A null list puts a null extra. Null elements are dropped, because the
                        // extra needs a non-null ArrayList.
                        putParcelableArrayListExtra("attachments", attachments?.filterNotNullTo(ArrayList()))
                    }
        }
    }
}
