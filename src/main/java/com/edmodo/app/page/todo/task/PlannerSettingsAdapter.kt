/*
 * Shows GenericClass items as list rows, each with a group icon tinted in the class colour and the
 * class name. BaseRecyclerAdapter supplies getItem and listSize. Each bind fills the row through
 * ClassViewHolder.setClass, then connects the row's edit icon to the optional listener with the
 * bound position.
 */
package com.edmodo.app.page.todo.task

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.planner.GenericClass
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class PlannerSettingsAdapter(private val mListener: ClassViewHolderClickListener?) : BaseRecyclerAdapter<GenericClass>() {
    interface ClassViewHolderClickListener {
        fun onClassViewHolderClicked(position: Int) // position: the item's position in the adapter
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ClassViewHolder(ViewUtil.inflateView(R.layout.list_item_planner_class, parent))
    }

    /**
     * The click listener is replaced on every bind, so a recycled holder reports the position it
     * now shows. That position is captured at bind time.
     */
    override fun onBindItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val classViewHolder = viewHolder as ClassViewHolder
        classViewHolder.setClass(position)
        classViewHolder.mEditClassImageView.setOnClickListener {
            mListener?.onClassViewHolderClicked(position)
        }
    }

    private inner class ClassViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mGroupImageView: ImageView = itemView.findViewById(R.id.imageViewGroup)
        private val mClassNameTextView: TextView = itemView.findViewById(R.id.textViewClassName)
        val mEditClassImageView: ImageView = itemView.findViewById(R.id.imageViewEditClass)

        fun setClass(position: Int) {
            val genericClass = getItem(position)
            // A missing item is logged with its index and the list size, and the method returns.
            // The row's views then keep whatever a previous bind left in them.
            if (genericClass == null) {
                ExceptionLogUtil.log(NullPointerException(
                        "Can't get the GenericClass from the list. Index: $position, size: $listSize"))

                return// can't proceed
            }

            // parseColor takes strings such as "#FF0000", which gives opaque red. It throws
            // IllegalArgumentException for text it cannot parse.
            val color = Color.parseColor(genericClass.hexColor)

            mGroupImageView.setColorFilter(color)
            mClassNameTextView.text = genericClass.name
        }
    }
}
