/*
 * Formats playback seconds as clock labels and pulls the video id out of YouTube links with one
 * precompiled pattern. isYouTubeVideo is just the id lookup tested for null.
 */
package com.edmodo.library.ui.util

import java.util.Locale

/**
 * Video helpers of the player: time labels and YouTube links.
 */
object VideoUtil {
    /**
     * Group 1 is the eleven-character id. After it, only the end of the string or a ?, &, # or /
     * may follow, so "youtu.be/" plus eleven id characters and "?t=5" matches, but twelve id
     * characters don't.
     */
    private val YOUTUBE_ID = Regex(
        "^(?:https?://)?(?:www\\.|m\\.)?(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{11})(?:[?&#/].*)?$"
    )

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from an hour on; fractions are dropped.
     */
    fun formatVideoTime(seconds: Double): String {
        // NaN and negative values become 0, and toLong drops the fraction.
        val total = if (seconds.isNaN() || seconds < 0) 0L else seconds.toLong()
        // For 3725.9 seconds the total is 3725, giving 1 hour, 2 minutes and 5 seconds, which is
        // "1:02:05". For 125 seconds it is "02:05".
        val hours = total / 3600
        val minutes = total / 60 % 60
        val secs = total % 60
        return if (hours > 0) {
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
            String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, secs)
        } else {
            String.format(Locale.ENGLISH, "%02d:%02d", minutes, secs)
        }
    }

    /**
     * The id of a YouTube video link (watch, embed, short or youtu.be form), or null for any
     * other URL.
     */
    fun getYouTubeVideoId(url: String): String? = YOUTUBE_ID.find(url.trim())?.groupValues?.get(1)

    fun isYouTubeVideo(url: String): Boolean = getYouTubeVideoId(url) != null
}
