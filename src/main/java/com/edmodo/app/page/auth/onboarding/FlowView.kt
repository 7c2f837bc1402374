/*
 * Displays a flow's steps as one scrolling RecyclerView row or column, with a connector row
 * between each pair of steps. A caller binds an IStepViewFactory first, because rows created
 * without one fall back to unknown-type holders. The caller then passes an IFlow to setFlow, which
 * rebuilds the list and highlights and scrolls to the current step. The adapter keeps the flat
 * step/line list and the selected step index, and the view saves and restores that list across
 * instance state.
 */
package com.edmodo.app.page.auth.onboarding

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.library.core.kotlin.getColor
import kotlinx.android.parcel.Parcelize

class FlowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    companion object {
        const val HORIZONTAL = RecyclerView.HORIZONTAL
        const val VERTICAL = RecyclerView.VERTICAL
    }

    private val stepContainer = RecyclerView(context)
    private val stepAdapter = StepViewAdapter()

    private var orientation: Int = HORIZONTAL

    init {
        if (attrs != null) {
            val arr = context.obtainStyledAttributes(attrs, R.styleable.FlowView)
            // Falls back to horizontal when the attribute is missing, and the TypedArray is
            // recycled once the value is read.
            val orientation = arr.getInt(R.styleable.FlowView_flow_orientation, HORIZONTAL)
            setOrientation(orientation)
            arr.recycle()
        } else {
            setOrientation(HORIZONTAL)
        }

        stepContainer.setBackgroundColor(getColor(R.color.white))
        stepContainer.adapter = stepAdapter

        addView(stepContainer)
    }

    fun bindStepFactory(factory: IStepViewFactory) {
        stepAdapter.stepViewFactory = factory
    }

    fun setFlow(flow: IFlow) {
        // A flow with no steps or no current step leaves the view unchanged.
        val steps = flow.getSteps() ?: return
        val curSteps = flow.getCurStep() ?: return
        // A current step that is not found in the list selects the first step.
        val curIndex = steps.indexOf(curSteps).let {
            if (it < 0) 0 else it
        }

        // Steps must be set before selectedIndex, because the setter checks the value against the
        // new list size.
        stepAdapter.setSteps(steps)
        stepAdapter.selectedIndex = curIndex
        (stepContainer.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(stepAdapter.getListIndex(curIndex), 0)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState: Parcelable? = super.onSaveInstanceState()
        val data = Bundle()
        // The super state is nested under a key so that onRestoreInstanceState can unwrap it.
        data.putParcelable("super_data", superState)
        data.putParcelableArrayList("steps", ArrayList(stepAdapter.wrappers))
        return data
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        var inState = state
        if (inState is Bundle) {
            val steps = inState.getParcelableArrayList<StepWrapper>("steps").orEmpty()
            stepAdapter.wrappers.clear()
            stepAdapter.wrappers.addAll(steps)
            stepAdapter.notifyDataSetChanged()
            // Only the unwrapped super state is passed on, and any non-Bundle state goes to super
            // unchanged.
            inState = inState.getParcelable("super_data")
        }
        super.onRestoreInstanceState(inState)
    }

    fun setOrientation(@RecyclerView.Orientation orientation: Int) {
        this.orientation = orientation
        setOrientation(stepContainer, orientation)
    }

    private fun setOrientation(container: RecyclerView, @RecyclerView.Orientation orientation: Int) {
        val isVertical = orientation == VERTICAL
        // Vertical flows wrap their height while horizontal flows fill the frame, and both are
        // centred.
        container.layoutParams = if (isVertical) {
            LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        } else {
            LayoutParams(MATCH_PARENT, MATCH_PARENT)
        }.apply {
            gravity = Gravity.CENTER
        }
        container.layoutManager = LinearLayoutManager(
            container.context,
            if (isVertical) VERTICAL else HORIZONTAL,
            false
        )
    }

    /**
     * Holds a flat list where step i sits at position 2i and the connector after it at 2i+1, so
     * three steps give step, line, step, line, step at positions 0 to 4.
     */
    private class StepViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {

            private const val TYPE_LINE = 1
            private const val TYPE_STEP = 2
            private const val TYPE_UNKNOWN = 404
        }

        var stepViewFactory: IStepViewFactory? = null

        val wrappers: MutableList<StepWrapper> = mutableListOf()

        /**
         * This is the step index of the highlighted step, and it is -1 until set. Negative values
         * and values above getListIndex(wrappers.size - 1) are ignored, so nothing is accepted
         * while the list is empty. An accepted value rebinds every row.
         */
        var selectedIndex: Int = -1
            set(value) {
                val lastStepIndex = getListIndex(wrappers.size - 1)
                if (value < 0 || value > lastStepIndex) return
                field = value
                notifyDataSetChanged()
            }

        override fun getItemViewType(position: Int): Int {
            return wrappers.getOrNull(position)?.type ?: TYPE_UNKNOWN
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val factory = stepViewFactory
                ?: return UnknownTypeViewHolder(parent)

            return when (viewType) {
                TYPE_STEP -> factory.createStepViewHolder(parent)
                TYPE_LINE -> factory.createLineViewHolder(parent)
                else -> UnknownTypeViewHolder(parent)
            }
        }

        override fun getItemCount(): Int = wrappers.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = wrappers[position].step

            val index = getStepIndex(position)
            val type = getItemViewType(position)

            when (type) {
                // First and last come from the list position, which works because the list always
                // starts and ends with a step row.
                TYPE_STEP -> (holder as? IStepViewHolder)?.let {
                    if (item == null) return
                    val isSelected = index == selectedIndex
                    val isFirst = position == 0
                    val isLast = position == wrappers.size - 1
                    it.bindStep(item, index, isSelected, isFirst, isLast)
                }
                // A line at position 3 maps to step 1 and is drawn as passed once selectedIndex is
                // 2 or more.
                TYPE_LINE -> (holder as? IStepLineViewHolder)?.drawLine(index < selectedIndex)
            }
        }

        fun setSteps(steps: List<IStep>) {
            wrappers.clear()
            if (steps.isNotEmpty()) {
                // A single step gets no connector, and otherwise a line follows every step but the
                // last.
                if (steps.size == 1) {
                    wrappers.add(StepWrapper(TYPE_STEP, steps[0]))
                } else {
                    steps.forEachIndexed { index, s ->
                        wrappers.add(StepWrapper(TYPE_STEP, s))
                        if (index < steps.size - 1) {
                            wrappers.add(StepWrapper(TYPE_LINE, null))
                        }
                    }
                }
            }
            notifyDataSetChanged()
        }

        private fun getStepIndex(listIndex: Int): Int {
            // Truncating the list position divided by 2 gives the step index for a step row, or
            // the preceding step for a line row; for example, 4 maps to 2 and 5 maps to 2.
            val decimal = listIndex / 2.0
            return decimal.toInt()
        }

        fun getListIndex(stepIndex: Int): Int {
            return stepIndex * 2
        }
    }

    /**
     * The type is TYPE_STEP or TYPE_LINE, and step is null for line rows. Parcelize lets the list
     * go into the saved Bundle.
     */
    @Parcelize
    private data class StepWrapper(val type: Int, val step: IStep?) : Parcelable
}
