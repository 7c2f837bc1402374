/*
 * Drop-down box for a single-line search input. It inflates a layout holding the keyword list and
 * a clear control, and forwards the data provider, new keywords and the selection listener to that
 * list.
 */
package com.edmodo.library.ui.search

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.edmodo.library.ui.R

/***
 * 搜索选择窗口：单行输入框下拉列表
 */
internal class CandidateWindow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var mCandidateView: CandidateView? = null

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.edm_candidate_drop_box_layout, this)
        mCandidateView = rootView.findViewById(R.id.rvDropBox)
        // The clear control wipes both the shown list and the provider's saved data.
        rootView.findViewById<View>(R.id.tvClear).setOnClickListener { mCandidateView?.clear() }
    }

    fun setDataProvider(dataProvider: ICandidateDataProvider?) {
        mCandidateView?.setDataProvider(dataProvider)
    }

    /**
     * 添加关键字，添加完后会刷新搜索历史
     * @param keyword 关键字
     */
    fun addKeyword(keyword: String?) {
        mCandidateView?.addKeyword(keyword)
    }

    fun setOnItemSelectedListener(listener: CandidateView.OnItemSelectedListener?) {
        mCandidateView?.setOnItemSelectedListener(listener)
    }
}
