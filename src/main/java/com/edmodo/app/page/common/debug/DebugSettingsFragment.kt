/*
 * Shows two entries with fixed labels, and each one starts its own settings activity through
 * ActivityUtil, with this fragment as the starter. It keeps no state, and onCreateView rebuilds
 * the view each time.
 */
package com.edmodo.app.page.common.debug

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.databinding.DebugSettingsFragmentBinding
import com.edmodo.app.util.ActivityUtil

/**
 * The debug settings menu: the server environment and the A/B test flags, each on its own screen.
 */
class DebugSettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DebugSettingsFragmentBinding.inflate(inflater, container, false)
        // The labels are literal strings, not resources, so they are not translated.
        binding.textViewEnvSetting.text = "Edmodo Env Setting"
        binding.textViewEnvSetting.setOnClickListener {
            ActivityUtil.startActivity(this, Intent(it.context, DebugEdmodoEnvSettingActivity::class.java))
        }
        binding.textViewAbFlagSetting.text = "A/B Flag"
        binding.textViewAbFlagSetting.setOnClickListener {
            ActivityUtil.startActivity(this, Intent(it.context, DebugAbFlagSettingActivity::class.java))
        }
        return binding.root
    }
}
