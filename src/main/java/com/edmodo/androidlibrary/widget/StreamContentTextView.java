/*
 * Shows a stream message's body as linkified rich text and collapses long bodies to a few lines
 * that end in a clickable "more" label. setMessage converts the body from markdown to HTML spans,
 * shows the full text and flags the next onMeasure. That measure picks a line limit (3 with
 * attachments, 9 without, none when collapsing is off). If the laid-out text is longer, it swaps
 * in a truncated copy and measures again. Every text change goes through finallySetText, which
 * applies the rules registered in init, so body, more, hashtag and URL clicks keep working after
 * each expand or collapse.
 */
package com.edmodo.androidlibrary.widget;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.Session;
import com.edmodo.androidlibrary.datastructure.LinkifiedRule;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.datastructure.stream.Message;
import com.edmodo.androidlibrary.util.BrowserUtil;
import com.edmodo.app.util.DeviceUtil;
import com.edmodo.androidlibrary.util.HashtagUtil;
import com.edmodo.androidlibrary.util.LinkUtil;
import com.edmodo.androidlibrary.util.MarkdownUtil;
import com.edmodo.androidlibrary.util.StringUtil;
import com.edmodo.androidlibrary.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Stream main content text view.
 */
public class StreamContentTextView extends AppCompatTextView {
    private static final int MAX_LINES_HAS_ATTACHMENTS = 3;
    private static final int MAX_LINES_TEXT_ONLY = 9;
    /**
     * Line limit used only for manual truncation; the setMaxLines override stores it here and
     * leaves the TextView's own limit unchanged.
     */
    private int mMaxLines;
    private boolean mCollapseTooLongBodyText;
    private Message mMessage;
    private boolean mIsExpanded = false;

    private final List<LinkifiedRule> linkifiedRules = new ArrayList<>();
    private StreamItemBodyTextClickListener mCallback;
    /**
     * Full formatted body built in setMessage; truncation cuts a prefix of it and expanding
     * restores it.
     */
    private CharSequence mOriginalText;
    private boolean mHasAttachments;
    private String mMoreText;
    /**
     * Set by setMessage and cleared by the next onMeasure, so the line-limit decision runs once
     * per message, after a layout of the full text exists.
     */
    private boolean mFirstInit = false;

    /**
     * Set by the long-click handler so the body-click rule ignores the click that ends the same
     * long press, then cleared there.
     */
    private boolean mLongClicking = false;

    /**
     * Listener for stream content message's content text click events.
     */
    public interface StreamItemBodyTextClickListener {

        /**
         * Fired on body text click - usually show stream details.
         *
         * @param message clicked message.
         */
        void onBodyTextClicked(Message message);

        /**
         * Fired on hash tag click.
         *
         * @param message clicked message.
         * @param tag hash tag trimmed of #.
         */
        default void onHashtagClicked(Message message, String tag) {
            // By default a hashtag click is handled like a body text click.
            onBodyTextClicked(message);
        }
    }

    public StreamContentTextView(Context context) {
        this(context, null);
    }

    public StreamContentTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public StreamContentTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets the listener to receive body text click events.
     */
    public void setStreamItemBodyTextClickListener(StreamItemBodyTextClickListener listener) {
        mCallback = listener;
    }

    /**
     * Set whether to collapse body text for messages with too
     * many lines.
     *
     * @param collapseTooLongBodyText
     */
    public void setCollapseTooLongBodyText(boolean collapseTooLongBodyText) {
        mCollapseTooLongBodyText = collapseTooLongBodyText;
    }

    /**
     * Sets the maximum number of lines to display in the TextView.
     * This only sets the local field value.
     *
     * @param maxlines the maximum number of lines to display in the TextView.
     */
    @Override
    public void setMaxLines(int maxlines) {
        mMaxLines = maxlines;
    }

    private void onMoreClick(View v) {
        Layout currentLayout = getLayout();
        // Collapsing is skipped when the expanded text has no more lines than the limit (for
        // example 7 lines, text only, limit 9), because truncating it would cut nothing useful.
        if (mIsExpanded && (currentLayout == null || currentLayout.getLineCount()
                <= (mHasAttachments ? MAX_LINES_HAS_ATTACHMENTS : MAX_LINES_TEXT_ONLY))) {
            // The full text already fits, so there is nothing to collapse.
            return;
        }
        mIsExpanded = !mIsExpanded;
        if (mIsExpanded) {
            setMaxLines(Integer.MAX_VALUE);
            setOriginalText();
        } else {
            setMaxLines(mHasAttachments ? MAX_LINES_HAS_ATTACHMENTS : MAX_LINES_TEXT_ONLY);
            // getLayout here still describes the expanded full text, so the line offsets that
            // setTruncatedText reads match mOriginalText.
            setTruncatedText(getLayout());
        }
    }


    /**
     * Set the message to display.
     */
    public void setMessage(@NotNull Message message) {
        mMessage = message;
        // Markdown is converted first and the result is parsed as HTML into spans; this text is
        // what both full and truncated display use.
        mOriginalText = StringUtil.fromHtml(MarkdownUtil.convertToMarkdown(mMessage.getContentText()));
        mHasAttachments = mMessage != null && mMessage.getAttachmentsSet() != null;
        // Defers the collapse decision to onMeasure, because line counts are only known once the
        // text has been laid out at the view's width.
        mFirstInit = true;
        mIsExpanded = false;
        setOriginalText();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass lays out the full text set by setMessage; its line count decides
        // truncation below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mFirstInit) {
            mFirstInit = false;
            int maxlines;
            // With collapsing off, a message is always shown expanded, with no line limit.
            if (mMessage != null && !mCollapseTooLongBodyText) {
                mIsExpanded = true;
                maxlines = Integer.MAX_VALUE;
            } else {
                maxlines = mHasAttachments ? MAX_LINES_HAS_ATTACHMENTS : MAX_LINES_TEXT_ONLY;
            }
            setMaxLines(maxlines);
            Layout layout = getLayout();
            // Example: a text-only body that lays out in 12 lines exceeds the limit of 9 and is
            // truncated; at 9 lines or fewer the original text stays.
            if (!mIsExpanded && layout != null && layout.getLineCount() > mMaxLines) {
                setTruncatedText(layout);
            } else {
                if (mOriginalText != null) {
                    setOriginalText();
                }
            }
            // The text may have just changed, so the view is measured again to size it to what is
            // now displayed.
            measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void init(){
        // default rule, when message body clicked
        LinkifiedRule defaultRule = new LinkifiedRule(
                Pattern.compile(".+"), 0, false, (View textView, String textContent) -> {
                    if (mLongClicking) {
                        mLongClicking = false;
                        return;
                    }
                    if (mMessage != null && mCallback != null) {
                        mCallback.onBodyTextClicked(mMessage);
                    }
                }
        );
        addBodyTextRule(defaultRule);

        // add rule "more", when it's clicked
        mMoreText = getContext().getString(R.string.more);
        // The more label is matched only at the very end of the text, where setTruncatedText
        // places it, and a tap on it toggles expansion.
        LinkifiedRule ruleOfMore = new LinkifiedRule(Pattern.compile(mMoreText + "$"), (View view, String textContent) -> onMoreClick(view));
        addBodyTextRule(ruleOfMore);

        // hash tag rule, only for teachers
        if( Session.getCurrentUserType() == User.TYPE_TEACHER ){
            LinkifiedRule needToSubRule = new LinkifiedRule(HashtagUtil.getHashtagPattern(),R.color.core_blue,false,(View textView,String textContent)->{
                if (mMessage != null && mCallback != null) {
                    mCallback.onHashtagClicked(mMessage,textContent);
                }
            });
            addBodyTextRule(needToSubRule);
        }

        // url rule, opens links in a custom tab
        LinkifiedRule urlRule = new LinkifiedRule(Patterns.WEB_URL,R.color.core_blue,false,true,(View textView, String textContent)->{
            BrowserUtil.launchEdmodoCustomTab(textView.getContext(),textContent);
        });
        addBodyTextRule(urlRule);


        // Returning true consumes the long press; the flag set here stops the link click that the
        // same gesture would otherwise fire.
        setOnLongClickListener((View v) -> {
            mLongClicking = true;
            DeviceUtil.copyToClipboard(getText());
            ToastUtil.showLong(R.string.message_copied_to_clipboard);
            return true;
        });

        // allow click
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Duplicates, judged by LinkifiedRule equality, are dropped. A new rule takes effect at the
     * next text change, since rules are applied only in finallySetText.
     */
    public void addBodyTextRule(LinkifiedRule rule){
        if (!linkifiedRules.contains(rule)) {
            linkifiedRules.add(rule);
        }
    }

    private void setTruncatedText(Layout layout) {
        // Offsets of the last allowed line, taken from a layout of the full original text; with a
        // limit of 3 this is line index 2.
        final int maxLineStart = layout.getLineStart(mMaxLines - 1);
        final int maxLineEnd = layout.getLineEnd(mMaxLines - 1);
        final int maxLineLength = maxLineEnd - maxLineStart;
        // Room is reserved at the end of that line for the more label. Example: if mMoreText has 4
        // characters the reserve is 8, and a line spanning offsets 400 to 450 (50 characters) is
        // cut at 442.
        int length = mMoreText.length() + 4; // 3 for " … ", 1 for space.
        if (maxLineLength >= length) {
            length = maxLineEnd - length;
        } else {
            // If the line is shorter than the reserve, the whole line is kept and the label may
            // wrap past the limit.
            length = maxLineEnd;
        }
        String newText = mOriginalText.subSequence(0, length).toString().trim();
        // The trimmed prefix and the more label are combined through the custom_ellipsized_x
        // format, so the label ends the text and matches the more rule.
        finallySetText(getContext().getString(R.string.custom_ellipsized_x, newText, mMoreText));
    }

    private void setOriginalText() {
        finallySetText(mOriginalText);
    }

    private void finallySetText(CharSequence text) {
        // Null or empty text is shown as an empty string and skips linkifying.
        if (!TextUtils.isEmpty(text)) {
            CharSequence linkifiedText = LinkUtil.linkifyString(text,
                    linkifiedRules.toArray(new LinkifiedRule[linkifiedRules.size()]));
            // super.setText writes the linkified result straight to the TextView.
            super.setText(linkifiedText);
        } else {
            super.setText("");
        }
    }
}
