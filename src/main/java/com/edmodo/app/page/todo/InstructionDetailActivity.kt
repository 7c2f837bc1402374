/*
 * Hosts a single InstructionDetailFragment and passes it the timeline item and instruction flag
 * taken from the launch intent. Callers build that intent with createIntent. Its extra keys are
 * the fragment's own argument keys, so both classes write and read the same names.
 */
package com.edmodo.app.page.todo

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.datastructure.stream.TimelineItem

import kotlin.jvm.JvmStatic

/**
 * Shows just the instruction content of a timeline item.
 */
class InstructionDetailActivity : BaseSingleFragmentActivity() {
    override fun onResume() {
        super.onResume()

        setTitle(R.string.instructions);
    }

    companion object {

        /** Creates the intent with the necessary arguments.  */
        @JvmStatic
        fun createIntent(timelineItem: TimelineItem?, ifShowInstruction: Boolean): Intent {
            return Intent(Edmodo.getInstance(), InstructionDetailActivity::class.java).apply {
                // The cast selects the Parcelable overload of putExtra, and a null item is stored
                // as a null extra.
                putExtra(InstructionDetailFragment.ARG_TIMELINE_ITEM, timelineItem as Parcelable?)
                putExtra(InstructionDetailFragment.ARG_IF_SHOW_INSTRUCTION, ifShowInstruction)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showBackButton()
    }

    override fun createMainContentFragment(): Fragment {
        val timelineItem = intent.getParcelableExtra<TimelineItem>(InstructionDetailFragment.ARG_TIMELINE_ITEM)
        // If the flag extra is absent, for example in an intent not built by createIntent, the
        // flag defaults to true.
        val ifShowInstruction = intent.getBooleanExtra(InstructionDetailFragment.ARG_IF_SHOW_INSTRUCTION, true )
        return InstructionDetailFragment.newInstance(timelineItem, ifShowInstruction)
    }
}
