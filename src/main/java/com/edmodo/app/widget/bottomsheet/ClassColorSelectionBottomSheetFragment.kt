/*
 * Shows a bottom sheet with a five-column grid of ten fixed class colors and tracks which one is
 * chosen. The title and current hex color come from arguments on first creation or from saved
 * state afterwards. onCreate turns them into mSelectedColor, and initSelectedColor syncs the
 * isSelected flags of the lazily built list. Each pick from the adapter is stored and forwarded to
 * the host, and the last stored color is posted as a ClassColorChanged event on dismissal.
 */
package com.edmodo.app.widget.bottomsheet

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.guidance.ClassColor
import com.edmodo.app.page.group.view.CustomizeClassColorAdapter
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.ui.util.UiUtil
import kotlin.jvm.JvmStatic

/**
 * Use [newInstance] to create this fragment with a title and the current color.
 */
class ClassColorSelectionBottomSheetFragment : ShowOnResumeBottomSheetDialogFragment(),
        CustomizeClassColorAdapter.CustomizeClassColorListener {

    /**
     * First built in onCreate through initSelectedColor. initClassColorList returns new objects on
     * each call, so changes to the isSelected flags stay within this fragment instance.
     */
    private val mClassColors by lazy {
        initClassColorList()
    }

    /**
     * The current list bottom sheet title.
     */
    private var mTitle: String? = null

    /**
     * The previous selected color.
     */
    private var mSelectedColor: ClassColor? = null

    /**
     * Listener for item selection.
     */
    private var mListener: CustomizeClassColorAdapter.CustomizeClassColorListener? = null

    private var mAdapter: CustomizeClassColorAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // mListener is assigned only here, and only when the host context implements the listener.
        // Otherwise the error is logged and picks are not forwarded, though the dismiss event is
        // still posted.
        if (mListener == null) {
            if (context is CustomizeClassColorAdapter.CustomizeClassColorListener) {
                mListener = context
            } else {
                LogUtil.e { "$context must implement CustomizeClassColorAdapter.CustomizeClassColorListener" }
            }
        }
    }

    @LayoutRes
    override fun getLayoutId(): Int {
        return R.layout.class_color_bottom_sheet_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null or empty title hides the title view instead of leaving blank space.
        if (mTitle.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.textViewTitle).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.textViewTitle).text = mTitle
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.run {
            val layoutManager = GridLayoutManager(activity,5)
            setLayoutManager(layoutManager)
        }

        // The adapter gets the same list whose isSelected flags initSelectedColor set, and it
        // reports picks back through this fragment's onColorSelected.
        mAdapter = CustomizeClassColorAdapter(mClassColors,this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.run {
            adapter = mAdapter
        }
    }

    override fun onColorSelected(classColor: ClassColor) {
        mSelectedColor = classColor
        mListener?.onColorSelected(classColor)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Posted on each dismiss, carrying the initial color when nothing was picked.
        EventBusUtil.post(SubscribeEvent.ClassColorChanged(mSelectedColor))
        super.onDismiss(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (savedInstanceState ?: arguments)?.run {
            // Saved state takes priority over arguments, so after recreation the last picked color
            // is restored instead of the one the sheet opened with; both sources use the same
            // keys.
            mTitle = getString(KEY_TITLE)

            getString(CURRENT_COLOR)?.let {
                // Only the hex value is kept here. The ID 0 and empty name are not used, since
                // initSelectedColor compares entries by hexColor alone.
                mSelectedColor = ClassColor(0, "", it)
            }
        }

        initSelectedColor()
    }

    private fun initSelectedColor() {
        // With no hex color, the first entry already flagged as selected becomes the choice, which
        // is color_21 in the built list. Otherwise every flag is reset so only entries with an
        // equal hex string are marked; an unknown hex leaves none marked.
        if (mSelectedColor?.hexColor.isNullOrEmpty()) {
            for (item in mClassColors) {
                if(item.isSelected) {
                    mSelectedColor = item
                    break
                }
            }
        } else {
            for (item in mClassColors) {
                item.isSelected = item.hexColor == mSelectedColor?.hexColor
            }
        }
    }

    /**
     * Only the hex string is saved, so onCreate rebuilds the selection from it the same way it
     * does from the arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(KEY_TITLE, mTitle)
        outState.putString(CURRENT_COLOR, mSelectedColor?.hexColor)
        super.onSaveInstanceState(outState)
    }


    companion object {
        private const val KEY_TITLE = "title"
        private const val CURRENT_COLOR = "color"

        /**
         * Creates new instance for [ClassColorSelectionBottomSheetFragment].
         *
         * @param title Bottom Sheet Title.
         * @param hexColor Current selected color.
         *
         * @return New instance of [ClassColorSelectionBottomSheetFragment].
         */
        @JvmStatic
        fun newInstance(
            title: String?,
            hexColor: String?
        ): ClassColorSelectionBottomSheetFragment {
            return ClassColorSelectionBottomSheetFragment().applyArguments { _ ->
                putString(KEY_TITLE, title)
                putString(CURRENT_COLOR, hexColor)
            }
        }

        /**
         * Each entry uses its color resource ID as its ID and resolves the hex through the
         * application instance, so no fragment context is needed; only the first entry starts
         * selected.
         */
        fun initClassColorList(): List<ClassColor> {
            return listOf(
                    ClassColor(R.color.class_color_21.toLong(),"color_21", UiUtil.getHexColor(Edmodo.instance,R.color.class_color_21),true),
                    ClassColor(R.color.class_color_41.toLong(),"color_41", UiUtil.getHexColor(Edmodo.instance,R.color.class_color_41)),
                    ClassColor(R.color.class_color_42.toLong(),"color_42", UiUtil.getHexColor(Edmodo.instance,R.color.class_color_42)),
                    ClassColor(R.color.class_color_43.toLong(),"color_43", UiUtil.getHexColor(Edmodo.instance,R.color.class_color_43)),
                    ClassColor(R.color.class_color_44.toLong(),"color_44", UiUtil.getHexColor(Edmodo.instance,R.color.class_color_44)),
                    ClassColor(R.color.class_color_45.toLong(),"color_45", UiUtil.getHexColor(Edmodo.instance,R.color.class_color_45)),
                    ClassColor(R.color.class_color_46.toLong(),"color_46", UiUtil.getHexColor(Edmodo.instance,R.color.class_color_46)),
                    ClassColor(R.color.class_color_47.toLong(),"color_47", UiUtil.getHexColor(Edmodo.instance,R.color.class_color_47)),
                    ClassColor(R.color.class_color_48.toLong(),"color_48", UiUtil.getHexColor(Edmodo.instance,R.color.class_color_48)),
                    ClassColor(R.color.class_color_49.toLong(),"color_49", UiUtil.getHexColor(Edmodo.instance,R.color.class_color_49)))
        }
    }
}
