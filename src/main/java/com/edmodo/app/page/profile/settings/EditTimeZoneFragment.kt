/*
 * Shows the user's time zone in a label and lets them pick another from a single-choice dialog. A
 * pick updates the label, closes the dialog and, if it differs from the session's zone, saves it
 * to the server. selectedTimeZone carries the pick from the dialog callback into
 * sendUpdateRequest, so it must be set before that call. On a network error the label goes back to
 * the session's zone.
 */
package com.edmodo.app.page.profile.settings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.profile.TimeZone
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.util.TimeZoneHelper
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.equalsIgnoreCase
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class EditTimeZoneFragment : BaseFragment() {

    private val timeZoneHelper by lazy { TimeZoneHelper() }
    private var selectedTimeZone: TimeZone? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_time_zone;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The session's zone is looked up through TimeZoneHelper; if no match is found, the name
        // is null and the label is left empty.
        view.findViewById<TextView>(R.id.tvTimeZone).text = timeZoneHelper.getTimeZone(Session.getCurrentUserTimeZone())?.name
        view.findViewById<TextView>(R.id.tvTimeZone).setOnClickListener {
            // The preselected row comes from the label's current text, so it follows the last pick
            // shown rather than the session's zone.
            AlertDialogFactory.showSingleChoiceItemsDialog(
                activity, timeZoneHelper.allTimeZoneNames,
                { dialog, position->
                    selectedTimeZone = timeZoneHelper.getTimeZoneByPosition(position)
                    // The label changes before the request is sent, so the pick shows while the
                    // save is still running.
                    requireView().findViewById<TextView>(R.id.tvTimeZone).text = selectedTimeZone?.name
                    dialog.dismiss()
                    sendUpdateRequest()
                },
                timeZoneHelper.getPosition(requireView().findViewById<TextView>(R.id.tvTimeZone).text?.toString())
            )
        }
    }

    private fun sendUpdateRequest() {
        val timeZoneNew = selectedTimeZone?.name
        val timeZoneOld = timeZoneHelper.getTimeZone(Session.getCurrentUserTimeZone())?.name
        // Nothing to save when the chosen zone equals the current one
        if (timeZoneNew.equalsIgnoreCase(timeZoneOld)) {
            return
        }
        launchUI {
            try {
                showWaitIndicator()
                withIO {
                    // The server gets the zone's abbreviation, not the name shown in the label;
                    // with no selection an empty string is sent.
                    OneAPI.service.updateUserInfo(
                        timeZone = selectedTimeZone?.abbreviation ?: ""
                    )
                }
                // Reached only when the request returns normally, because a NetworkError jumps
                // straight to the catch.
                ToastUtil.showShort(R.string.save_success)
            } catch (e: NetworkError) {
                // The zone was not saved, so the label goes back to the current one.
                view?.findViewById<TextView>(R.id.tvTimeZone)?.text = timeZoneOld
            } finally {
                // Runs however the block ends, so the wait indicator shown before the request is
                // always hidden.
                hideWaitIndicator()
            }
        }
    }

    companion object {
        fun newInstance(): EditTimeZoneFragment {
            return EditTimeZoneFragment()
        }
    }
}
