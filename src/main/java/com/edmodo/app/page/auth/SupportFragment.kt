/*
 * Builds a support screen from rows that share one layout, filling each row's name and value
 * labels and routing its taps to this fragment's click handler. The help center and about rows are
 * filled directly. The MOE support and what's-new rows are filled, then shown or hidden once
 * background checks on the session and whatsNewEnable() return. A tap opens an in-app web page
 * chosen by the row's id, and the what's-new tap also sends a tracking event.
 */
package com.edmodo.app.page.auth

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.model.Session
import com.edmodo.app.page.auth.login.PrivacyPolicyHelper
import com.edmodo.app.page.common.EdmodoWebViewActivity
import com.edmodo.app.track.TrackAnnouncementModal
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AppUtil
import com.edmodo.app.util.DateUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class SupportFragment : BaseFragment(), View.OnClickListener {

    override fun getLayoutId(): Int =
        R.layout.fragment_support

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // This block suspends at each withIO call, so the help center and about rows below may be
        // set up before these visibility checks finish.
        launchUI {
            initializeItem(requireView().findViewById(R.id.moeSupport), getString(R.string.get_moe_support), "")
            requireView().findViewById<View>(R.id.moeSupport).isVisible = withIO {
                Session.isCurrentUserBelongsToMoeUser()
            }
            initializeItem(requireView().findViewById(R.id.whatSNew), getString(R.string.what_s_new), "")
            val whatsNewEnable = withIO {
                whatsNewEnable()
            }
            // The features label and the what's-new row are found with nullable lookups, so a
            // layout without them skips these assignments instead of throwing.
            requireView().findViewById<TextView?>(R.id.features)?.isVisible = whatsNewEnable
            requireView().findViewById<View?>(R.id.whatSNew)?.isVisible = whatsNewEnable
        }


        initializeItem(requireView().findViewById(R.id.helpCenter), getString(R.string.go_to_help_center), "")
        initializeItem(
            requireView().findViewById(R.id.about),
            getString(R.string.about_version, AppUtil.versionName),
            getString(R.string.about_company, DateUtil.currentYear.toString())
        )

        // Give the About section a gray background
        (requireView().findViewById<View>(R.id.about)).setBackgroundColor(
            ContextCompat.getColor(view.context, R.color.background_gray)
        )
    }

    /**
     * A label whose text is empty is hidden. Every row except About passes "" as its value, which
     * leaves only its name visible. About shows the version as its name and the current-year
     * company line as its value.
     */
    private fun initializeItem(view: View, name: String, value: String) {
        val tvName = view.findViewById<TextView>(R.id.tvName)
        tvName.text = name
        tvName.visibility = if (name.isNotEmpty()) View.VISIBLE else View.GONE
        tvName.paint.isFakeBoldText = true
        val tvValue = view.findViewById<TextView>(R.id.tvValue)
        tvValue.text = value
        tvValue.visibility = if (value.isNotEmpty()) View.VISIBLE else View.GONE
        tvValue.paint.isFakeBoldText = true
        view.setOnClickListener(this)
    }

    /**
     * Dispatches on the clicked row's id. A null view or an unlisted id falls into the empty else
     * branch and does nothing.
     */
    override fun onClick(v: View?) = runOnActivity { activity ->
        when (v?.id) {
            R.id.moeSupport -> {
                // Both the URL and the title come from PrivacyPolicyHelper's org page constant.
                // Unlike the other branches, this one starts the activity from the context rather
                // than from the fragment.
                val url = PrivacyPolicyHelper.getUrl(PrivacyPolicyHelper.PAGE_EDMODO_ORG)
                val title = PrivacyPolicyHelper.getTitle(activity, PrivacyPolicyHelper.PAGE_EDMODO_ORG)
                ActivityUtil.startActivity(
                    context, EdmodoWebViewActivity.createIntent(
                        title,
                        url, null
                    )
                )
            }
            R.id.helpCenter ->
                ActivityUtil.startActivity(
                    this@SupportFragment,
                    EdmodoWebViewActivity.createIntent(
                        getString(R.string.help),
                        AppSettings.current.helpCenterPath, null
                    )
                )

            R.id.whatSNew -> {
                ActivityUtil.startActivity(
                    this@SupportFragment,
                    EdmodoWebViewActivity.createIntent(
                        getString(R.string.what_s_new),
                        AppSettings.current.whatsNewUrl, null
                    )
                )

                // The tracking event is sent right after the web page is started, once per tap.
                TrackAnnouncementModal.WhatsNewClick().send()
            }

            else -> {
            }
        }
    }

    companion object {

        /**
         * Takes no arguments, so the fragment needs no bundle.
         */
        fun newInstance(): SupportFragment = SupportFragment()
    }
}
