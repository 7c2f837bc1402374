/*
 * Hosts one fragment for creating or editing an agenda, built entirely from intent extras. Each
 * createIntent factory fills only some extras, and createMainContentFragment reads all five keys,
 * so the keys a factory skips reach the fragment as null. Leaving the screen by back press
 * requires confirming a dialog.
 */
package com.edmodo.app.page.todo.agenda

import android.content.Intent
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.agenda.Agenda
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.track.TrackAgenda
import com.edmodo.library.util.cache.CacheHelper

class CreateAgendaActivity : BaseSingleFragmentActivity() {

    override fun createMainContentFragment(): Fragment {
        // The agenda comes back through CacheHelper under the same key createIntent used to store
        // it.
        return CreateAgendaFragment.getInstance(intent.getStringExtra(EXTRA_COLOR), intent.getParcelableExtra(EXTRA_GROUP),
                CacheHelper.getParcelCache<Agenda>(intent, EXTRA_AGENDA), intent.getStringExtra(EXTRA_AGENDA_MODE), intent.getStringExtra(EXTRA_SOURCE))
    }

    override fun onBackPressed() {
        // super.onBackPressed runs only inside the confirm callback, so closing the dialog
        // otherwise keeps the screen open.
        AlertDialogFactory.showConfirmCancelDialog(this, R.string.agenda) { _, _ ->
            TrackAgenda.ConfirmDismiss().send()
            super.onBackPressed()
        }
    }


    companion object {
        private const val EXTRA_COLOR = "hex_color"
        private const val EXTRA_GROUP = "group"
        private const val EXTRA_AGENDA = "agenda"
        private const val EXTRA_AGENDA_MODE = "agenda_mode"
        private const val EXTRA_SOURCE = "source"

        @JvmStatic
        fun createIntent(agenda: Agenda?, mode: String, source: String?): Intent {
            // Built with the application instance as context; the caller must start the returned
            // intent.
            val intent = Intent(Edmodo.getInstance(), CreateAgendaActivity::class.java)
            // The agenda passes through CacheHelper rather than putExtra, matching how
            // createMainContentFragment reads it.
            CacheHelper.putParcelCache(intent, intent, EXTRA_AGENDA, agenda)
            intent.putExtra(EXTRA_AGENDA_MODE, mode)
            intent.putExtra(EXTRA_SOURCE, source)
            return intent
        }

        @JvmStatic
        fun createIntent(hexColor: String?, group: Group?, mode: String): Intent {
            val intent = Intent(Edmodo.getInstance(), CreateAgendaActivity::class.java)
            intent.putExtra(EXTRA_COLOR, hexColor)
            intent.putExtra(EXTRA_GROUP, group)
            intent.putExtra(EXTRA_AGENDA_MODE, mode)
            return intent
        }
    }
}
