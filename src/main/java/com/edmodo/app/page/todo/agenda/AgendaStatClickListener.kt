/*
 * Starts AgendaUserResultActivity with the fragment's agenda and source. Both are read at click
 * time, so the agenda shown at that moment is used.
 */
package com.edmodo.app.page.todo.agenda

import android.view.View
import com.edmodo.app.page.todo.agenda.insight.AgendaUserResultActivity
import com.edmodo.app.util.ActivityUtil

/**
 * Opens who viewed the agenda of the detail page and who did not.
 */
internal class AgendaStatClickListener(private val fragment: AgendaDetailFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        ActivityUtil.startActivity(fragment, AgendaUserResultActivity.createIntent(fragment.agenda, fragment.source))
    }
}
