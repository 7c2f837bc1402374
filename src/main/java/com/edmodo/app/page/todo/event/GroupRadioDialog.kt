/*
 * Shows a titled single-choice list in an AlertDialog built from the constructor's title, options
 * and listener. initView fills a RecyclerView through GroupRadioAdapter. Each row tap goes to
 * updateSelections, which marks the tapped OptionItem selected and clears the rest, and then every
 * row is rebound. The choice starts at the first option. OK hands the current choice to the
 * listener, while Cancel and the close icon only notify it, and none of the three dismisses the
 * dialog here.
 */
package com.edmodo.app.page.todo.event

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.ShowOnResumeDialogFragment

/**
 * Holds the list and listener in its constructor. The system recreates the dialog through the
 * no-arg constructor, which has neither, so that dialog closes itself in onCreate.
 */
class GroupRadioDialog(
    private val mTitle: String,
    private val mOptionItems: List<OptionItem>,
    private var mListener: OnActionBtnClickListener?
): ShowOnResumeDialogFragment() {

    /**
     * Any instance built with an empty list, not only a recreated one, is closed by the same check
     * in onCreate.
     */
    constructor() : this("", emptyList(), null)

    private lateinit var mRvItem: RecyclerView
    private lateinit var mAdapter: GroupRadioAdapter
    /**
     * Set to the first option in initView, so a tap on OK before any row tap reports
     * mOptionItems[0] even when its isSelect is false.
     */
    private lateinit var mSelectedOptionItems: OptionItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (mOptionItems.isEmpty()) {
            // Turning off showsDialog keeps the fragment from building its dialog, so initView
            // never reaches mOptionItems[0] on an empty list.
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(context)
        @SuppressLint("InflateParams")
        val contentView: View = inflater.inflate(R.layout.dialog_group_radio, null)
        val builder = AlertDialog.Builder(context, R.style.EdmodoAlertDialog_Prompt)
        builder.setView(contentView)
        // Back presses and, through setCanceledOnTouchOutside below, taps outside the dialog both
        // cancel it.
        isCancelable = true

        initView(contentView)
        return builder.create().also { dialog ->
            dialog.setCanceledOnTouchOutside(true)
        }
    }

    private fun initView(rootView: View) {
        mRvItem = rootView.findViewById(R.id.recyclerView)
        mRvItem.layoutManager = LinearLayoutManager(context)
        mAdapter = GroupRadioAdapter(object: GroupRadioViewHolder.OnItemClickViewHolderListener {
            override fun onItemClick(position: Int) {
                // getItem can return null, and then the tap changes nothing.
                mAdapter.getItem(position)?.let {
                    updateSelections(position)
                    // Every row is rebound so rows unselected in the model update their checkbox.
                    mAdapter.notifyItemRangeChanged(0, mAdapter.itemCount, false)
                }
            }
        })
        mRvItem.adapter = mAdapter
        // With no animator, rebinding every row on each tap shows no change animation.
        mRvItem.itemAnimator = null
        mAdapter.add(mOptionItems)
        mSelectedOptionItems = mOptionItems[0]

        val tvTitle = rootView.findViewById<TextView>(R.id.tvTitle)
        val btnOk = rootView.findViewById<Button>(R.id.btnOk)
        val btnCancel = rootView.findViewById<Button>(R.id.btnCancel)
        val ivClose = rootView.findViewById<AppCompatImageView>(R.id.ivClose)

        tvTitle.text = mTitle

        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mListener?.onOkClick(mSelectedOptionItems)
            }
        })

        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mListener?.onCancelClick()
            }
        })

        ivClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mListener?.onCloseClick()
            }
        })
    }

    private fun updateSelections(position: Int) {
        mSelectedOptionItems = mOptionItems[position]
        // Changes the OptionItem objects passed to the constructor, so the caller's list sees the
        // new flags. Example: with three options and a tap on position 2, item 2 becomes selected
        // and items 0 and 1 are cleared.
        mSelectedOptionItems.isSelect = true
        mOptionItems.forEach {
            if (mOptionItems.indexOf(it) != position) {
                it.isSelect = false
            }
        }
    }

    interface OnActionBtnClickListener {
        fun onOkClick(optionItem: OptionItem)
        fun onCancelClick()
        fun onCloseClick()
    }
}
