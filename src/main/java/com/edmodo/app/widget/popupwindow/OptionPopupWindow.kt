package com.edmodo.app.widget.popupwindow

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.OptionPopupWindowBinding
import com.edmodo.androidlibrary.databinding.OptionPopupWindowRecyclerItemBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.planner.EventOptionItem
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.util.UiUtil

/**
 * A popup window that contains several options
 */
class OptionPopupWindow(context: Context) {

    private val popupWindow: PopupWindow
    private val optionAdapter: OptionAdapter

    /**
     * Estimated height used only for offset math: one 16dp plus one 14sp slot per option, e.g. 3
     * options at density 2 and font scale 1 give (32 + 28) * 3 = 180px. Reads the application
     * instance, not the constructor context.
     */
    private val popupHeight: Int
        get() = (UiUtil.convertDpToPx(Edmodo.getInstance(), 16)
                + UiUtil.convertSpToPx(Edmodo.getInstance(), 14f)) * optionAdapter.data.size

    /**
     * Interface of option item on click listener
     *
     */
    interface OnItemClickListener {
        fun onItemClick(optionItem: EventOptionItem)
    }

    init {
        val binding = OptionPopupWindowBinding.inflate(LayoutInflater.from(context))
        popupWindow = PopupWindow(context)
        popupWindow.setContentView(binding.getRoot())
        popupWindow.setFocusable(true)
        // This is an ugly way to set the best height to fit in unknown count of items. PopupWindow prior to API 23
        // doesn't support wrap_content well.
        if (Build.VERSION.SDK_INT < 23) {
            popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
            popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
            // Create a background for the popup window to ensure the effect of dismiss when user click outside
            popupWindow.setBackgroundDrawable(
                ColorDrawable(
                    ResourcesCompat.getColor(
                        context.getResources(),
                        android.R.color.transparent,
                        context.getTheme()
                    )
                )
            )
        } else {
            // On API 23 and later no background drawable is set, so outside-touch dismissal relies
            // on the focusable flag alone.
            popupWindow.setBackgroundDrawable(null)
        }
        // The adapter is created after the content view is set; popupHeight reads
        // optionAdapter.data, so it must not be called before this line runs.
        optionAdapter = OptionAdapter()
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = optionAdapter
    }

    /**
     * Set the option item list
     *
     * @param optionItems the option item list
     * @return this
     */
    fun setOptions(optionItems: List<EventOptionItem>?): OptionPopupWindow {
        if (optionItems != null) {
            // Options are appended, never replaced, so calling this twice shows both lists. A null
            // list is ignored.
            optionAdapter.addData(optionItems)
        }
        return this
    }

    /**
     * Set the width of the popup window
     *
     * @param width width of the option popup window
     */
    fun setWidth(width: Int): OptionPopupWindow {
        popupWindow.width = width
        return this
    }

    @JvmOverloads
    fun showAsDropDown(
        anchor: View?,
        xoff: Int = 0,
        yoff: Int = Edmodo.getDimensionPixelSize(R.dimen.guide_spacing_6),
        gravity: Int = Gravity.END
    ) {
        // notifyDataSetChanged runs after showing, so options and selection changed since the last
        // show are rebound each time the popup opens.
        popupWindow.showAsDropDown(anchor, xoff, yoff, gravity)
        optionAdapter.notifyDataSetChanged()
    }

    /**
     * Show up the OptionPopupWindow with specified popupGravity.
     *
     * @param anchor an anchor indicates the location of popup window.
     */
    @JvmOverloads
    fun showAsPopupGravity(anchor: View?, popupGravity: Int = 514, xMerge: Int = 0, yMerge: Int = 0) {
        // return if anchor is null to prevent exception
        if (anchor == null) {
            return
        }

        // show the popup window according to its standard gravity
        // calculate offset according to width and height and the standard gravity of popup window
        val offset = PopupGravity.getOffset(anchor, popupWindow.width, popupHeight, popupGravity)
        popupWindow.showAsDropDown(anchor, offset[0] + xMerge, offset[1] + yMerge)
        optionAdapter.notifyDataSetChanged()
    }

    /**
     * Set the item which should be selected
     */
    fun setSelection(selectIndex: Int): OptionPopupWindow {
        // Matches on each item's own index, not its list position; if no item matches, every item
        // ends up unselected. Views refresh only on the next show.
        for (item in optionAdapter.data) {
            item.setSelect(item.getIndex() == selectIndex)
        }
        return this
    }

    /**
     * Set item click listener
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?): OptionPopupWindow {
        // The listener is captured by each view holder when it is created, so it must be set
        // before the popup is first shown to reach every row.
        optionAdapter.setOnItemClickListener(onItemClickListener)
        return this
    }

    fun dismiss() {
        popupWindow.dismiss()
    }

    /**
     * Adapter class for OptionPopupWindow recyclerView to show
     */
    private class OptionAdapter : RecyclerView.Adapter<OptionViewHolder>() {
        val data: MutableList<EventOptionItem> = ArrayList()
        private var itemClickListener: OnItemClickListener? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            val binding: OptionPopupWindowRecyclerItemBinding


            binding = OptionPopupWindowRecyclerItemBinding.inflate(
                LayoutInflater.from(parent.getContext()),
                parent,
                false
            )

            return OptionViewHolder(binding, itemClickListener)
        }

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            holder.setItem(data[position])
        }

        override fun getItemCount(): Int {
            return data.size
        }

        fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
            itemClickListener = onItemClickListener
        }

        fun addData(list: List<EventOptionItem>?) {
            if (list != null) {
                data.addAll(list)
            }
        }
    }

    /**
     * ViewHolder class of [OptionAdapter]
     */
    private class OptionViewHolder(
        binding: OptionPopupWindowRecyclerItemBinding,
        listener: OnItemClickListener?
    ) :
        BaseViewHolder(binding) {
        override val binding: OptionPopupWindowRecyclerItemBinding
        private var optionItem: EventOptionItem? = null

        init {
            this.binding = binding
            // A click before setItem has run does nothing because optionItem is still null.
            itemView.setOnClickListener { optionItem?.let { listener?.onItemClick(it) } }
        }

        fun setItem(item: EventOptionItem) {
            optionItem = item
            binding.tvOption.text = item.getValue()
            // The selected option is shown disabled, which lets its text take the disabled colour
            // from its state list.
            binding.tvOption.isEnabled = item.isSelect() == false
        }
    }
}
