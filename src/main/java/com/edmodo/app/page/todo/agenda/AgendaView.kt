/*
 * Each section is an AgendaSectionView child that gets this view's mode and this view as its
 * listener. restoreSection and setSection build these children, and generateData reads them back.
 * Call init before adding sections, because addSection copies the mode into each new child and
 * later changes do not reach it. Block taps and long taps from sections are turned into section
 * indexes for OnAgendaListener.
 */
package com.edmodo.app.page.todo.agenda

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.children
import com.edmodo.app.model.datastructure.agenda.AgendaSection

/**
 * The sections of an agenda one under the other, all shown in one [SectionMode]. While the agenda
 * is written (preview) a tap on a section asks the listener to edit it there, and a long tap asks
 * to remove it.
 */
class AgendaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), AgendaSectionView.OnSectionViewListener {

    @SectionMode
    private var mode: String = "section_mode_view"

    var agendaListener: OnAgendaListener? = null

    init {
        orientation = VERTICAL
    }

    fun init(@SectionMode mode: String) {
        this.mode = mode
    }

    /** Shows [sections] in their order. */
    fun restoreSection(sections: List<AgendaSection>?) {
        removeAllViews()
        // A null list just clears the view. Sections are sorted by position, so their stored order
        // does not matter.
        sections.orEmpty().sortedBy { it.position }.forEach { addSection(it) }
    }

    /** Puts [section] at [index] (replacing the section there), or at the end for -1. */
    fun setSection(section: AgendaSection?, index: Int) {
        // For example, with three sections, index 1 refills the second section in place, while -1
        // or 3 appends a fourth.
        if (index in 0 until childCount) {
            (getChildAt(index) as? AgendaSectionView)?.restoreData(section)
        } else {
            addSection(section)
        }
    }

    /** The sections as they stand, numbered in their order. */
    fun generateData(): List<AgendaSection> =
        children.filterIsInstance<AgendaSectionView>().mapIndexed { index, view ->
            view.generateData().copy(position = index)
        }.toList()

    private fun addSection(section: AgendaSection?) {
        val view = AgendaSectionView(context)
        view.mode = mode
        view.setSectionViewListener(this)
        view.restoreData(section)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun onEditSectionView(sectionView: AgendaSectionView, index: Int) {
        // Sends a snapshot of the section as it stands, with its child index, so a result for that
        // index can later replace the same slot through setSection.
        agendaListener?.onReEditSection(sectionView.generateData(), indexOfChild(sectionView), index)
    }

    override fun onRemoveSectionView(sectionView: AgendaSectionView) {
        removeView(sectionView)
        agendaListener?.onRemoveSection()
    }

    /**
     * Hears what the user does with the sections; each has a default that does nothing.
     */
    interface OnAgendaListener {
        /** The section at [sectionIndex] is to be edited, starting at [blockIndex]. */
        fun onReEditSection(section: AgendaSection?, sectionIndex: Int, blockIndex: Int) {}

        /** A section was removed. */
        fun onRemoveSection() {}
    }
}
