/*
 * Applies LinkifiedRule patterns to a text: each match gets bold, underline and colour spans as
 * its rule asks, plus, when the rule has a listener, a ClickableSpan that passes the matched text
 * to it. The colour overload writes one colour into every rule and then runs the main overload.
 * removeProtocolFromUrl stands apart, trimming a URL's scheme prefix for display.
 */
package com.edmodo.androidlibrary.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import androidx.annotation.ColorRes;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.LinkifiedRule;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Turns the parts of a text that match {@link LinkifiedRule}s into styled, clickable links.
 */
public final class LinkUtil {

    /** Default colour of a link. */
    @ColorRes
    public static final int COLOR_LINK = R.color.highlight_blue;

    private LinkUtil() {
    }

    /**
     * Like {@link #linkifyString(CharSequence, LinkifiedRule...)}, with every rule's colour set to
     * the given one first (the rules keep that colour).
     */
    public static SpannableString linkifyString(CharSequence fullText, @ColorRes int linkColorRes,
            LinkifiedRule... linkifiedRules) {
        // The rules are changed in place, so the same rule objects keep this colour in any later
        // call.
        for (LinkifiedRule rule : linkifiedRules) {
            rule.setLinkColorRes(linkColorRes);
        }
        return linkifyString(fullText, linkifiedRules);
    }

    /**
     * Styles every match of every rule (bold, underline, colour as the rule says) and makes it
     * clickable when the rule has a listener. A text that already is a SpannableString is styled
     * in place; any other text is copied with its spans.
     *
     * @return The styled text, or null for a missing text.
     */
    public static SpannableString linkifyString(CharSequence fullText,
            LinkifiedRule... linkifiedRules) {
        if (fullText == null) {
            return null;
        }
        SpannableString spannableText = fullText instanceof SpannableString
                ? (SpannableString) fullText : new SpannableString(fullText);

        // Click spans are set after the styles, last rule first, so that for the same range the
        // earliest rule's click wins.
        List<Object[]> clickSpans = new ArrayList<>();
        for (LinkifiedRule rule : linkifiedRules) {
            // Null rules and rules without a pattern are skipped, so one of them does not stop the
            // other rules.
            if (rule == null || rule.getPattern() == null) {
                continue;
            }
            Matcher matcher = rule.getPattern().matcher(spannableText);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                // Copied into finals so the anonymous span captures this match's text and the
                // rule's listener, not values from later iterations.
                final String matchedText = matcher.group();
                final LinkifiedRule.OnTextClickClickListener listener =
                        rule.getOnTextClickClickListener();
                if (listener != null) {
                    // Click spans are only collected here, with start and end boxed into the
                    // Object array, and are set after every rule has been applied.
                    clickSpans.add(new Object[] {new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            listener.onTextClick(widget, matchedText);
                        }

                        // Without this empty override, every clickable match would be underlined
                        // and drawn in the default link colour even when its rule asks for
                        // neither.
                        @Override
                        public void updateDrawState(TextPaint textPaint) {
                            // The look comes from the style spans, not the default link style.
                        }
                    }, start, end});
                }
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a match from
                // taking on its style.
                if (rule.isBold()) {
                    spannableText.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (rule.isUnderline()) {
                    spannableText.setSpan(new UnderlineSpan(), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // A colour of 0 leaves the text's own colour.
                if (rule.getLinkColorRes() != 0) {
                    // The span needs the colour value itself, so the resource id is resolved
                    // through BaseEdmodoContext.
                    int color = BaseEdmodoContext.getColorById(rule.getLinkColorRes());
                    spannableText.setSpan(new ForegroundColorSpan(color), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // With click spans collected for rules A then B on the same range, this loop sets B's span
        // first and A's last.
        for (int i = clickSpans.size() - 1; i >= 0; i--) {
            Object[] span = clickSpans.get(i);
            spannableText.setSpan(span[0], (int) span[1], (int) span[2],
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableText;
    }

    /**
     * @return The URL without its "protocol://" part ("www" is kept), or the URL as given when it
     *     has none or is malformed.
     */
    public static String removeProtocolFromUrl(String url) {
        try {
            String protocol = new URL(url).getProtocol();
            if (protocol != null && !protocol.isEmpty()
                    && url.regionMatches(true, 0, protocol + "://", 0, protocol.length() + 3)) {
                return url.substring(protocol.length() + "://".length());
            }
        } catch (MalformedURLException e) {
            // Returned unchanged.
        }
        return url;
    }
}
