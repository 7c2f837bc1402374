/*
 * Shows a list of class colors, and after any click only the tapped color is selected. Selection
 * lives in the isSelected flag of the ClassColor objects held in mClassColorOptions. A click
 * clears every flag, sets the tapped one, redraws all rows and then reports the choice through
 * CustomizeClassColorListener.
 */
package com.edmodo.app.page.group.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.guidance.ClassColor
import com.edmodo.app.util.ClassColorUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class CustomizeClassColorAdapter(
    classColors: List<ClassColor?>?,
    private val mListener: CustomizeClassColorListener
) : BaseRecyclerAdapter<ClassColor>() {
    /**
     * Non-null copy of the constructor list; rows are bound from here by position, while the base
     * adapter receives the unfiltered list.
     */
    private val mClassColorOptions: MutableList<ClassColor> = ArrayList()

    interface CustomizeClassColorListener {
        fun onColorSelected(classColor: ClassColor)
    }

    init {
        mClassColorOptions.addAll(classColors?.filterNotNull() ?: emptyList())
        super.add(classColors)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ClassColorViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.class_color_option_item, parent, false)
        return ClassColorViewHolder(itemView)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val classColorViewHolder = holder as ClassColorViewHolder
        classColorViewHolder.setClassColor(mClassColorOptions[position], mListener)
    }

    inner class ClassColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var mClassColorView: View = itemView.findViewById(R.id.classColorOptionItem)

        fun setClassColor(classColor: ClassColor, listener: CustomizeClassColorListener?) {
            // The selected state comes from the model, so the redraw after a click shows the new
            // choice on every row.
            mClassColorView.isSelected = classColor.isSelected

            ClassColorUtil.setColor(mClassColorView, classColor.hexColor)
            mClassColorView.setOnClickListener {
                // Only one color can be selected at a time.
                for (color in mClassColorOptions) {
                    color.isSelected = false
                }
                classColor.isSelected = true
                // A full refresh is used because the previously selected row, wherever it is in
                // the list, must lose its selected look.
                notifyDataSetChanged()
                if (listener != null && classColor.isSelected) {
                    listener.onColorSelected(classColor)
                }
            }
        }
    }
}
