/*
 * Base for item menu sheets. Subclasses switch the move, attach and share rows on or off through
 * the show methods and supply all four click handlers. onViewCreated wires the rows once, and the
 * item is read from the arguments that newInstanceArguments writes.
 */
package com.edmodo.app.page.library.fragment

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.widget.bottomsheet.ShowOnResumeBottomSheetDialogFragment

/**
 * Menu sheet of the actions on one library item (move, attach to a post, share, delete); each
 * source decides which buttons show and what they do. The item comes from the arguments.
 */
abstract class BaseLibraryItemMenuDialog : ShowOnResumeBottomSheetDialogFragment() {

    /**
     * The getter parses the argument again on every read and gives null if there are no arguments
     * or no item.
     */
    protected val libraryItem: Attachable?
        get() = arguments?.getParcelable(KEY_LIBRARY_ITEM)

    override fun getLayoutId(): Int = R.layout.library_item_menu_dialog

    /**
     * By default move and attach are shown and share is hidden. Subclasses override these to
     * change that.
     */
    open fun showMoveButton(): Boolean = true

    open fun showAttachToNoteButton(): Boolean = true

    open fun showShareButton(): Boolean = false

    abstract fun onMoveButtonClick()

    abstract fun onAttachToNoteButtonClick()

    abstract fun onShareButtonClick()

    abstract fun onDeleteButtonClick()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tvMove).apply {
            isVisible = showMoveButton()
            setOnClickListener { onMoveButtonClick() }
        }
        view.findViewById<View>(R.id.tvAttachToNote).apply {
            isVisible = showAttachToNoteButton()
            setOnClickListener { onAttachToNoteButtonClick() }
        }
        view.findViewById<View>(R.id.tvShare).apply {
            isVisible = showShareButton()
            setOnClickListener { onShareButtonClick() }
        }
        // The delete row is always visible; only its click is delegated.
        view.findViewById<View>(R.id.tvDelete).setOnClickListener { onDeleteButtonClick() }
    }

    companion object {
        const val KEY_LIBRARY_ITEM = "library_item"

        /** The arguments of a menu on [item]. */
        fun newInstanceArguments(item: Attachable?): Bundle.(BaseLibraryItemMenuDialog) -> Unit = {
            putParcelable(KEY_LIBRARY_ITEM, item)
        }
    }
}
