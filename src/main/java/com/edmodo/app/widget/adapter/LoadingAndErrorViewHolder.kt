/*
 * Row that shows either a loading indicator or an error view, switched by the BaseRecyclerAdapter
 * status codes through a ViewStateManager over those two view ids. Tapping the error view sets the
 * row to loading at once. It then reports a header or a footer retry to the listener, chosen by
 * the type given at construction.
 */
package com.edmodo.app.widget.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.widget.ViewStateManager

class LoadingAndErrorViewHolder(itemView: View, type: Int, listener: LoadingViewHolderListener) : RecyclerView.ViewHolder(itemView) {

    private val mViewStateManager: ViewStateManager

    interface LoadingViewHolderListener {
        fun onHeaderLoadingViewHolderClick()
        fun onFooterLoadingViewHolderClick()
    }

    init {
        mViewStateManager = ViewStateManager(itemView, intArrayOf(ID_ERROR_VIEW, ID_LOADING_VIEW))
        itemView.findViewById<View>(ID_ERROR_VIEW).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // type must be TYPE_HEADER or TYPE_FOOTER. Any other value only logs an exception,
                // and the tap does nothing else.
                when (type) {
                    TYPE_HEADER -> {
                        setStatus(BaseRecyclerAdapter.STATUS_LOADING)
                        listener.onHeaderLoadingViewHolderClick()
                    }
                    TYPE_FOOTER -> {
                        setStatus(BaseRecyclerAdapter.STATUS_LOADING)
                        listener.onFooterLoadingViewHolderClick()
                    }
                    else ->                         // should never get here, if it does, flag it for development
                        ExceptionLogUtil.log(IllegalArgumentException("Invalid type."))
                }
            }
        })
    }

    fun setStatus(status: Int) {
        // Unknown codes are only logged, so the views keep their current state.
        when (status) {
            BaseRecyclerAdapter.STATUS_HIDDEN -> {
                mViewStateManager.hideAll()
            }

            BaseRecyclerAdapter.STATUS_LOADING -> {
                mViewStateManager.show(ID_LOADING_VIEW)
            }

            BaseRecyclerAdapter.STATUS_ERROR -> {
                mViewStateManager.show(ID_ERROR_VIEW)
            }

            else ->                 // should never get here, if it does, flag it for development
                ExceptionLogUtil.log(IllegalArgumentException("Invalid status"))
        }
    }

    companion object {
        /**
         * BaseRecyclerAdapter inflates this layout for both header and footer rows, so it must
         * contain the two ids below.
         */
        val LAYOUT_ID = R.layout.loading_item
        const val TYPE_HEADER = 0
        const val TYPE_FOOTER = 1

        private val ID_ERROR_VIEW = R.id.networkError
        private val ID_LOADING_VIEW = R.id.loadingMoreIndicator
    }
}
