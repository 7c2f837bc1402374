/*
 * Turns a finished recipient pick into a new post. The fragment gets the picker's result in
 * onActivityResult and opens the composer from the origin fragment it holds weakly, with the
 * attachable and recipients. It then removes itself, so each instance serves one pick. The three
 * fields must be set before the result arrives. The composer's own result goes to the origin
 * fragment under REQUEST_SHARE, not to this fragment.
 */
package com.edmodo.app.util

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.page.stream.composer.ComposerActivity
import com.edmodo.app.page.stream.composer.ComposerData
import java.lang.ref.WeakReference

/**
 * Invisible fragment that receives the classes and groups picked to share [attachable] with, and
 * then opens the composer for that post from the fragment that started the sharing. It removes
 * itself once the pick is done.
 */
class MessageUtilShareToClassFragment : Fragment() {

    /**
     * Held weakly so a finished origin fragment is not kept alive; if it has been collected, no
     * composer opens, but this fragment still removes itself.
     */
    var fragmentWeakReference: WeakReference<Fragment>? = null

    var attachable: Attachable? = null

    var previousPage: String? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val origin = fragmentWeakReference?.get()
        val recipients = data?.getParcelableArrayListExtra<BaseRecipient>("recipients")
        // A cancelled pick, a gone origin, or a missing or empty recipient list all skip the
        // composer; any request code is accepted.
        if (resultCode == Activity.RESULT_OK && origin != null && !recipients.isNullOrEmpty()) {
            // With no attachable, listOfNotNull gives an empty list, so the post starts with no
            // attachments.
            ActivityUtil.startActivityForResult(
                origin,
                ComposerActivity.createIntent(
                    ComposerData(
                        attachments = listOfNotNull(attachable),
                        recipients = recipients,
                        previousPage = previousPage
                    )
                ),
                REQUEST_SHARE
            )
        }
        // Runs on every result, whatever the branch above. commitAllowingStateLoss lets the
        // removal go through even after the host's state was saved.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    private companion object {
        /** The request code the sharing fragments handle the finished post under. */
        const val REQUEST_SHARE = 806
    }
}
