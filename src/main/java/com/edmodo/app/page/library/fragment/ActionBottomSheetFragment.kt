/*
 * Shows a list of LibraryAction rows in a bottom sheet. The actions travel in the fragment
 * arguments, but the click listener is held in a plain field. Each row's holder reports its
 * action, then the sheet dismisses itself.
 */
package com.edmodo.app.page.library.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ListSelectionBottomSheetItemBinding
import com.edmodo.app.page.library.data.LibraryAction
import com.edmodo.app.page.library.view.LibraryActionViewHolder
import com.edmodo.app.widget.bottomsheet.ShowOnResumeBottomSheetDialogFragment
import com.edmodo.library.core.kotlin.applyArguments

/**
 * Bottom sheet listing library actions; the action picked goes to the listener set and the sheet
 * closes.
 */
class ActionBottomSheetFragment : ShowOnResumeBottomSheetDialogFragment() {

    /**
     * The listener is not part of the arguments, so it has to be set again whenever the fragment
     * instance is created anew. While it is null, a tap only closes the sheet.
     */
    private var listener: LibraryActionViewHolder.LibraryActionListener? = null

    fun setListener(listener: LibraryActionViewHolder.LibraryActionListener?) {
        this.listener = listener
    }

    override fun getLayoutId(): Int = R.layout.list_selection_bottom_sheet_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The shared list layout has a title, which this sheet hides. The safe call skips this if
        // the layout has no such view.
        view.findViewById<View>(R.id.textViewTitle)?.visibility = View.GONE
        // Without arguments the list is empty and the sheet shows no rows.
        val actions = arguments?.getParcelableArrayList<LibraryAction>(KEY_ACTIONS).orEmpty()
        view.findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.layoutManager = LinearLayoutManager(view.context)
            it.adapter = object : RecyclerView.Adapter<LibraryActionViewHolder>() {
                // The listener is called before dismiss, so it runs while the fragment is still
                // attached.
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LibraryActionViewHolder(
                    ListSelectionBottomSheetItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                ) { action ->
                    listener?.onLibraryActionClick(action)
                    dismiss()
                }

                override fun onBindViewHolder(holder: LibraryActionViewHolder, position: Int) =
                    holder.setItem(actions[position])

                override fun getItemCount() = actions.size
            }
        }
    }

    companion object {
        private const val KEY_ACTIONS = "library_actions"

        @JvmStatic
        fun newInstance(actions: List<LibraryAction>) = ActionBottomSheetFragment().applyArguments {
            // The list is copied into an ArrayList because Bundle stores only ArrayList for
            // parcelable lists.
            putParcelableArrayList(KEY_ACTIONS, ArrayList(actions))
        }
    }
}
