/*
 * Renders a mixed recipients list made of a students button, section headers and main or small
 * group rows, all from RecipientsListWrapper items. getItemViewType turns each wrapper's type into
 * one of four view-type constants, and onCreateItemViewHolder inflates the matching holder.
 * onBindItemViewHolder then fills that holder, asking the listener whether each group is selected.
 * Main and small groups share one holder class and layout; they differ only in the boolean flag
 * given to its constructor and to setGroup.
 */
package com.edmodo.androidlibrary.recipients.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.groups.GroupMembership;
import com.edmodo.androidlibrary.recipients.interfaces.RecipientsSelectedListener;
import com.edmodo.androidlibrary.recipients.models.RecipientsListWrapper;
import com.edmodo.androidlibrary.recipients.views.GroupRecipientViewHolder;
import com.edmodo.androidlibrary.recipients.views.ShowStudentsViewHolder;
import com.edmodo.androidlibrary.util.ViewUtil;
import com.edmodo.androidlibrary.views.SectionHeaderViewHolder;
import com.edmodo.androidlibrary.widget.BaseRecyclerAdapter;

public class AllRecipientsListAdapter extends BaseRecyclerAdapter<RecipientsListWrapper> {

    /**
     * Each wrapper type maps to exactly one of these four row view types.
     */
    private static final int TYPE_STUDENTS_BUTTON = 2002;
    private static final int TYPE_SECTION_HEADER = 2003;
    private static final int TYPE_MAIN_GROUP = 2004;
    private static final int TYPE_SMALL_GROUP = 2005;

    /**
     * Supplies each group's selection state at bind time; the adapter keeps no selection of its
     * own.
     */
    private final RecipientsSelectedListener mListener;

    public AllRecipientsListAdapter(RecipientsSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Values other than TYPE_NORMAL from the base class pass through unchanged, so only
        // ordinary items get one of the four recipient types.
        int result = super.getItemViewType(position);

        // Need to convert RecipientsListWrapper types to its corresponding ViewHolder types in RecyclerView.
        if (result == TYPE_NORMAL) {
            RecipientsListWrapper wrapper = getItem(position);
            RecipientsListWrapper.Type wrapperType = wrapper.getType();

            switch (wrapperType) {
                case STUDENTS_BUTTON:
                    result = TYPE_STUDENTS_BUTTON;
                    break;

                case SECTION_HEADER:
                    result = TYPE_SECTION_HEADER;
                    break;

                case MAIN_GROUP:
                    result = TYPE_MAIN_GROUP;
                    break;

                case SMALL_GROUP:
                    result = TYPE_SMALL_GROUP;
                    break;

                default:
                    // A wrapper type with no case here throws, instead of producing a view type
                    // that onCreateItemViewHolder would not recognise.
                    throw new IllegalArgumentException("Invalid RecipientsListWrapper type: " + wrapperType);
            }
        }

        return result;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;

        View itemView;
        switch (viewType) {
            case TYPE_STUDENTS_BUTTON:
                itemView = ViewUtil.inflateView(ShowStudentsViewHolder.LAYOUT_ID, parent);
                result = new ShowStudentsViewHolder(itemView);
                break;

            case TYPE_SECTION_HEADER:
                itemView = ViewUtil.inflateView(SectionHeaderViewHolder.LAYOUT_ID, parent);
                result = new SectionHeaderViewHolder(itemView);
                break;

            case TYPE_MAIN_GROUP:
                itemView = ViewUtil.inflateView(GroupRecipientViewHolder.LAYOUT_ID, parent);
                result = new GroupRecipientViewHolder(itemView, false);
                break;

            case TYPE_SMALL_GROUP:
                itemView = ViewUtil.inflateView(GroupRecipientViewHolder.LAYOUT_ID, parent);
                result = new GroupRecipientViewHolder(itemView, true);
                break;

            default:
                throw new IllegalArgumentException("Invalid view type: " + viewType);
        }

        return result;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecipientsListWrapper wrapper = getItem(position);
        // The view type is recomputed from the position so that the casts below match the holder
        // created for that type. These switches must stay in step with onCreateItemViewHolder.
        int itemViewType = getItemViewType(position);

        switch (itemViewType) {
            case TYPE_STUDENTS_BUTTON:
                ((ShowStudentsViewHolder) holder).setText(R.string.students, null);
                break;

            case TYPE_SECTION_HEADER:
                ((SectionHeaderViewHolder) holder).setSectionName(wrapper.getSectionHeaderName());
                break;

            case TYPE_MAIN_GROUP: {
                GroupMembership groupMembership = wrapper.getGroupMembership();
                // Selection is queried on every bind, so refreshing the adapter redraws each
                // group's selected state from the listener.
                boolean isSelected = mListener.isRecipientSelected(groupMembership.getGroup());
                ((GroupRecipientViewHolder) holder).setGroup(groupMembership, isSelected, false);
                break;
            }

            case TYPE_SMALL_GROUP: {
                GroupMembership groupMembership = wrapper.getGroupMembership();
                boolean isSelected = mListener.isRecipientSelected(groupMembership.getGroup());
                ((GroupRecipientViewHolder) holder).setGroup(groupMembership, isSelected, true);
                break;
            }

            default:
                throw new IllegalArgumentException("Invalid view type: " + itemViewType);
        }
    }
}
