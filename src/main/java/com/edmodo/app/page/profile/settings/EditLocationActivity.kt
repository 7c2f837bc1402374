/*
 * Hosts EditLocationFragment as its single content fragment, adding a back button and the location
 * settings title.
 */
package com.edmodo.app.page.profile.settings

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity

class EditLocationActivity : BaseSingleFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
        title = getString(R.string.settings_location)
    }
    
    override fun createMainContentFragment(): Fragment {
        return EditLocationFragment.newInstance()
    }
    
    companion object {
        
        @JvmStatic
        fun createIntent(): Intent {
            // Built from the application instance, so callers need no context of their own.
            return Intent(Edmodo.getInstance(), EditLocationActivity::class.java)
        }
        
    }
}
