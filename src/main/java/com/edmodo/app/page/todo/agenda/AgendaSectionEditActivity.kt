/*
 * Hosts the fragment for editing a single agenda section. createIntent stores the section through
 * CacheHelper and puts the section and block indices in as extras. createMainContentFragment later
 * reads them back with the same three keys and hands them to AgendaSectionEditFragment. An index
 * that was never set comes back as -1. The screen hides its back button and action bar and uses a
 * translucent status bar.
 */
package com.edmodo.app.page.todo.agenda

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.AgendaEditActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.agenda.AgendaSection
import com.edmodo.app.util.StatusBarCompat
import com.edmodo.library.util.cache.CacheHelper

import kotlin.jvm.JvmStatic

class AgendaSectionEditActivity  : BaseActivity<AgendaEditActivityBinding>()  {
    companion object {
        @JvmStatic
        fun createIntent(
            sectionData: AgendaSection?,
            sectionIndex: Int,
            blockIndex: Int
        ): Intent {
            // The application instance is the Intent's context, so a caller can build this Intent
            // without an Activity at hand. Starting it is left to the caller.
            val intent = Intent(Edmodo.getInstance(), AgendaSectionEditActivity::class.java)
            // The section goes through CacheHelper instead of a plain extra. Its key must match
            // the one passed to getParcelCache in createMainContentFragment.
            CacheHelper.putParcelCache(
                intent,
                intent,
                "agenda_section_data",
                sectionData
            )
            intent.putExtra(
                "agenda_section_index",
                sectionIndex
            )
            intent.putExtra(
                "agenda_section_block_index",
                blockIndex
            )
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so the action bar already exists when it is hidden.
        ActivityExtension.hideBackButton(this)
        val actionBar  = supportActionBar
        actionBar?.hide()
    }

    override fun setStatusBarStyle() {
        StatusBarCompat.setStatusBarStyle(this,
            ContextCompat.getColor(this,
                R.color.black_translucent),false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = window
            val decor = window.decorView
            // Assigns the flag instead of combining it, so this replaces every system UI
            // visibility flag set on the decor view before.
            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    override fun createMainContentFragment(): Fragment {
        val sectionData=  CacheHelper.getParcelCache(intent,
            "agenda_section_data") as AgendaSection?
        val sectionIndex= intent.getIntExtra(
            "agenda_section_index",
            -1
        )
        // A missing extra gives -1, the same default used for the section index.
        val sectionBlockIndex= intent.getIntExtra(
            "agenda_section_block_index",
            -1
        )
        return AgendaSectionEditFragment.getInstance(sectionData, sectionIndex, sectionBlockIndex)
    }

    override fun createBinding(): AgendaEditActivityBinding {
       return AgendaEditActivityBinding.inflate(layoutInflater)
    }

    /**
     * Returns false to BaseActivity's keyboard-hiding check, which presumably keeps the keyboard
     * from being hidden automatically on this screen.
     */
    override fun shouldHideKeyboard(): Boolean {
        return false
    }
    
}
