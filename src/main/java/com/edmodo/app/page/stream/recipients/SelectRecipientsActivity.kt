package com.edmodo.app.page.stream.recipients

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.common.BaseAlertDialogFactory
import com.edmodo.app.page.stream.recipients.interfaces.SelectRecipientsListener
import com.edmodo.app.util.ToastUtil
import java.util.ArrayList

/**
 * Screen for selecting the recipients of a post.
 *
 * The kind of recipients shown depends on the given [ShareType]; the selected
 * recipients are returned as the activity result.
 */
class SelectRecipientsActivity : BaseSingleFragmentActivity(), SelectRecipientsListener {

    /**
     * For describing what type of recipients this activity show.
     */
    private var shareType: ShareType? = null

    /**
     * For selecting multiple or single at a time.
     * This would effect on selecting multiple / single of recipients
     */
    private var isSingleSelect: Boolean = false

    private var recipients: ArrayList<BaseRecipient>

    /**
     * Only applied for [ShareType.ALL].
     * Member filter passed to the recipients list,
     * i.e the default `read_write_member,owner,co_teacher`.
     */
    private var filter: String? = null

    /**
     * Whether recipients are being selected before composing a post.
     */
    private var selectingBeforeComposing: Boolean = false

    init {
        isSingleSelect = false
        recipients = ArrayList()
    }

    private val defaultFragmentPage: Class<*>
        get() {
            // This has to agree with createMainContentFragment. ALL maps to the class-and-group
            // fragment here, not AllRecipientsListFragment, so back on the ALL screen does not
            // match and does not cancel.
            return when (shareType) {
                ShareType.PEOPLE -> PeopleRecipientsListFragment::class.java
                ShareType.CLASS -> ClassRecipientsListFragment::class.java
                ShareType.GROUP -> GroupRecipientsListFragment::class.java
                ShareType.ALL, ShareType.CLASS_AND_GROUP -> ClassAndGroupRecipientsListFragment::class.java
                else -> ClassAndGroupRecipientsListFragment::class.java
            }
        }

    /**
     * Method to be executed when a different list of recipients is selected.
     */
    override fun onRecipientsChanged(recipients: List<BaseRecipient>?) {
        // The same list instance is cleared and refilled instead of replaced, because this list
        // object was passed to the content fragment when it was created.
        this.recipients.clear()
        this.recipients.addAll(recipients.orEmpty())

        // In single-select mode, picking exactly one recipient returns immediately without waiting
        // for the Done button.
        if (isSingleSelect && this.recipients.size == 1) {
            setActivityResultAndFinish(this.recipients)
        }
    }

    /**
     * Set solo selection.
     */
    fun setIsSingleSelect(isSingleSelect: Boolean) {
        this.isSingleSelect = isSingleSelect
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        this.menuInflater.inflate(R.menu.menu_done, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handle: Boolean

        when (item.itemId) {
            R.id.mnuDone -> {
                //case1. share type ALL: just close the screen
                if (shareType == ShareType.ALL) {
                    finish()
                    //case2. click continue when 1 recipient at least
                } else if (!recipients.isEmpty()) {
                    this.setActivityResultAndFinish(recipients)
                    //case3.
                    // click continue when No recipient selected,
                    // then shows confirmation dialog
                } else if (Session.getCurrentUserType() == User.TYPE_TEACHER) {
                    BaseAlertDialogFactory.showConfirmActionDialog(this, R.string.title_no_recipients_selected,
                            R.string.message_confirm_continue,
                            R.string.yes
                    ) { _, _ ->
                        setActivityResultAndFinish(recipients)
                    }
                    //case4.
                    // click continue when No recipient selected,
                    // shows the error message to let user choose a recipient option
                } else if (Session.getCurrentUserType() == User.TYPE_STUDENT) {
                    ToastUtil.showShort(R.string.error_select_a_class)
                }
                // Done is reported as handled in every branch, including those that do nothing.
                handle = true
            }
            else -> handle = super.onOptionsItemSelected(item)
        }

        return handle
    }

    override fun onBackPressed() {
        //If the default fragment is shown while selecting before composing,
        //cancel the result.
        if (selectingBeforeComposing) {
            //Getting the current shown fragment.
            val currentFragmentClass = mainContentFragment?.javaClass
            // The result is canceled only when backing out of the first page. Going back from a
            // nested page just pops it and leaves the result unchanged.
            if (currentFragmentClass == defaultFragmentPage) {
                setResult(Activity.RESULT_CANCELED)
            }
        }
        super.onBackPressed()
    }

    override fun createMainContentFragment(): Fragment? {
        return when (shareType) {
            ShareType.CLASS_AND_GROUP -> {
                ClassAndGroupRecipientsListFragment.newInstance(this.recipients,
                        isSingleSelect,
                        Session.isTeacher()
                )
            }
            // PEOPLE_STUDENTS reuses the people list, and shareType is passed so the fragment can
            // tell the two apart.
            ShareType.PEOPLE, ShareType.PEOPLE_STUDENTS -> {
                PeopleRecipientsListFragment.newInstance(shareType, this.recipients, isSingleSelect)
            }
            ShareType.CLASS -> {
                ClassRecipientsListFragment.newInstance(this.recipients, isSingleSelect)
            }
            ShareType.GROUP -> {
                GroupRecipientsListFragment.newInstance(this.recipients, isSingleSelect)
            }
            ShareType.ALL -> {
                AllRecipientsListFragment.newInstance(this.recipients, isSingleSelect, filter)
            }
            else -> null
        }
    }

    /**
     * Once the user has finished selecting recipients, this method will return the
     * collection of recipients as the activity result.
     */
    private fun setActivityResultAndFinish(recipients: ArrayList<BaseRecipient>) {
        val data = Intent()
        // The "recipients" key is shared with createIntent and the saved state, and callers read
        // the result under the same key.
        data.putParcelableArrayListExtra("recipients", recipients)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * The extras are read before super.onCreate because the base class builds the content fragment
     * there, and that fragment needs shareType, recipients and isSingleSelect already set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state takes precedence over the launch intent, so selections made before
        // recreation are not replaced by the original extras.
        val intent = if (savedInstanceState != null) {
            savedInstanceState
        } else {
            getIntent()?.extras
        }

        intent?.let { bundle ->
            val shareType = bundle.getSerializable("share_type")
            this.shareType = if (shareType is ShareType) shareType else null

            val recipients = bundle.getParcelableArrayList<BaseRecipient>(
                    "recipients"
            )
            // A missing list keeps the empty list from init rather than setting null, so
            // recipients is never null.
            recipients?.let { this.recipients = it }
            isSingleSelect = bundle.getBoolean("single_select")
            selectingBeforeComposing = bundle.getBoolean(KEY_SELECTING_BEFORE_COMPOSING)
            filter = bundle.getString("filter")
        }

        super.onCreate(savedInstanceState)

        ActivityExtension.showBackButton(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These keys must match the ones read in onCreate and written in createIntent, since
        // onCreate reads the saved bundle and the launch extras with the same code.
        outState.putSerializable("share_type", shareType)
        outState.putParcelableArrayList("recipients", recipients)
        outState.putBoolean("single_select", isSingleSelect)
        outState.putBoolean(KEY_SELECTING_BEFORE_COMPOSING, selectingBeforeComposing)
        outState.putString("filter", filter)
        super.onSaveInstanceState(outState)
    }

    companion object {

        private const val KEY_SELECTING_BEFORE_COMPOSING = "selecting_before_composing"

        /**
         * Creates the intent for starting this activity.
         */
        @JvmStatic
        @JvmOverloads
        fun createIntent(shareType: ShareType?,
                         recipients: List<BaseRecipient>?,
                         isSingleSelect: Boolean,
                         selectingBeforeComposing: Boolean,
                         filter: String? = "read_write_member,owner,co_teacher"): Intent {

            val intent = Intent(Edmodo.getInstance(), SelectRecipientsActivity::class.java).apply {
                putExtra("share_type", shareType)
                // The list is copied into an ArrayList because the parcelable-list extra requires
                // that type. A null list is stored as null, and onCreate then keeps the empty
                // default.
                putParcelableArrayListExtra("recipients", recipients?.let { ArrayList(it) })
                putExtra("single_select", isSingleSelect)
                putExtra(KEY_SELECTING_BEFORE_COMPOSING, selectingBeforeComposing)
                putExtra("filter", filter)
            }

            return intent
        }
    }
}
