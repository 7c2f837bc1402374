package com.edmodo.androidlibrary.stream.detail;

import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

import com.edmodo.androidlibrary.Session;
import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.datastructure.LocalFile;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.datastructure.stream.Reply;
import com.edmodo.androidlibrary.stream.detail.views.MediaItemViewHolder;
import com.edmodo.androidlibrary.stream.detail.views.ReplyViewHolder;
import com.edmodo.androidlibrary.stream.detail.views.ViewPreviousViewHolder;
import com.edmodo.androidlibrary.util.ViewUtil;
import com.edmodo.androidlibrary.widget.BaseRecyclerAdapter;

public abstract class BaseRepliesAdapter extends BaseRecyclerAdapter<Reply>
        implements ReplyViewHolder.ReplyViewHolderListener, ViewPreviousViewHolder.ViewPreviousViewHolderListener, MediaItemViewHolder.MediaItemViewHolderListener {

    /**
     * Must not collide with the main item type from subclasses or the base list type 2001.
     */
    protected static final int TYPE_VIEW_PREVIOUS = 2003;
    protected static final int TYPE_REPLY = 2004;

    private RepliesAdapterListener mRepliesAdapterListener;

    /**
     * @param repliesAdapterListener This adapter's listener.
     */
    public BaseRepliesAdapter(RepliesAdapterListener repliesAdapterListener) {
        // Header order fixes the layout: main item first, then View Previous, then replies.
        addHeaderItem(getMainItemType(), null);
        addHeaderItem(TYPE_VIEW_PREVIOUS, null);

        mRepliesAdapterListener = repliesAdapterListener;
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = super.getItemViewType(position);
        // Regular list items are shown as replies.
        if (itemViewType == TYPE_NORMAL) {
            itemViewType = TYPE_REPLY;
        }

        return itemViewType;
    }

    @Override
    public void add(Reply reply) {
        super.add(reply);
        // Refresh the previous last item together with the new last item.
        notifyItemRangeChanged(Math.max(0, getItemCount() - 2), 2);
    }

    @Override
    protected void onRemoveSuccess(int position, Reply removedItem) {
        super.onRemoveSuccess(position, removedItem);
        // Rebinds the row above the removed one and the one now in its place, since either may now
        // be last. Position 0 clamps to 0.
        notifyItemRangeChanged(Math.max(0, position - 1), 2);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int type) {
        switch (type) {
            case TYPE_VIEW_PREVIOUS: {
                return new ViewPreviousViewHolder(ViewUtil.inflateView(ViewPreviousViewHolder.LAYOUT_ID, parent), this);
            }

            case TYPE_REPLY: {
                return new ReplyViewHolder(ViewUtil.inflateView(ReplyViewHolder.LAYOUT_ID, parent),
                        getReplyType(),
                        this,
                        this);
            }

            // Throws for any unknown type; the null return is never reached.
            default: {
                handleInvalidType(type);
                return null;
            }
        }
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_VIEW_PREVIOUS: {
                int viewPreviousType;
                // A comment maps to the comment view previous type, a reply to the reply one.
                switch (getReplyType()) {
                    case ReplyViewHolder.TYPE_COMMENT:
                        viewPreviousType = ViewPreviousViewHolder.TYPE_COMMENT;
                        break;

                    case ReplyViewHolder.TYPE_REPLY:
                        viewPreviousType = ViewPreviousViewHolder.TYPE_REPLY;
                        break;

                    default:
                        throw new IllegalArgumentException("Invalid reply type.");
                }
                ((ViewPreviousViewHolder) holder).setButton(viewPreviousType, shouldShowViewMoreItem(), mRepliesAdapterListener.isViewPreviousLoading());
                break;
            }

            case TYPE_REPLY: {
                Reply reply = getItem(position);
                ((ReplyViewHolder) holder).setReply(reply, isLastItem(position), canCurrentUserEdit(reply), false);
                break;
            }

            default: {
                handleInvalidType(type);
                break;
            }
        }
    }

    @Override
    public void onAvatarClick(User user) {
        mRepliesAdapterListener.onAvatarClick(user);
    }

    @Override
    public void onLikeToggleClick(Reply reply) {
        mRepliesAdapterListener.onLikeToggleClick(reply);
    }

    @Override
    public boolean isReplyBeingReactedTo(long replyId) {
        return mRepliesAdapterListener.isReplyBeingReactedTo(replyId);
    }

    @Override
    public void onReplyIconClick(Reply reply) {
        mRepliesAdapterListener.onReplyIconClick(reply);
    }

    @Override
    public void onReplyOptionsMenuClick(Reply reply) {
        mRepliesAdapterListener.onReplyOptionsMenuClick(reply);
    }

    @Override
    public void onViewSubRepliesTextClick(Reply reply) {
        mRepliesAdapterListener.onViewSubRepliesTextClick(reply);
    }

    @Override
    public void onViewPreviousButtonClick() {
        mRepliesAdapterListener.onViewPreviousButtonClick();
    }

    /**
     * Replies never show media uploads, so local-file callbacks are no-ops and only picker files
     * are forwarded.
     */
    @Override
    public boolean isMediaItemUploading(LocalFile localFile) {
        return false;
    }

    @Override
    public void onMediaItemSelected(int position, LocalFile localFile) {
    }

    @Override
    public void onMediaItemSelected(int position, File filePickerFile) {
        mRepliesAdapterListener.onMediaItemSelected(position, filePickerFile);
    }

    @Override
    public void onMediaItemRemoved(LocalFile localFile) {
    }

    @Override
    public void onMediaItemRemoved(File filePickerFile) {
    }

    public void updateReply(Reply reply) {
        // Relies on Reply equality; a reply not in the list is silently ignored.
        int index = getList().indexOf(reply);
        if (index != -1) {
            super.update(index, reply);
        }
    }

    /**
     * Notifies that the View Previous item has updated. Updating does not replace the view previous
     * item; it merely causes it to update itself by other means, such as redrawing itself.
     */
    public void updateViewPrevious() {
        notifyItemChanged(getViewPreviousPosition());
    }

    /**
     * @return Position of the main item.
     */
    public int getMainItemPosition() {
        return getHeaderPosition(getMainItemType());
    }

    /**
     * @return True if the item in the position provided is the last one in the list.
     */
    protected boolean isLastItem(int position) {
        return getItemCount() - 1 == position;
    }

    /**
     * Determines whether the current user can edit a reply. By default, this is true if the user
     * created the reply.
     *
     * @return True if the current user can edit.
     */
    protected boolean canCurrentUserEdit(Reply reply) {
        // Throws if the reply has no creator. Subclasses may widen who can edit.
        return reply.getCreator().getId() == Session.getCurrentUserId();
    }

    /**
     * @return View previous item position.
     */
    private int getViewPreviousPosition() {
        return getHeaderPosition(TYPE_VIEW_PREVIOUS);
    }

    /**
     * @return Main item type for this list.
     */
    protected abstract int getMainItemType();

    /**
     * @return Type of replies this adapter handles.
     */
    protected abstract int getReplyType();

    /**
     * @return If the View More item should be shown.
     */
    protected abstract boolean shouldShowViewMoreItem();

    private void handleInvalidType(int type) {
        throw new IllegalArgumentException("Unexpected type found in MessageDetailAdapter: " + type);
    }

    public interface RepliesAdapterListener {
        /**
         * Called when a user's avatar is clicked.
         *
         * @param user User whose avatar was clicked.
         */
        void onAvatarClick(User user);

        /**
         * Called when this reply's like toggle text is pressed.
         *
         * @param reply Reply associated with this adapter.
         */
        void onLikeToggleClick(Reply reply);

        /**
         * Indicates that a reply is in the process of being reacted to. Typically, this means that
         * it is in the process of getting liked or unliked.
         *
         * @param replyId Reply id to check.
         * @return True if the reply is in the process of being reacted to.
         */
        boolean isReplyBeingReactedTo(long replyId);

        /**
         * Called when a reply's icon has been clicked.
         *
         * @param reply Not null. Reply associated with the icon.
         */
        void onReplyIconClick(Reply reply);

        /**
         * Called when the reply options menu is clicked on a reply.
         *
         * @param reply Not null. Reply whose menu was clicked.
         */
        void onReplyOptionsMenuClick(Reply reply);

        /**
         * Called when a sub reply's text is clicked, which should open that sub reply in the
         * sub reply list.
         *
         * @param parentReply Parent reply to the sub reply whose text was clicked.
         */
        void onViewSubRepliesTextClick(Reply parentReply);

        /**
         * Called when the View Previous button is clicked.
         */
        void onViewPreviousButtonClick();

        /**
         * Called when a media item has been selected.
         *
         * @param position The position of the media item that got selected.
         * @param file     File corresponding to selected item.
         */
        void onMediaItemSelected(int position, File file);

        /**
         * @return True if View Previous button is in loading state.
         */
        boolean isViewPreviousLoading();
    }
}
