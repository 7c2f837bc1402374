/*
 * Binds a grade-level range bar row to a Group, turning thumb indices into level keys from
 * GroupMetadata.levels. setGradeLevel sizes the bar to the level list, places the thumbs at the
 * group's current start and end keys, and installs a change listener. onGradeChanged writes the
 * chosen levels into both labels and back into the group object, and getGradeLevelPosition does
 * the reverse lookup from key to index.
 */
package com.edmodo.app.page.auth.step.guidance

import com.edmodo.androidlibrary.databinding.GroupGradeLevelSelectionItemBinding
import com.edmodo.app.model.datastructure.oneapi.GroupMetadata
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.page.group.view.BaseGroupSettingsAdapter
import com.edmodo.app.util.RangeBarUtil
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.rangebar.RangeBar

class GroupGradeLevelViewHolder(override val binding: GroupGradeLevelSelectionItemBinding)
    : BaseViewHolder(binding) {

    init {
        // Runs once per holder when it is created, not on each bind.
        RangeBarUtil.configureRangeBar(binding.rangebarGradeLevel)
    }

    fun setGradeLevel(groupMetadata: GroupMetadata?,
                      group: Group?,
                      listener: BaseGroupSettingsAdapter.BaseGroupSettingsAdapterListener?) {
        // Nothing is bound unless the metadata, its levels and the group are all non-null.
        groupMetadata?.let { metaData ->
            metaData.levels?.let { levels ->
                group?.let { myGroup ->
                    binding.rangebarGradeLevel.tickCount = levels.size
                    // The listener is cleared first because a recycled holder still carries the
                    // listener from an earlier bind, tied to that bind's group. With it gone,
                    // placing the thumbs below cannot write into that group or report an update.
                    binding.rangebarGradeLevel.setOnRangeBarChangeListener(null)
                    val startGradeLevelPos = getGradeLevelPosition(metaData, myGroup.startLevel)
                    val endGradeLevelPos = getGradeLevelPosition(metaData, myGroup.endLevel)
                    // If either key is not found in levels, the thumbs and labels are left as they
                    // were.
                    if (startGradeLevelPos != -1 && endGradeLevelPos != -1) {
                        binding.rangebarGradeLevel.setThumbIndices(startGradeLevelPos, endGradeLevelPos)
                        onGradeChanged(metaData, myGroup, startGradeLevelPos, endGradeLevelPos)
                    }

                    binding.rangebarGradeLevel.setOnRangeBarChangeListener(object : RangeBar.OnRangeBarChangeListener {
                        override fun onIndexChangeListener(rangeBar: RangeBar,
                                                           leftThumbIndex: Int,
                                                           rightThumbIndex: Int) {
                            onGradeChanged(metaData, myGroup, leftThumbIndex, rightThumbIndex)
                            // Only user-driven changes reach this point, so only those are
                            // reported as group updates.
                            listener?.onGroupUpdated()
                        }
                    })
                }
            }
        }
    }

    private fun onGradeChanged(metaData: GroupMetadata,
                               group: Group,
                               leftThumbIndex: Int,
                               rightThumbIndex: Int) {
        val levels = metaData.levels
        // getOrNull turns an out-of-range index into a null level, so the label and key become
        // null instead of throwing. For example, with level keys a, b, c, d and thumbs at 1 and 3,
        // startLevel becomes b and endLevel becomes d.
        val startGradeLevel = levels?.getOrNull(leftThumbIndex)
        val endGradeLevel = levels?.getOrNull(rightThumbIndex)
        binding.textviewStartGradeLevel.text = startGradeLevel?.name
        binding.textviewEndGradeLevel.text = endGradeLevel?.name
        group.startLevel = startGradeLevel?.key
        group.endLevel = endGradeLevel?.key
    }

    private fun getGradeLevelPosition(metaData: GroupMetadata?, gradeLevelKey: String?): Int {
        val levels = metaData?.levels
        if (levels != null && !gradeLevelKey.isNullOrEmpty()) {
            // A linear scan returns the first index whose key matches, so with duplicate keys the
            // earliest wins, and null entries never match. The result is -1 when levels is null,
            // the key is null or empty, or nothing matches.
            for ((i, level) in levels.withIndex()) {
                if (level?.key == gradeLevelKey) {
                    return i
                }
            }
        }

        return -1
    }
}
