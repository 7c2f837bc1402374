package com.edmodo.androidlibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.chat.EdmojiAdapter;
import com.edmodo.app.model.datastructure.chat.Edmoji;
import com.edmodo.androidlibrary.util.ToastUtil;
import com.edmodo.library.ui.util.UiUtil;
import com.edmodo.androidlibrary.util.ViewUtil;
import com.edmodo.app.widget.adapter.itemdecoration.SpacingItemDecoration;

/**
 * A self-contained view for adding comments.
 */
public class SendMessageView extends LinearLayout implements EdmojiAdapter.EdmojiAdapterListener{

    /**
     * Attachment: How many attachments have been attached.
     * Since we don't deal with attachments ourselves, library users
     * must manually keep track of attachments.
     */
    private int mAttachmentCount = 0;

    /**
     * Attachment: Maximum number of attachments allowed for this
     * comment.
     */
    private int mAttachmentLimit = Integer.MAX_VALUE;

    /**
     * Attachment: Whether or not this comment with attachments.
     */
    private boolean mAttachmentsAllowed = true;

    private TextView mAttachmentCountTextView;
    private View mPostView;
    private ProgressBar mLoadingProgressBar;
    private TintableImageView mAttachImageView;
    private EdmojiEditText mMessageEditText;
    private AddCommentViewListener mListener;
    private EdmojiAdapter mEdmojiAdapter;
    private RecyclerView mEdmojiMenu;

    public SendMessageView(Context context) {
        this(context, null);
    }

    public SendMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SendMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Sets the listener to receive add comment view events.
     *
     * @param listener listener to invoke when receiving comment view events.
     */
    public void setListener(AddCommentViewListener listener) {
        mListener = listener;
    }

    /**
     * Set post button text directly.
     *
     * @param resId string resource to set as text.
     */
    public void setPostButtonText(int resId) {
        TextView postTextView = (TextView) findViewById(R.id.text_view_post);
        postTextView.setText(resId);
    }

    /**
     * Determine whether attachements are allowed.
     * Enabled by default.
     *
     * @param canHave true to allow attachements, otherwise false.
     */
    public void setAttachmentsAllowed(boolean canHave) {
        mAttachmentsAllowed = canHave;
        toggleAttachmentIcon();
    }

    /**
     * Sets focus to the message EditText and shows the keyboard.
     */
    public void showKeyboard() {
        ViewUtil.setFocusAndShowKeyboard(getContext(), mMessageEditText);
    }

    /**
     * Directly set the number of attachments.
     *
     * @param attachmentCount number of attachments attached.
     */
    public void setAttachmentCount(int attachmentCount) {
        mAttachmentCount = attachmentCount;
        // Counts above 9 show "+" so the badge stays one character wide; zero or a negative count
        // hides the badge.
        if (mAttachmentCount > 9) {
            mAttachmentCountTextView.setText("+");
            mAttachmentCountTextView.setVisibility(VISIBLE);
        } else if (mAttachmentCount > 0) {
            mAttachmentCountTextView.setText(String.valueOf(mAttachmentCount));
            mAttachmentCountTextView.setVisibility(VISIBLE);
        } else {
            mAttachmentCountTextView.setVisibility(GONE);
        }
    }

    /**
     * Sets whether this view is loading.
     *
     * @param loading true sets this view's loading state to true, false otherwise.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            // The post view goes INVISIBLE rather than GONE so it keeps its space and the row does
            // not shift while the progress bar shows.
            mPostView.setVisibility(INVISIBLE);
            mLoadingProgressBar.setVisibility(VISIBLE);
        } else {
            mPostView.setVisibility(VISIBLE);
            mLoadingProgressBar.setVisibility(GONE);
        }
    }

    /**
     * Sets the comment text.
     *
     * WARNING - this method overwrites existing text in the comment
     * EditText.
     *
     * @param commentText commment text.
     */
    public void setCommentText(String commentText) {
        mMessageEditText.setText(commentText);
    }

    /**
     * Change the editing behavior of the EditText.
     *
     * @param enabled true to enable editing.
     * @param stringResId string resource to set as hint.
     */
    public void setEditingEnabled(boolean enabled, int stringResId) {
        // Only the attach icon and the text field are toggled; the post view keeps its own enabled
        // state, which the text watcher drives.
        mAttachImageView.setEnabled(enabled);
        mMessageEditText.setEnabled(enabled);
        mMessageEditText.setHint(stringResId);
    }

    /**
     * Inflates the layout, obtains styles and sets up our UI
     * elements.
     *
     * @param attrs view attributes.
     * @param def default style to apply to this view. If 0, no style will
     * be applied (beyond what is included in the theme). This may either be
     * an attribute resource, whose value will be retrieved from the current
     * theme, or an explicit style resource.
     */
    private void init(AttributeSet attrs, int def) {
        final Context context = getContext();

        // Inflate the whole shebang.
        inflate(context, R.layout.send_message_view, this);

        mAttachmentCountTextView = (TextView) findViewById(R.id.text_view_attachment_count);
        // mAttachmentCount is still 0 when this runs, so the badge always starts hidden.
        mAttachmentCountTextView.setVisibility(mAttachmentCount > 0 ? VISIBLE : GONE);

        mLoadingProgressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);

        mEdmojiMenu = (RecyclerView) findViewById(R.id.recyclerview_edmoji_menu);
        mEdmojiAdapter = new EdmojiAdapter();
        mEdmojiAdapter.setListener(this);
        mEdmojiMenu.setAdapter(mEdmojiAdapter);
        // Two rows that scroll sideways; each column holds two edmoji.
        mEdmojiMenu.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        mEdmojiMenu.addItemDecoration(new SpacingItemDecoration(UiUtil.INSTANCE.getDimenInPixels(context, R.dimen.guide_spacing_8)));


        mAttachImageView = (TintableImageView) findViewById(R.id.image_view_attach);
        mAttachImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing listener is a setup error and fails loudly on the first tap rather
                // than being ignored.
                if (mListener == null) {
                    throw new IllegalStateException("Implementing class must set AddCommentViewListener.");
                } else if (mAttachmentCount < mAttachmentLimit) {
                    mListener.onAttachmentButtonClick();
                } else {
                    ToastUtil.showShort(R.string.attachment_limit_has_been_reached);
                }
            }
        });

        mMessageEditText = (EdmojiEditText) findViewById(R.id.edit_text_comment);
        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Posting is only possible with non-empty text; whitespace alone still counts as
                // text here.
                mPostView.setEnabled(!s.toString().isEmpty());
            }
        });
        mMessageEditText.setTokenChangedListener(new EdmojiEditText.CurrentTokenChangedListener() {
            @Override
            public void onCurrentTokenChanged(CharSequence currentToken) {
                // Each change of the token being typed re-filters the edmoji list; the adapter
                // reports the result through onEdmojiMenuFiltered.
                mEdmojiAdapter.getFilter().filter(currentToken);
            }
        });

        // Get view's styles.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AddCommentView,
                def, 0);

        // Set maximum number of attachments allowed.
        mAttachmentLimit = a.getInteger(R.styleable.AddCommentView_attachment_limit,
                Integer.MAX_VALUE);

        // Determine whether attachments are allowed for this comment.
        mAttachmentsAllowed = a.getBoolean(R.styleable.AddCommentView_attachments_allowed, true);

        // Get post button's text type.
        if (a.getInt(R.styleable.AddCommentView_send_button_type, 0) == 1){
            mPostView = findViewById(R.id.imageview_post);
        }
        else{
            mPostView = findViewById(R.id.text_view_post);
        }

        // We're done.
        a.recycle();

        // Only the chosen post view is made visible and wired up; the other one is left as the
        // layout declares it.
        mPostView.setVisibility(VISIBLE);
        mPostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    throw new IllegalStateException("Implementing class must set AddCommentViewListener.");
                } else {
                    mListener.onPostCommentButtonClick(mMessageEditText.getText().toString());
                }
            }
        });

        // This must follow the mPostView assignment: clearing the text fires the watcher, which
        // disables the post view until something is typed.
        mMessageEditText.setText("");
        initEdmojiMenuOnTouchListener();
        // This runs after the styled attributes are read so that attachments_allowed decides
        // whether the attach icon shows.
        toggleAttachmentIcon();
    }

    /**
     * Changes the visibility of the attachment icon based on
     * attachments allowed settings.
     */
    private void toggleAttachmentIcon() {
        mAttachImageView.setVisibility(mAttachmentsAllowed ? VISIBLE : GONE);
    }

    private void initEdmojiMenuOnTouchListener(){
        mMessageEditText.setOnTouchListener(new OnTouchListener() {
            // This records whether the current touch began on the edmoji icon, so a release only
            // toggles the menu when both the press and the release land on it.
            boolean mDownOnEdmoji = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case  MotionEvent.ACTION_DOWN:
                        if (isEventOnEdmojiIcon(event)) {
                            mDownOnEdmoji = true;
                            // Consuming the press keeps the EditText from moving the cursor or
                            // opening the keyboard for a tap on the icon.
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mDownOnEdmoji) {
                            mDownOnEdmoji = false;
                            if (isEventOnEdmojiIcon(event)) {
                                toggleEdmojiMenu();
                            }
                            // A release that ends a press on the icon is always consumed, even
                            // when the finger has slid off and no toggle happens.
                            return true;
                        }
                    // Falls through from ACTION_UP when the press did not begin on the icon, so
                    // the EditText handles it normally.
                    default:
                        break;
                }
                return false;
            }

            // Hit test on the right compound drawable. The x range spans from the right edge, less
            // 1.5 times the right padding and the icon width, up to the right edge less half the
            // padding. With right = 1000, padding = 20 and width = 48, x from 922 to 990 counts as
            // a hit. Only x is checked, in parent coordinates like the view's right.
            private boolean isEventOnEdmojiIcon(MotionEvent event){
                Rect bounds;
                int grabLength;
                int iconHeight;
                int totalRight = mMessageEditText.getRight();
                int totalPadding = mMessageEditText.getPaddingRight();
                // This expects a drawable at the right position; toggleEdmojiMenu and
                // setEdmojiMenuVisible always set one there.
                bounds = mMessageEditText.getCompoundDrawables()[2].copyBounds();
                iconHeight = bounds.width();
                Float x = event.getX() + mMessageEditText.getLeft();
                if (x >= (totalRight - totalPadding -iconHeight - totalPadding/2) && x <= (totalRight - totalPadding/2)) {
                   return true;
                }
                return false;
            }

        });
    }

    private void  toggleEdmojiMenu(){
        boolean isEdmojiMenuOn;
        // The menu is about to open when it is currently not visible.
        isEdmojiMenuOn = mEdmojiMenu.getVisibility() != View.VISIBLE;
        int drawbleResourceId = isEdmojiMenuOn ? R.drawable.edmoji_menu_icon_on : R.drawable.edmoji_menu_icon_off;
        Drawable icon =  ResourcesCompat.getDrawable(getResources(),drawbleResourceId,getContext().getTheme());
        mMessageEditText.setCompoundDrawablesWithIntrinsicBounds(null,null,icon,null);
        // With the menu opened by hand, the adapter keeps every edmoji when the typed token
        // matches none, so the menu is not left empty.
        mEdmojiAdapter.setKeepAllIfNoSugestions(isEdmojiMenuOn);
        if(isEdmojiMenuOn){
            mEdmojiAdapter.reFilter();
            mEdmojiMenu.setVisibility(VISIBLE);
        }
        else{
            mEdmojiMenu.setVisibility(GONE);
        }
        mEdmojiMenu.setVisibility(isEdmojiMenuOn ? VISIBLE : GONE);
    }

    @Override
    public void onEdmojiSelected(Edmoji edmoji) {
        mMessageEditText.insertEdmoji(edmoji);
    }

    @Override
    public void onEdmojiMenuFiltered(boolean visible) {
        setEdmojiMenuVisible(visible);
    }

    /**
     * This keeps the right icon state (on or off) in step with the menu's visibility.
     */
    private void setEdmojiMenuVisible(boolean visible){
        int drawbleResourceId = visible ? R.drawable.edmoji_menu_icon_on : R.drawable.edmoji_menu_icon_off;
        Drawable icon =  ResourcesCompat.getDrawable(getResources(),drawbleResourceId,getContext().getTheme());
        mMessageEditText.setCompoundDrawablesWithIntrinsicBounds(null,null,icon,null);
        mEdmojiMenu.setVisibility(visible ? VISIBLE : GONE);

    }

    /**
     * Comment view listener.
     */
    public interface AddCommentViewListener {

        /**
         * Attachment button click event handler.
         */
        public void onAttachmentButtonClick();

        /**
         * Post comment event handler.
         *
         * @param commentText text to be posted as comment.
         */
        public void onPostCommentButtonClick(String commentText);
    }
}
