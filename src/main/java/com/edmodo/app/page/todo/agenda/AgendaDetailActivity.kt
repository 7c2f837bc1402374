package com.edmodo.app.page.todo.agenda

import android.content.Intent
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.util.StatusBarCompat

/**
 * Agenda detail page
 */
class AgendaDetailActivity : BaseSingleFragmentActivity() {

    /**
     * Set status bar style
     */
    override fun setStatusBarStyle() {
        StatusBarCompat.setStatusBarStyle(
                this,
                ContextCompat.getColor(this, R.color.white),
                false)
        // Layout-stable and light-status-bar flags are only applied on Android M and later; other
        // system UI flags set earlier are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * Create main content Fragment
     */
    override fun createMainContentFragment(): Fragment {
        // Falls back to 0 when the extra is absent, and source may be null; both go straight to
        // the fragment.
        val agendaId = intent.getLongExtra(
                "agenda_id", 0)
        val source = intent.getStringExtra("source")
        return AgendaDetailFragment.getInstance(agendaId, source)
    }

    companion object {

        /**
         * @param agendaId    agenda id
         * @param source      source of the request
         * [AgendaDetailFragment]
         */
        @JvmStatic
        fun createIntent(agendaId: Long, source: String): Intent {
            // Built from the application context, so callers starting it outside an activity may
            // need to add a new-task flag.
            val intent = Intent(Edmodo.getInstance(), AgendaDetailActivity::class.java)
            intent.putExtra("agenda_id", agendaId)
            intent.putExtra("source", source)
            return intent
        }
    }
}
