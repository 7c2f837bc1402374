package com.edmodo.library.core.kotlin

import android.annotation.SuppressLint
import android.text.Spannable
import android.text.SpannableStringBuilder

fun SpannableStringBuilder.append(text: String, vararg spans: Any): SpannableStringBuilder {
    // Spans cover only the newly appended text, from the old length to the new one.
    val start = length
    this.append(text)
    val end = length
    spans.forEach {
        setSpan(it, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return this
}

/**
 * Similar to [String.split] but split the string with [Regex] instead of [String]
 */
fun String.splitAndTransform(
    regex: Regex,
    transformer: (String, MatchResult?) -> String? = { string, _ -> string }
): List<String> {
    val words = arrayListOf<String>()

    fun addWord(word: String, matchResult: MatchResult?) {
        if (word.length > 0) {
            val transformed = transformer(word, matchResult)
            if (transformed != null && transformed.length > 0) {
                words.add(transformed)
            }
        }
    }

    var index = 0
    regex.findAll(this).forEach { result ->
        addWord(
            substring(
                startIndex = index,
                endIndex = result.range.first
            ),
            null
        )
        // Each match is itself kept as a word, passed to the transformer with its MatchResult;
        // text between matches gets null. Empty or null transformed results are dropped.
        addWord(result.groupValues[0], result)
        // range.last is inclusive, so the next gap starts one past it; for "a1b" with \d the
        // pieces are "a", "1", "b".
        index = result.range.last + 1
    }
    addWord(substring(index), null)
    return words
}

fun String?.equalsIgnoreCase(other: String?): Boolean{
    return this.equals(other, ignoreCase = true)
}

/**
 * Return **null** | **null Input**.
 *
 * Return the quoted `toString()` | Input implementing [CharSequence].
 *
 * Return **SimpleName@HashCode** (hash code in hexadecimal) | Otherwise.
 */
@SuppressLint("DefaultLocale")
fun Any?.toHashcodeString(): String {
    if (this == null) return "null"
    // A hash code of 255 renders as "ff"; negative hash codes keep a leading minus sign.
    return if (this is CharSequence) "\"$this\"" else "${javaClass.simpleName}@${hashCode().toString(16)}"
}

/**
 * check if the string is a number smaller than 0
 * @param this@isNegative number
 */
fun String.isNegative(): Boolean {
    // Unparseable strings, including empty ones, count as not negative.
    val double = toDoubleOrNull() ?: return false
    if (double < 0.0){
        return true
    }
    else {
        return false
    }
}
