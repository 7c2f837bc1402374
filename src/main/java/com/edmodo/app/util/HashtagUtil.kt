package com.edmodo.app.util

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.edmodo.app.Edmodo
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.stream.hashtag.HashtagStreamActivity
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.androidlibrary.R
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import java.util.regex.Pattern

/**
 * Utility for parsing hashtags
 *
 * @property hashtagPattern regex matching hashtags
 */
object HashtagUtil {

    /**
     * Each "W" is replaced by the same character class before compiling, so all three alternatives
     * share one set of word characters. At any position the closed forms are tried before the open
     * one, so "#multiple words#" is matched whole rather than as "#multiple".
     */
    val hashtagPattern = Pattern.compile("#(W)#|#(W)(W|\\s)*(W)#|#(W)+".replace("W",
            "[A-Za-z0-9_À-ɏͰ-\u1CDFḀ-\u1FFF\u2160-\u218B\u2800-\u28FF\u2C00-\u2DDF\u2E80-\u2FDF぀-\uD7AF豈-\uFDFFﹰ-\uFEFF]"))

    /**
     * Parse the tags from the text. All hashtags will be identified with the following principles:
     *
     * 1. Multiple # signs is allowed.
     * 2. ## ~ ### #... and ... ... # are all allowed
     * 3. # sign must be followed by alphabetical/numerical character in order to make the following words a hashtag
     * 4. Spaces are allowed only between hashtags.
     *
     * Correct cases:
     *
     * `#hashtag` `###hashtag` `##multiple words##` `#multiple words#`
     *
     * `#模拟测试` `#模拟测试#`
     *
     * `#test#test###`
     *
     * `##         #test#     ##  `
     *
     * Wrong cases:
     *
     * `#  ` `#             `
     *
     * `#    # # #       `
     *
     * @param text The text to parse
     * @return all hashtags
     */
    @JvmStatic
    fun findTags(text: String?): List<String> {
        // Null text yields an empty list rather than null.
        val result = arrayListOf<String>()
        text?.let {
            val matcher = hashtagPattern.matcher(it)
            while (matcher.find()) {
                matcher.group().let {
                    // Test if already exists
                    if (!result.contains(it)) {
                        result.add(it)
                    }
                }
            }
        }
        return result
    }

    /**
     * Determine if a given string is a hashtag.
     *
     * @param text The string to test
     * @return `true` if `text` is a hashtag.
     */
    fun isHashtag(text: String?): Boolean {
        // matches() must cover the whole string, so "#a b" is not a hashtag even though findTags
        // would find "#a" in it.
        return text != null && hashtagPattern.matcher(text).matches()
    }

    /**
     * Conversion between topic name and hashtag
     *
     * @param hashtag the provided hashtag
     * @return corresponding topic name without '#' sign
     */
    fun hashtagToTopicName(hashtag: String?): String? {
        var result = hashtag
        if (result?.startsWith("#") == true) {
            result =
                if (result.length > 2 && result.endsWith("#")) {
                    result.substring(1, result.length - 1)
                } else {
                    result.substring(1)
                }
        }
        return result
    }

    /**
     * Conversion between topic name and hashtag
     *
     * @param topicName the provided topic name
     * @return corresponding hashtag with '#' sign
     */
    fun topicNameToHashtag(topicName: String?): String? {
        return topicName?.let {
            "#$it"
        }
    }

    /**
     * Show the bottom sheet that allows users to select hashtags.
     *
     * @param context Activity context
     * @param tags a list of hashtags
     */
    @JvmStatic
    fun showHashtagsSheet(context: Context?, tags: List<String>) {
        val activity = ActivityUtil.getActivity(context)

        activity ?: return
        val options = arrayListOf<BottomSheetOption>()
        val rule = LinkifiedRule(
                Pattern.compile(".*"),
                R.color.hashtag_color,
                false,
                null)

        // Each option id is the tag's index, and the subtitle is a blank placeholder until the
        // follower counts arrive.
        tags.forEachIndexed { i, tag ->
            options.add(BottomSheetOption(i, LinkUtil.linkifyString(tag, rule) ?: "", " "))
        }

        val sheet = ListSelectionBottomSheetFragment.newInstance(
                activity.getString(R.string.post_tags),
                options)
                .setListener { option ->
                    Edmodo.getInstance().startHashtagStreamPage(activity, option.text.toString())
                }

        sheet.showOnResume(activity)

        // The sheet is shown first and follower counts are filled in afterwards. Topic names are
        // sent comma-joined, e.g. "#math", "#art#" -> "math,art".
        launchUI {
            val result = withIO {
                OneAPI.service.getTopics(tags.map { hashtagToTopicName(it) }.joinToString(","))
            }
            options.forEachIndexed { index, option ->
                val text = option.text.toString()
                // Matching ignores case. If the result is null or has no matching topic, the count
                // becomes 0.
                val topic = result?.data?.find { text.equals(it?.hashtagName, true) }
                val followerCount = topic?.followerCount ?: 0
                options[index] = option.copy(
                        secondaryText = activity.resources.getQuantityString(R.plurals.x_follower_plural,
                                followerCount.toInt(), followerCount))
            }
            sheet.updateOptions(options)
        }
    }
}

/** Opens the stream of the posts tagged [hashtag] from [context]. */
fun Edmodo.startHashtagStreamPage(context: Context, hashtag: String) {
    context.startActivity(HashtagStreamActivity.createIntent(hashtag))
}
