/*
 * The sections are held in an AgendaView in preview mode. Adding a section or tapping one starts
 * AgendaSectionEditActivity for a result, and onActivityResult passes the returned section to
 * setSection at the returned index. On first start the title and sections come from the agenda
 * stored by getInstance. After recreation the sections come from the saved state, and the title
 * field is not refilled here. Next builds an Agenda from the title and sections and hands it, with
 * class, dates, mode and source, to ScheduleAgendaBottomSheetFragment.
 */
package com.edmodo.app.page.todo.agenda

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.agenda.Agenda
import com.edmodo.app.model.datastructure.agenda.AgendaSection
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.util.cache.CacheHelper
import kotlinx.android.synthetic.main.create_agenda_fragment.*

private const val REQUEST_CODE_SECTION = 1751

/**
 * Writes an agenda: its title and sections (each edited on its own screen). Next opens the
 * schedule sheet, which posts the agenda in the given mode ("create", "copy" or "edit").
 */
class CreateAgendaFragment : BaseFragment(), AgendaView.OnAgendaListener {

    override fun getLayoutId(): Int = R.layout.create_agenda_fragment

    override fun getTitle(): String = getString(R.string.agenda)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // In preview, sections show read-only: a tap asks to edit a section and a long tap removes
        // it.
        agendaView.init("section_mode_preview")
        agendaView.agendaListener = this
        if (savedInstanceState == null) {
            val agenda = CacheHelper.getParcelCache<Agenda>(arguments, KEY_AGENDA)
            etAgendaTitle.setText(agenda?.title)
            agendaView.restoreSection(agenda?.agendaSections)
        } else {
            agendaView.restoreSection(CacheHelper.getParcelListCache<AgendaSection>(savedInstanceState, "sections"))
        }
        btnAddSection.setOnClickListener {
            // Section index -1 is not an existing child, so a section that comes back with it is
            // appended.
            ActivityUtil.startActivityForResult(
                this, AgendaSectionEditActivity.createIntent(null, -1, 0), REQUEST_CODE_SECTION)
        }
    }

    override fun onReEditSection(section: AgendaSection?, sectionIndex: Int, blockIndex: Int) {
        ActivityUtil.startActivityForResult(
            this, AgendaSectionEditActivity.createIntent(section, sectionIndex, blockIndex), REQUEST_CODE_SECTION)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_SECTION) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing index defaults to -1, so the result is appended as a new section
                // instead of replacing one.
                agendaView.setSection(
                    CacheHelper.getParcelCache(data, "agenda_section_data"),
                    data?.getIntExtra("agenda_section_index", -1) ?: -1)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Skipped when there is no view, since the sections can only be read from agendaView.
        view?.let { CacheHelper.putParcelListCache(outState, "sections", agendaView.generateData()) }
        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.timeline_item_creation_menu, menu)
        menu.findItem(R.id.mnuCreateItem).setTitle(R.string.next)
        // Reuses the shared creation menu: the create item becomes Next and the edit item is
        // hidden.
        menu.findItem(R.id.mnuEditItem).isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.mnuCreateItem) return super.onOptionsItemSelected(item)
        // A blank or whitespace-only title stops here with a message.
        val title = etAgendaTitle.text?.toString()?.trim().orEmpty()
        if (title.isEmpty()) {
            ToastUtil.showShort(R.string.title_empty)
            return true
        }
        val args = arguments
        val old = CacheHelper.getParcelCache<Agenda>(args, KEY_AGENDA)
        // A class given in the arguments takes priority over the class on the agenda being edited
        // or copied.
        val group = args?.getParcelable(KEY_GROUP) ?: old?.group
        // An existing agenda keeps all its other fields and only takes the new title and sections.
        // Otherwise a new Agenda is built from 0L, the title, the class id (0 when there is no
        // class), the class and the sections.
        val agenda = old?.copy(title = title, agendaSections = agendaView.generateData())
            ?: Agenda(0L, title, null, null, group?.id ?: 0L, group, agendaSections = agendaView.generateData())
        ScheduleAgendaBottomSheetFragment.newInstance(
            AgendaConfigurations(agenda, group, agenda.startAt, agenda.endAt,
                args?.getString(KEY_MODE), args?.getString(KEY_SOURCE))
        ).showOnResume(activity)
        return true
    }

    companion object {
        private const val KEY_COLOR = "hex_color"
        private const val KEY_GROUP = "group"
        private const val KEY_AGENDA = "agenda"
        private const val KEY_MODE = "agenda_mode"
        private const val KEY_SOURCE = "source"

        /**
         * @param hexColor The colour of the class the agenda is written for.
         * @param mode "create", "copy" or "edit"; the schedule sheet posts by it.
         */
        @JvmStatic
        fun getInstance(hexColor: String?, group: Group?, agenda: Agenda?, mode: String?, source: String?) =
            CreateAgendaFragment().applyArguments {
                putString(KEY_COLOR, hexColor)
                putParcelable(KEY_GROUP, group)
                CacheHelper.putParcelCache(this, KEY_AGENDA, agenda)
                putString(KEY_MODE, mode)
                putString(KEY_SOURCE, source)
            }
    }
}
