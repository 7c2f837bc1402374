/*
 * Hosts SupportFragment as this activity's single content fragment, titled with the help-center
 * string and showing a back button; createInstance builds the launch intent from the application
 * instance.
 */
package com.edmodo.app.page.auth

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity

/**
 * The activity for the support/help center
 */
class SupportActivity: BaseSingleFragmentActivity() {

    companion object {

        @JvmStatic
        fun createInstance() = Intent(
            Edmodo.getInstance(), SupportActivity::class.java
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.help_center)
        ActivityExtension.showBackButton(this)
    }

    override fun createMainContentFragment(): Fragment = SupportFragment.newInstance()
}
