/*
 * Static helper that treats a hashtag click like a body click: it calls onBodyTextClicked on the
 * given listener and ignores the tag.
 */
package com.edmodo.androidlibrary.widget;

import com.edmodo.androidlibrary.datastructure.stream.Message;

public abstract class StreamContentTextView$StreamItemBodyTextClickListener$$CC {
    public static void onHashtagClicked(StreamContentTextView.StreamItemBodyTextClickListener _this, Message message, String tag) {
        _this.onBodyTextClicked(message);
    }
}
