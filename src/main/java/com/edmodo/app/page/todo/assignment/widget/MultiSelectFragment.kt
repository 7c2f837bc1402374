/*
 * Shows a bottom sheet with a title, a checkbox list of parcelable items and a Cancel button, and
 * reports the checked items through a callback when the dialog is cancelled. newInstance puts the
 * title and items into the arguments and sets the callback field. onCreate reads the arguments
 * back, and onViewCreated fills the SelectAdapter. Each row toggles the selected flag on its own
 * item object, so the selection lives on the items and selectItems filters it on demand.
 */
package com.edmodo.app.page.todo.assignment.widget

import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ItemSelectWithCheckboxBinding
import com.edmodo.app.widget.bottomsheet.ShowOnResumeBottomSheetDialogFragment
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.util.cache.CacheHelper

class MultiSelectFragment: ShowOnResumeBottomSheetDialogFragment() {

    /**
     * Set only by newInstance and not kept in the arguments, so an instance created any other way
     * has no callback and onCancel reports nothing.
     */
    private var selectedCallback: ISelectCallback? = null

    private var title = ""
    private var items = listOf<ISelectItem>()
    private val adapter = SelectAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = arguments?.getString(TITLE).orEmpty()
        // Null entries are dropped, and missing arguments give an empty list rather than null.
        items = arguments?.let { CacheHelper.getParcelListCache<ISelectItem>(it, ITEMS) }
            ?.filterNotNull()
            .orEmpty()
    }

    override fun getLayoutId(): Int = R.layout.fragment_multi_select_item

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tvTitle).text = title
        view.findViewById<RecyclerView>(R.id.rvSelectItems).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.rvSelectItems).adapter = adapter

        // submit copies the references into the adapter's own list, so a row toggle changes the
        // same item objects that were passed in.
        adapter.submit(items)

        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            LogUtil.d { "Cancel button clicked" }
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()

        dialog?.apply {
            // The back key is consumed on both press and release, so the dialog's default back
            // handling does not run; dismissal happens once, on ACTION_UP.
            setOnKeyListener { _, keyCode, event ->
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        if(event.action == KeyEvent.ACTION_UP) {
                            LogUtil.d { "Back key pressed" }
                            this@MultiSelectFragment.dismiss()
                        }
                        true
                    }
                    else -> false
                }
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        LogUtil.d { "onCancel" }
        // The flags are read at cancel time, so this returns whatever rows are checked then, or an
        // empty list if none are.
        selectedCallback?.onSelect(adapter.selectItems)
    }

    companion object {
        private const val TITLE = "select_title"
        private const val ITEMS = "select_items"

        fun newInstance(title: String, items: List<ISelectItem>, callback: ISelectCallback) = MultiSelectFragment()
            .applyArguments {
                putString(TITLE, title)
                CacheHelper.putParcelListCache(this, ITEMS, items)
            }.apply {
                selectedCallback = callback
            }
    }

    interface ISelectItem: Parcelable {
        val name: String
        var selected: Boolean
    }

    interface ISelectCallback {
        fun onSelect(selected: List<ISelectItem>)
    }

    class SelectViewHolder(
        override val binding: ItemSelectWithCheckboxBinding
    ): BaseViewHolder(binding) {

        fun bind(item: ISelectItem) = with(binding) {
            cbSelected.isChecked = item.selected
            tvTitle.text = item.name
            itemView.setOnClickListener {
                // The model and the checkbox are flipped directly without notifying the adapter; a
                // later rebind shows the same state because it reads item.selected.
                item.selected = !item.selected
                cbSelected.isChecked = item.selected
            }
        }
    }

    class SelectAdapter: RecyclerView.Adapter<SelectViewHolder>() {
        val items = mutableListOf<ISelectItem>()

        val selectItems: List<ISelectItem>
            get() = items.filter(ISelectItem::selected)

        fun submit(list: List<ISelectItem>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // Looks up the generated static inflate(LayoutInflater, ViewGroup, boolean) by
            // reflection; Boolean::class.java is the primitive boolean type that this signature
            // needs, and invoke gets null as its receiver because the method is static.
            val method = ItemSelectWithCheckboxBinding::class.java.getMethod(
                "inflate",
                LayoutInflater::class.java,
                ViewGroup::class.java,
                Boolean::class.java
            )
            val binding = method.invoke(null, inflater, parent, false) as ItemSelectWithCheckboxBinding
            return SelectViewHolder(binding)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: SelectViewHolder, position: Int) = holder.bind(items[position])
    }
}
