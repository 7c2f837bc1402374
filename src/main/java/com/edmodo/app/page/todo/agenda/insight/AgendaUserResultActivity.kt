/*
 * Hosts an agenda result screen. createIntent stores the Agenda in the intent through the parcel
 * cache and the source as a plain extra, and createMainContentFragment later reads both back to
 * build AgendaUserResultFragment. onCreate hides both the back button and the action bar.
 * setStatusBarStyle gives the status bar a translucent black color.
 */
package com.edmodo.app.page.todo.agenda.insight

import android.os.Build
import android.os.Bundle
import android.content.Intent
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.AgendaUserResultActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension.hideBackButton
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.agenda.Agenda
import com.edmodo.app.util.StatusBarCompat
import com.edmodo.library.util.cache.CacheHelper.getParcelCache
import com.edmodo.library.util.cache.CacheHelper.putParcelCache

class AgendaUserResultActivity : BaseActivity<AgendaUserResultActivityBinding>() {

    companion object {

        @JvmStatic
        fun createIntent(agenda: Agenda?, source: String?): Intent {
            val intent = Intent(Edmodo.instance, AgendaUserResultActivity::class.java)
            // The agenda goes through putParcelCache rather than putExtra, so
            // createMainContentFragment must read it with getParcelCache under the same "agenda"
            // key.
            intent.putParcelCache(intent, "agenda", agenda)

            intent.putExtra("source", source)
            return intent
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideBackButton(this)
        supportActionBar?.hide()
    }


    override fun setStatusBarStyle() {
        StatusBarCompat.setStatusBarStyle(
                this,
                ContextCompat.getColor(
                        this,
                        R.color.black_translucent
                ),
                false
        )
        // The decor flag is set only from API 23 (M) up; assigning SYSTEM_UI_FLAG_LAYOUT_STABLE
        // alone replaces any flags already set on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window: Window = window
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    override fun createMainContentFragment(): Fragment? {
        // If no cached agenda is found, the activity finishes and returns no fragment instead of
        // building one without data.
        val agenda: Agenda = intent.getParcelCache<Agenda>("agenda")
            ?: run {
                finish()
                return@createMainContentFragment null
            }
        val source: String? = intent.getStringExtra("source")

        return AgendaUserResultFragment.newInstance(agenda, source)
    }

    override fun createBinding(): AgendaUserResultActivityBinding {
        return AgendaUserResultActivityBinding.inflate(layoutInflater)
    }
}
