/*
 * Checks how the adapters map flat positions to header items, list items, footer items and section
 * rows. Header items are ordered by view type ahead of the list, footers follow it, and section
 * rows come after the header items. GroupPositionHelper is checked separately for groups that keep
 * a default size unless one is given.
 */
package com.edmodo.library.ui.adapter

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.library.ui.uitableview.section.EdmSection
import com.edmodo.library.ui.uitableview.section.EdmUITableViewAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ListPositionTest {

    /**
     * Sections come from the constructor and views are blank, since only positions and types are
     * checked.
     */
    private class TableAdapter(private val sections: List<EdmSection>) : EdmUITableViewAdapter<String>() {
        override fun calculateSectionData(): List<EdmSection> = sections
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    }

    @Test fun headersThenListThenFootersEachInTypeOrder() {
        val adapter = TableAdapter(emptyList())
        adapter.setList(listOf("a", "b", "c"))
        // Headers added as 3 then 1 still read 1 first, so order follows view type, not insertion.
        // The footer of type 5000 holds the item 2 and sits at position 5, after the three list
        // rows.
        adapter.addHeaderItem(3, "banner")
        adapter.addHeaderItem(1, "placeholder")
        adapter.addFooterItem(5000, 2)
        assertEquals(listOf(1, 3, 2001, 2001, 2001, 5000), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        assertEquals(listOf("placeholder", "banner", "a", "b", "c", 2), (0 until adapter.itemCount).map { adapter.getRealItem(it) })
        assertEquals(5, adapter.getFooterPositionByType(5000))

        // Removal by filter returns the count removed, and filter maps body index to item, so
        // after b goes, c is at body index 1.
        assertEquals(1, adapter.remove(IEdmRecyclerAdapter.DataFilter { it == "b" }))
        assertEquals(mapOf(1 to "c"), adapter.filter(IEdmRecyclerAdapter.DataFilter { it == "c" }))
        // getBodyPosition turns body index 0 into the adapter position past the headers, so a is
        // removed. Dropping the type-1 header then leaves banner, c and the footer.
        adapter.remove(adapter.getBodyPosition(0))
        adapter.removeHeaderItem(1)
        assertEquals(listOf("banner", "c", 2), (0 until adapter.itemCount).map { adapter.getRealItem(it) })
    }

    @Test fun sectionsLayTheirHeaderChildAndFooterRowsOutAfterTheHeaderItems() {
        // The first section has two children, a header and no footer; the second has one child, a
        // header and a footer. With one header item that makes 7 rows.
        val adapter = TableAdapter(listOf(EdmSection(2, true, false), EdmSection(1, true, true)))
        adapter.addHeaderItem(1, null)
        assertEquals(7, adapter.itemCount)
        assertEquals(listOf(-1, 10000, 10001, 10001, 10000, 10001, 10002), (0 until 7).map { adapter.getSectionItemType(it) })
        // The header item at position 0 belongs to no section and reads -1. The second section's
        // header sits at 4, and the children count 3 across both sections.
        assertEquals(listOf(-1, 0, 0, 0, 1, 1, 1), (0 until 7).map { adapter.getSectionPositionFromPosition(it) })
        assertEquals(4, adapter.getSectionHeaderPosition(1))
        assertEquals(3, adapter.countSectionChildrenCount())
    }

    @Test fun anEndlessListOfGroupsKeepsTheDefaultSizeExceptWhereGiven() {
        // Default group size 2, with groups 1 and 3 given 4 and 1. getGroupIndex returns the group
        // and the offset within it, and getFirstPosition returns a group's start.
        val helper = GroupPositionHelper.endlessList(2)
        helper.setGroupSize(mapOf(1 to 4, 3 to 1))
        // Group 0: 0-1, group 1: 2-5, group 2: 6-7, group 3: 8, group 4: 9-10.
        assertEquals(listOf(0 to 1, 1 to 0, 1 to 3, 2 to 0, 3 to 0, 4 to 0, 4 to 1), listOf(1, 2, 5, 6, 8, 9, 10).map { helper.getGroupIndex(it) })
        assertEquals(listOf(0, 2, 6, 8, 9), (0..4).map { helper.getFirstPosition(it) })
    }
}
