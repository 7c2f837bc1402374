/*
 * Vertical list of search-history keywords backed by an optional data provider. Setting the
 * provider loads its list at once. Adding a keyword updates the adapter and then saves the
 * adapter's list back. Clearing saves an empty list and empties the view.
 */
package com.edmodo.library.ui.search

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 搜索候选词
 */
internal class CandidateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {
    private var mDataProvider: ICandidateDataProvider? = null

    private var mAdapter: CandidateAdapter?

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapter = CandidateAdapter()
        setAdapter(mAdapter)
    }

    fun setDataProvider(dataProvider: ICandidateDataProvider?) {
        mDataProvider = dataProvider
        // Loading happens right away and replaces whatever the adapter held.
        readData()
    }

    /***
     * 更新数据到适配器中并刷新显示
     */
    fun updateData() {
        readData()
    }

    /**
     * 清空搜索历史
     */
    fun clear() {
        // The provider is emptied too, so the history stays cleared after a reload.
        mDataProvider?.saveDataList(ArrayList())
        mAdapter?.clear()
        mAdapter?.notifyDataSetChanged()
    }

    private fun readData() {
        if (mDataProvider != null) {
            val keywords = mDataProvider?.getDataList()
            // With no provider or a null list, the adapter keeps its current entries.
            if (keywords != null) {
                mAdapter?.setList(keywords)
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        mAdapter?.setOnItemSelectedListener(listener)
    }

    /**
     * 添加关键字，添加完后会刷新搜索历史
     * @param keyword 关键字
     */
    fun addKeyword(keyword: String?) {
        mAdapter?.addKeyword(keyword)
        // Saving after the adapter update persists the deduplicated, newest-first list of at most
        // eight keywords.
        mDataProvider?.saveDataList(mAdapter?.list)
        mAdapter?.notifyDataSetChanged()
    }

    fun interface OnItemSelectedListener {
        /**
         * 选择列表的某个关键字
         * @param holder 关键字所在的 ViewHolder
         */
        fun onItemSelected(holder: CandidateHolder)
    }
}
