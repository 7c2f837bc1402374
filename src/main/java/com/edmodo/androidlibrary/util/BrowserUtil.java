/*
 * Opens attachments or plain URLs in a Chrome Custom Tab styled with the app's primary color, page
 * title and share item. When building or launching the tab throws, each entry point falls back to
 * an in-app screen: a web view activity or the attachment viewer. For embeds with no link URL, the
 * target URL is extracted from the URL-encoded embed code.
 */
package com.edmodo.androidlibrary.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.browser.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.edmodo.androidlibrary.AttachmentViewerActivity;
import com.edmodo.androidlibrary.EdmodoWebViewActivity;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.Embed;
import com.edmodo.androidlibrary.datastructure.Link;
import com.edmodo.androidlibrary.datastructure.library.GoogleDriveLibraryItem;
import com.edmodo.app.util.ActivityUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Util class for opening a URL.
 */
public final class BrowserUtil {
    private static final Class CLASS = BrowserUtil.class;

    private String mUrl;

    public BrowserUtil() {

    }

    /**
     * Any exception while resolving or launching, including a null URL from an embed without one,
     * opens the in-app web view activity with the attachment and request code instead.
     */
    public static void launchEdmodoCustomTab(Context context, Attachable attachable, int requestCode) {
        try {
            String uri = checkAttachmentUrl(attachable);
            buildCustomTab(context, uri);
        } catch (Exception e) {
            Intent intentEdModoWebView = EdmodoWebViewActivity.createIntent(context, attachable, requestCode);
            ActivityUtil.startActivity(context, intentEdModoWebView);
        }
    }


    public static void launchEdmodoCustomTab(Context context, String urlStr) {
        try {
            try {
                buildCustomTab(context, urlStr);
            } catch (ActivityNotFoundException e) {
                // If no app can handle the raw string, it is retried once after URLUtil.guessUrl
                // adds a scheme to bare host text. Any further failure falls through to the web
                // view below, which receives only the URL string.
                buildCustomTab(context, URLUtil.guessUrl(urlStr));
            }
        } catch (Exception e) {
            Intent intentEdModoWebView = EdmodoWebViewActivity.createIntent(context, null, urlStr, null);
            ActivityUtil.startActivity(context, intentEdModoWebView);
        }
    }

    //Open the embed/link by native custom tabs
    public static void launchParentsCustomTab(Context context, Attachable attachable) {
        try {
            String uri = checkAttachmentUrl(attachable);
            buildCustomTab(context, uri);
        } catch (Exception e) {
            // Unlike the other entry points, this one falls back to the attachment viewer rather
            // than the web view.
            Intent intentImage = AttachmentViewerActivity.createIntent(context, attachable);
            ActivityUtil.startActivity(context, intentImage);
        }
    }

    public static String getUrlFromEmbedlyCode(String embedlyUrl) {
        try {
            // The embed code is URL-decoded first, so encoded schemes and '?' characters become
            // searchable.
            String originalUrl = URLDecoder.decode(embedlyUrl, "UTF-8");
            // An https prefix is preferred; http is only searched when https is absent.
            int startIndex = originalUrl.indexOf(URL_PREFIX_SECURE);

            if (startIndex == -1) {
                startIndex = originalUrl.indexOf(URL_PREFIX);
            }

            int endIndex = originalUrl.indexOf("?", startIndex);

            // The result runs from the scheme up to, but not including, the first '?' after it. A
            // decoded string with no scheme, or no '?' after the scheme, yields null.
            if (startIndex != -1 && endIndex != -1) {
                return originalUrl.substring(startIndex, endIndex);
            } else {
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Link and Drive items supply their URL directly. Embeds prefer their link URL and otherwise
     * use the URL extracted from the embed code, which may be null. Any other type returns the
     * initial value unchanged.
     */
    private static String checkAttachmentUrl(Attachable attachable) {
        String uri = "";
        if (attachable instanceof Link) {
            Link link = (Link) attachable;
            uri = link.getUrl();
        } else if (attachable instanceof Embed) {
            Embed embed = (Embed) attachable;

            if (!TextUtils.isEmpty(embed.getLinkUrl())) {
                uri = embed.getLinkUrl();
            } else {
                uri = getUrlFromEmbedlyCode(embed.getEmbedCode());
            }
        } else if (attachable instanceof GoogleDriveLibraryItem) {
            GoogleDriveLibraryItem googleDriveLibraryItem = (GoogleDriveLibraryItem) attachable;
            uri = googleDriveLibraryItem.getAlternateLink();
        }
        return uri;
    }


    private static void buildCustomTab(Context context, String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(context.getResources().getColor(R.color.colorPrimary));
        builder.setShowTitle(true);
        builder.addDefaultShareMenuItem();
        CustomTabsIntent customTabIntent = builder.build();
        // The string is parsed without validation; problems surface as exceptions here, which the
        // public callers catch.
        customTabIntent.launchUrl(context, Uri.parse(url));
    }

    private static final String URL_PREFIX_SECURE = "https://";
    private static final String URL_PREFIX = "http://";
}
