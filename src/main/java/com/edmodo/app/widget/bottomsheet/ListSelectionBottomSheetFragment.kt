/*
 * Reads a title and options from its arguments in onCreate, then fills the title view and a list
 * in onViewCreated. Taps on a row come back through onOptionSelected, which hands the option to
 * the listener and dismisses the sheet. The listener is chosen in onAttach: one set in code wins,
 * then the parent fragment, then the activity. Subclasses change the rows through createAdapter or
 * take over the choice by overriding onOptionSelected.
 */
package com.edmodo.app.widget.bottomsheet

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration

/**
 * Bottom sheet with a title and a list of options; the option picked goes to the listener set, or
 * else to the parent fragment or the activity when it is a [ListSelectionBottomSheetFragmentListener],
 * and the sheet closes.
 */
open class ListSelectionBottomSheetFragment : ShowOnResumeBottomSheetDialogFragment(),
    BottomSheetListItemViewHolder.BottomSheetListItemViewHolderListener {

    /**
     * Receives the option the user picked; the sheet dismisses itself right after the call.
     */
    fun interface ListSelectionBottomSheetFragmentListener {
        fun onBottomSheetOptionSelected(option: BottomSheetOption)
    }

    /**
     * Kept only in this field, not in the arguments, so a sheet recreated by the system falls back
     * to the parent fragment or the activity.
     */
    private var listener: ListSelectionBottomSheetFragmentListener? = null

    /** The title over the list, from the arguments; none hides it. */
    protected var mTitle: String? = null

    /**
     * Empty until onCreate reads the arguments or updateOptions is called.
     */
    private var options: List<BottomSheetOption> = emptyList()

    /**
     * Returns this so it can be chained after newInstance.
     */
    fun setListener(listener: ListSelectionBottomSheetFragmentListener?): ListSelectionBottomSheetFragment {
        this.listener = listener
        return this
    }

    /** Shows these options in place of the current ones. */
    fun updateOptions(options: List<BottomSheetOption>) {
        this.options = options
        // When the view does not exist yet, only the field changes, and onViewCreated builds the
        // list from it later.
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = createAdapter(options, this)
    }

    override fun getLayoutId(): Int = R.layout.list_selection_bottom_sheet_fragment

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener already set through setListener is kept; otherwise the parent fragment is
        // tried before the activity.
        if (listener == null) {
            listener = parentFragment as? ListSelectionBottomSheetFragmentListener
                ?: context as? ListSelectionBottomSheetFragmentListener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mTitle = it.getString(KEY_TITLE)
            // Missing arguments or a missing list leave the sheet with no options.
            options = it.getParcelableArrayList<BottomSheetOption>(KEY_OPTIONS).orEmpty()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.textViewTitle)?.let {
            it.text = mTitle
            // A null or empty title hides the title view, so the list starts at the top.
            it.visibility = if (mTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.layoutManager = LinearLayoutManager(view.context)
            it.addItemDecoration(EdmodoDividerItemDecoration(view.context, DividerItemDecoration.VERTICAL))
            // Built from the current options, so options changed by updateOptions before the view
            // existed are shown here.
            it.adapter = createAdapter(options, this)
        }
    }

    /**
     * The sheet passes itself as the row listener, so every tap ends in onOptionSelected.
     */
    protected open fun createAdapter(
        options: List<BottomSheetOption>,
        listener: BottomSheetListItemViewHolder.BottomSheetListItemViewHolderListener?
    ): ListSelectionBottomSheetAdapter = ListSelectionBottomSheetAdapter(options, listener)

    /**
     * The sheet is dismissed even when there is no listener.
     */
    override fun onOptionSelected(option: BottomSheetOption) {
        listener?.onBottomSheetOptionSelected(option)
        dismiss()
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_OPTIONS = "options"

        /**
         * The options are copied into an ArrayList, as the bundle requires, and BottomSheetOption
         * is stored as a Parcelable. A null title leaves the title hidden.
         */
        @JvmStatic
        fun newInstance(title: String?, options: List<BottomSheetOption>): ListSelectionBottomSheetFragment =
            ListSelectionBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_TITLE, title)
                    putParcelableArrayList(KEY_OPTIONS, ArrayList(options))
                }
            }
    }
}
