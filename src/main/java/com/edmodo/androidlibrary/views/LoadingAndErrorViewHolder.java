/*
 * Header or footer list row that shows either a loading indicator or a network error view,
 * switched by ViewStateManager. setStatus maps BaseRecyclerAdapter statuses to the child that is
 * visible. Tapping the error view switches the row to loading and then tells the listener whether
 * the header or the footer asked for a retry. Which one is decided by the type fixed at
 * construction.
 */
package com.edmodo.androidlibrary.views;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.widget.BaseRecyclerAdapter;
import com.edmodo.androidlibrary.widget.ViewStateManager;

import org.jetbrains.annotations.NotNull;

public class LoadingAndErrorViewHolder extends RecyclerView.ViewHolder {
    /**
     * These are the ids of the two children that ViewStateManager switches between inside the item
     * view.
     */
    private static final int ID_ERROR_VIEW = R.id.networkError;
    private static final int ID_LOADING_VIEW = R.id.loadingMoreIndicator;

    /**
     * Values for the constructor's type argument, which selects the listener callback on retry.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;

    public static final int LAYOUT_ID = R.layout.loading_item;

    private final ViewStateManager mViewStateManager;

    public interface LoadingViewHolderListener {
        void onHeaderLoadingViewHolderClick();
        void onFooterLoadingViewHolderClick();
    }

    public LoadingAndErrorViewHolder(View itemView, final int type, @NotNull final LoadingViewHolderListener listener) {
        super(itemView);
        mViewStateManager = new ViewStateManager(itemView, ID_ERROR_VIEW, ID_LOADING_VIEW);

        itemView.findViewById(ID_ERROR_VIEW).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is checked only when the row is clicked, so an invalid type throws at
                // tap time, not at construction.
                switch (type) {
                    case TYPE_HEADER:
                        // Loading is shown before the listener runs, so a retry gives feedback at
                        // once. A status the listener sets during the call replaces it.
                        setStatus(BaseRecyclerAdapter.STATUS_LOADING);
                        listener.onHeaderLoadingViewHolderClick();
                        break;
                    case TYPE_FOOTER:
                        setStatus(BaseRecyclerAdapter.STATUS_LOADING);
                        listener.onFooterLoadingViewHolderClick();
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid type.");
                }
            }
        });
    }

    // STATUS_HIDDEN hides everything, STATUS_LOADING shows the loading view, STATUS_ERROR the
    // error view
    public void setStatus(int status) {
        // Any other status throws instead of being ignored.
        switch (status) {
            case BaseRecyclerAdapter.STATUS_HIDDEN:
                mViewStateManager.hideAll();
                break;
            case BaseRecyclerAdapter.STATUS_LOADING:
                mViewStateManager.show(ID_LOADING_VIEW);
                break;
            case BaseRecyclerAdapter.STATUS_ERROR:
                mViewStateManager.show(ID_ERROR_VIEW);
                break;
            default:
                throw new IllegalArgumentException("Invalid status");
        }
    }
}
