/*
 * Builds the fixed menu of a recipient-picking screen: a "Classes" row, a "Groups" row and, for
 * some share types, a "People" row, each forwarding its click to one listener method. getItemCount
 * turns mShareType into the number of rows, getItemViewType maps each row position to the
 * text-arrow view type, onCreateViewHolder inflates a holder for that type, and onBindViewHolder
 * sets the label and click action by position. Row positions are fixed indices, so the order
 * classes, groups, people is shared by the count, the type lookup and the binding.
 */
package com.edmodo.androidlibrary.recipients.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.recipients.ShareType;
import com.edmodo.androidlibrary.util.ViewUtil;
import com.edmodo.androidlibrary.views.ImageTextCheckBoxViewHolder;
import com.edmodo.androidlibrary.views.TextArrowViewHolder;

/**
 * A simple {@link RecyclerView.Adapter} to display a list of
 * {@link TextArrowViewHolder} for the Select Recipient screen.
 */
public class SelectRecipientsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //
    // Constants
    //

    private static final int POSITION_SELECT_CLASSES = 0;
    /**
     * Positions double as row indices, so a count of 2 shows only classes and groups, and a count
     * of 3 adds people.
     */
    private static final int POSITION_SELECT_GROUPS = 1;
    private static final int POSITION_SELECT_PEOPLE = 2;

    private static final int TYPE_CHECK_BOX = 0;
    private static final int TYPE_TEXT_ARROW = 1;

    //
    // Attributes
    //

    private final ShareType mShareType;
    /**
     * Every row click calls straight into this listener, so it must be non-null by the time a row
     * is tapped.
     */
    private final SelectRecipientsAdapterListener mListener;

    //
    // Constructors
    //

    /**
     * Constructor.
     *
     * @param shareType The share type to load the recipients.
     */
    public SelectRecipientsAdapter(ShareType shareType, SelectRecipientsAdapterListener listener) {
        mShareType = shareType;
        mListener = listener;
    }

    //
    // RecyclerView.Adapter Methods
    //

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // The viewType arrives from getItemViewType, which for positions 0 to 2 gives
        // TYPE_TEXT_ARROW, so those rows get a TextArrowViewHolder.
        switch (viewType) {
            case TYPE_CHECK_BOX:
                viewHolder = new ImageTextCheckBoxViewHolder(
                        ViewUtil.inflateView(ImageTextCheckBoxViewHolder.LAYOUT_ID, parent));
                break;
            case TYPE_TEXT_ARROW:
                viewHolder = new TextArrowViewHolder(
                        ViewUtil.inflateView(TextArrowViewHolder.LAYOUT_ID, parent));
                break;
            default:
                throw new IllegalArgumentException("Invalid view type.");
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts hold because getItemViewType gives every bound position the text-arrow type; a
        // fresh click listener is set on each bind so a recycled holder runs the action of its
        // current row.
        switch (position) {
            case POSITION_SELECT_CLASSES:
                ((TextArrowViewHolder) holder).setText(
                        R.string.classes, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.onSelectClassesItemClick();
                            }
                        });
                break;
            case POSITION_SELECT_GROUPS:
                ((TextArrowViewHolder) holder).setText(
                        R.string.groups, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.onSelectGroupsItemClick();
                            }
                        });
                break;
            case POSITION_SELECT_PEOPLE:
                ((TextArrowViewHolder) holder).setText(
                        R.string.people, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mListener.onSelectPeopleItemClick();
                            }
                        });
                break;
            default:
                throw new IllegalArgumentException("Invalid position.");
        }
    }

    @Override
    public int getItemCount() {
        int itemCount;

        // For example, ALL gives 3 rows (positions 0, 1, 2) and CLASS_AND_GROUP gives 2, so the
        // people row is never bound; any other share type throws only when the RecyclerView first
        // asks for the count, not at construction.
        switch (mShareType) {
            case ALL:
                itemCount = 3;
                break;
            case CLASS_AND_GROUP:
                itemCount = 2;
                break;
            default:
                throw new IllegalArgumentException("Invalid share type: " + mShareType);
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        // Every position that onBindViewHolder accepts maps to the same type, and any other
        // position throws, matching the checks in onBindViewHolder.
        switch (position) {
            case POSITION_SELECT_CLASSES:
            case POSITION_SELECT_GROUPS:
            case POSITION_SELECT_PEOPLE:
                viewType = TYPE_TEXT_ARROW;
                break;
            default:
                throw new IllegalArgumentException("Invalid position.");
        }

        return viewType;
    }

    //
    // Inner Classes
    //

    /**
     * Handle item click event for the {@link SelectRecipientsAdapter}.
     */
    public interface SelectRecipientsAdapterListener {

        /**
         * Called when the user clicked the "Classes" item in the adapter.
         */
        void onSelectClassesItemClick();

        /**
         * Called when the user clicked the "Groups" item in the adapter.
         */
        void onSelectGroupsItemClick();

        /**
         * Called when the user clicked the "People" item in the adapter.
         */
        void onSelectPeopleItemClick();
    }
}
