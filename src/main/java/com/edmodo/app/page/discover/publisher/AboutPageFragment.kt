/*
 * Shows a publisher's about text and, if one exists, its landing page URL as a tappable link that
 * opens in a custom tab. onCreate reads the publisher from the fragment arguments before
 * onViewCreated fills the views. onSaveInstanceState also writes the publisher under the same key.
 */
package com.edmodo.app.page.discover.publisher

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.publishers.Publisher
import com.edmodo.app.util.BrowserUtil
import com.edmodo.library.core.kotlin.applyArguments

class AboutPageFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.about_page_fragment

    private var mPublisher: Publisher? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // view is non-null inside onViewCreated, so the !! holds. With no publisher, the text is
        // set to null and the field shows empty.
        val aboutText = this.view!!.findViewById<TextView>(R.id.textviewAboutDesc)
        if (aboutText != null) {
            aboutText.text = mPublisher?.about
        }

        val landingPageUrl = mPublisher?.landingPageUrl

        // A null or empty URL leaves the URL view at its layout-defined visibility and without a
        // click handler.
        if (!landingPageUrl.isNullOrEmpty()) {
            // A non-null local copy, which the click listener below captures.
            val url: String = landingPageUrl

            var urlText = this.view!!.findViewById<TextView>(R.id.textviewUrl)
            if (urlText != null) {
                urlText.text = url
            }

            urlText = this.view!!.findViewById<TextView>(R.id.textviewUrl)
            if (urlText != null) {
                urlText.visibility = View.VISIBLE
            }

            urlText = this.view!!.findViewById<TextView>(R.id.textviewUrl)
            urlText?.setOnClickListener(View.OnClickListener {
                // context is null once the fragment is detached, so a late tap does nothing.
                val context = context
                if (context != null) {
                    BrowserUtil.launchEdmodoCustomTab(context, url)
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPublisher = arguments?.getParcelable(STATE_PUBLISHER) as Publisher?
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(STATE_PUBLISHER, mPublisher)
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val STATE_PUBLISHER = "publisher"

        @JvmStatic
        fun newInstance(publisher: Publisher?) = AboutPageFragment().applyArguments {
            putParcelable(STATE_PUBLISHER, publisher)
        }
    }
}
