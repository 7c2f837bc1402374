/*
 * Builds a search header row with a switch that limits results to the user's organization, a
 * learn-more link and a label with the organization name in bold. The switch is set to its
 * starting value before the listener is attached, so that first value is not reported back. The
 * label is built once, when the holder is created.
 */
package com.edmodo.app.page.search.view

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.widget.CompoundButton

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.SearchHeaderOrgSwitchBinding
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.Session
import com.edmodo.app.page.common.EdmodoWebViewActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.adapter.context
import com.edmodo.library.ui.adapter.getString

class SearchResultOrgSwitchViewHolder(
    override val binding: SearchHeaderOrgSwitchBinding,
    onlyShowOrgResource: Boolean,
    listener: CompoundButton.OnCheckedChangeListener?
) : BaseViewHolder(binding) {

    init {
        binding.scOnlyShowOrgResource.isChecked = onlyShowOrgResource
        // Attached after isChecked is set, so the listener only hears later user toggles.
        binding.scOnlyShowOrgResource.setOnCheckedChangeListener(listener)

        // Opens the discover overview and FAQ web page from the current app settings.
        binding.tvLearnMore.setOnClickListener {
            ActivityUtil.startActivity(
                context,
                EdmodoWebViewActivity.createIntent(AppSettings.current.discoverOverviewAnFAQsUrl)
            )
        }

        setOnlyShowOrgResourceText()
    }

    private fun setOnlyShowOrgResourceText() {
        // A missing name becomes an empty string, so the format call and the span math still run.
        val orgName = Session.getEnterpriseAccountName().orEmpty()
        val srcTitle = getString(R.string.only_show_org_resources, orgName)

        // Bold the organization name inside the formatted text
        val spanTitle = SpannableString(srcTitle)
        // Takes the first place the name appears in the formatted text. For the text "Only North"
        // and the name "North", start is 5 and end is 10. With an empty name both are 0 and the
        // span covers nothing.
        val orgNameStart = srcTitle.indexOf(orgName)
        val orgNameEnd = orgNameStart + orgName.length
        spanTitle.setSpan(
            StyleSpan(Typeface.BOLD),
            orgNameStart, orgNameEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.tvOnlyShowOrgResource.text = spanTitle
    }
}
