/*
 * Position arithmetic for an endless list of numbered groups where only the groups in groupSizes
 * differ from the default size. Both lookups walk those groups in ascending order, adding up the
 * rows each adds or takes away against the default, and use plain division past them.
 */
package com.edmodo.library.ui.adapter

import java.util.TreeMap

/**
 * Maps list positions to groups of an endless list: groups are numbered 0, 1, 2, ... and follow
 * each other without end; a group takes the default number of rows unless [setGroupSize] gives
 * it another. For example with default 2 and group 1 of size 4, positions 0-1 are group 0,
 * 2-5 group 1 and 6-7 group 2.
 */
class GroupPositionHelper private constructor(private val defaultGroupSize: Int) {

    private val groupSizes = TreeMap<Int, Int>()

    /**
     * The list has no end, so it reports as many rows as a list can hold.
     */
    val itemCount: Int = Int.MAX_VALUE

    /**
     * Replaces the group sizes; groups not in the map take the default size again.
     */
    fun setGroupSize(sizes: Map<Int, Int>) {
        groupSizes.clear()
        groupSizes.putAll(sizes)
    }

    /**
     * The group shown at the position and the row's index inside that group.
     */
    fun getGroupIndex(position: Int): Pair<Int, Int> {
        // Rows that the sized groups add over their default size, before the group looked at.
        var extra = 0L
        // TreeMap yields groups in ascending order, which the early break relies on.
        for ((group, size) in groupSizes) {
            // With default 2 and group 1 of size 4, group 1 starts at 1*2+0 = 2; position 7 passes
            // it with extra 2, and relative 5 gives group 2, row 1.
            val start = group.toLong() * defaultGroupSize + extra
            if (position < start) {
                break
            }
            if (position < start + size) {
                return Pair(group, (position - start).toInt())
            }
            extra += size - defaultGroupSize
        }
        val relative = position - extra
        return Pair((relative / defaultGroupSize).toInt(), (relative % defaultGroupSize).toInt())
    }

    /**
     * The position of the first row of the group.
     */
    fun getFirstPosition(group: Int): Int {
        var position = group.toLong() * defaultGroupSize
        // headMap covers only groups before this one; for group 2 that gives 2*2 + (4-2) = 6.
        for (size in groupSizes.headMap(group).values) {
            position += size - defaultGroupSize
        }
        return position.toInt()
    }

    companion object {
        fun endlessList(defaultGroupSize: Int): GroupPositionHelper = GroupPositionHelper(defaultGroupSize)
    }
}
