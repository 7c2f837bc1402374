/*
 * Lists the teachers or parents attached to an account-recovery record in a three-column grid.
 * newInstance stores a contact type and the record as arguments, and onCreate copies them into
 * fields. onViewCreated chooses the heading and list by type, then installs an adapter. The
 * adapter builds one view holder per person and passes each user to the holder's init, together
 * with the value of getFragment().
 */
package com.edmodo.app.page.auth.step

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.AccountRecoveryUserGridItemBinding
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.getFragment
import com.edmodo.app.model.datastructure.auth.AccountRecovery
import com.edmodo.app.model.datastructure.auth.AccountRecoveryUser
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.library.core.kotlin.applyArguments

class AccountRecoveryContactPeopleFragment : BaseFragment() {

    /**
     * Set only when the host implements the listener; otherwise a ClassCastException is logged and
     * this stays null.
     */
    internal var mCallback: AccountRecoveryConfirmFragment.AccountRecoveryConfirmListener? = null
    internal var mAccountRecovery: AccountRecovery? = null
    /**
     * 2 selects teachers and 3 selects parents. Any other value leaves the heading unchanged and
     * the grid empty, including the default 0 used when arguments are missing.
     */
    internal var mContactType: Int = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is AccountRecoveryConfirmFragment.AccountRecoveryConfirmListener) {
            mCallback = context
        } else {
            ExceptionLogUtil.log(ClassCastException(
                    "$context must implement the AccountRecoveryConfirmFragment"))
        }
    }

    override fun getLayoutId() = R.layout.account_recovery_contact_people_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts as null so that an unmatched type ends up as an empty list below.
        var contactPeopleList: List<AccountRecoveryUser?>? = null
        when {
            mContactType == 2 -> {
                requireView().findViewById<TextView>(R.id.textViewHeading)?.setText(R.string.select_teacher)
                contactPeopleList = mAccountRecovery?.teachers
            }
            mContactType == 3 -> {
                requireView().findViewById<TextView>(R.id.textViewHeading)?.setText(R.string.select_parent)
                contactPeopleList = mAccountRecovery?.parents
            }
        }

        // Tells the RecyclerView that adapter content changes do not alter its own size.
        view.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        val layoutManager = GridLayoutManager(activity, COLUMN_COUNT)
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // orEmpty turns a missing list into an empty one, and filterNotNull drops null entries.
        // For example, [A, null, B] shows two cells.
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter =
                AccountRecoveryRecyclerViewAdapter(contactPeopleList.orEmpty().filterNotNull())
    }

    override fun getTitle() = getString(R.string.account_recovery)

    /**
     * Declared inner so it can call getFragment on the enclosing fragment when creating holders.
     */
    private inner class AccountRecoveryRecyclerViewAdapter(private val mUserList: List<AccountRecoveryUser>)
        : RecyclerView.Adapter<AccountRecoveryRecyclerViewHolder>() {

        override fun onCreateViewHolder(
                parent: ViewGroup, viewType: Int
        ): AccountRecoveryRecyclerViewHolder {
            return AccountRecoveryRecyclerViewHolder(
                    AccountRecoveryUserGridItemBinding.inflate(
                            LayoutInflater.from(parent.context), parent, false
                    ), getFragment()
            )
        }

        override fun onBindViewHolder(holder: AccountRecoveryRecyclerViewHolder, position: Int) {
            holder.init(mUserList[position])
        }

        override fun getItemCount() = mUserList.size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = arguments
        if (arguments != null) {
            // getInt yields 0 when "type" is absent, which matches neither branch in
            // onViewCreated.
            mContactType = arguments.getInt("type")
            mAccountRecovery = arguments.getParcelable("account_recovery")
        }
    }

    companion object {
        private const val COLUMN_COUNT = 3

        @JvmStatic
        fun newInstance(
                type: Int, accountRecovery: AccountRecovery?
        ): AccountRecoveryContactPeopleFragment {
            return AccountRecoveryContactPeopleFragment().applyArguments {
                // These keys must match the ones read in onCreate.
                putInt("type", type)
                putParcelable("account_recovery", accountRecovery)
            }
        }
    }
}
