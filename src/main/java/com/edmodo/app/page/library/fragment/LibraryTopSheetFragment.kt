/*
 * Shows the library sources from the arguments as a list inside a plain fragment. Each row's
 * holder gets the hosting activity as its listener, read once when the view is created. The
 * learn-more link has its own click listener, built with this fragment.
 */
package com.edmodo.app.page.library.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ListSelectionBottomSheetItemBinding
import com.edmodo.app.page.library.data.LibraryType
import com.edmodo.app.page.library.view.LibraryTypeViewHolder
import com.edmodo.library.core.kotlin.applyArguments

/**
 * The sheet that drops down from the library title: the library sources to switch between (a tap
 * goes to the activity, a [LibraryTypeViewHolder.LibraryTypeListener]) and a link to the storage
 * help.
 */
class LibraryTopSheetFragment : Fragment(R.layout.library_top_sheet_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments the list has no rows, but the learn-more link still works.
        val types = arguments?.getParcelableArrayList<LibraryType>(KEY_LIBRARY_TYPES).orEmpty()
        // If the activity does not implement the listener, every row holder gets null instead.
        val listener = activity as? LibraryTypeViewHolder.LibraryTypeListener
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(view.context)
            adapter = object : RecyclerView.Adapter<LibraryTypeViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LibraryTypeViewHolder(
                    ListSelectionBottomSheetItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    listener
                )

                override fun onBindViewHolder(holder: LibraryTypeViewHolder, position: Int) =
                    holder.setItem(types[position])

                override fun getItemCount() = types.size
            }
        }
        // The click listener is created with this fragment; what it opens is decided there.
        view.findViewById<View>(R.id.tvLearnMore).setOnClickListener(LibraryTopSheetLearnMoreListener(this))
    }

    companion object {
        private const val KEY_LIBRARY_TYPES = "library_types"

        @JvmStatic
        fun newInstance(libraryTypes: List<LibraryType>) = LibraryTopSheetFragment().applyArguments {
            // The list is copied into an ArrayList because Bundle stores only ArrayList for
            // parcelable lists.
            putParcelableArrayList(KEY_LIBRARY_TYPES, ArrayList(libraryTypes))
        }
    }
}
