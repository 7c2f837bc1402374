package com.edmodo.library.ui.richtext.convert.core

import android.text.Spanned

import com.edmodo.library.ui.richtext.convert.process.ITagProcessor
import com.edmodo.library.ui.richtext.convert.tag.ITagHolder
import com.edmodo.library.ui.richtext.core.module.EdmLaTeXSupport

import org.scilab.forge.jlatexmath.TeXFormula

class LaTeXConverter : BaseConverter<LaTeXConverter.TagHolder>("latex", TagHolder::class.java), ITagProcessor {
    companion object {
        //$x^2$
        private const val FORMAT_BASE: String = "\\$(.*?)\\$"
        //${\sqrt{b^2-4ac}}$
        private const val FORMAT_WITH_CURLY_BRACE: String = "\\$\\{(.*?)\\}\\$"
        // $$ or \n
        private const val FORMAT_SPECIAL_SIGN: String = "(\\$\\$|\\n)"
        //<img src="latex://%s"/>
        const val LATEX_FORMAT = "<img src=\"latex://%s\"/>"

        private const val SIGN_HTML_LINE: String = "<br/>"
        private const val SIGN_LINE: String = "\n"
        private const val SIGN_SINGLE_DOLLAR: Char = '$'
        private const val SIGN_DOUBLE_DOLLAR: String = "\$\$"

        val REGEX_CURLY_BRACE: Regex = Regex(FORMAT_WITH_CURLY_BRACE)
        val REGEX_BASE: Regex = Regex(FORMAT_BASE)
        val REGEX_REFORMAT: Regex = Regex(FORMAT_SPECIAL_SIGN)
    }

    override fun getTagProcessor(): ITagProcessor {
        // Without LaTeX support, the base class's processor is used instead of this one.
        return if (EdmLaTeXSupport.HAS_SUPPORT) this else super.getTagProcessor()
    }

    override fun onPreProcess(content: String?): String {
        // The curly-brace pass must run before the plain one, since $(.*?)$ would otherwise
        // capture ${\sqrt{b}}$ as {\sqrt{b}}, braces included.
        return content.reformatContent().convertWithCurlyBrace().convertBase()
    }

    override fun createMarkObject(): TagHolder = TagHolder()

    class TagHolder : ITagHolder

    override fun onSufProcess(spanned: Spanned): Spanned = spanned

    /**
     * Turns each $$ pair into a single-dollar pair and each newline outside such a pair into
     * <br/>, dropping newlines inside it; null becomes empty. isLeft is true while outside a $$
     * block. Example: a$$x, newline, y$$, newline, b gives a$xy$<br/>b.
     */
    private fun String?.reformatContent(): String {
        val sourceContent: String = this ?: ""
        var start: Int = 0
        var isLeft: Boolean = true

        return buildString {
            REGEX_REFORMAT.findAll(sourceContent)
                .forEach { mr: MatchResult ->
                    append(sourceContent, start, mr.range.first)
                    start = mr.range.last + 1

                    when (mr.groupValues[0]) {
                        SIGN_LINE -> if (isLeft) {
                            append(SIGN_HTML_LINE)
                        }
                        // isLeft is toggled before it is tested, so the condition holds only on a
                        // closing $$. If the output then ends with '$', the block was empty and
                        // the opening '$' is removed, so $$$$ yields nothing.
                        SIGN_DOUBLE_DOLLAR -> if (isLeft.run { isLeft = !isLeft; return@run isLeft } && length > 0 && get(length - 1) == SIGN_SINGLE_DOLLAR) {
                            setLength(length - 1)
                        } else {
                            append(SIGN_SINGLE_DOLLAR)
                        }
                    }
                }

            // Copies the text after the last match, or the whole input when nothing matched.
            if (start < sourceContent.length) {
                append(sourceContent, start, sourceContent.length)
            }
        }
    }

    /**
     * end is exclusive, one past the closing delimiter.
     */
    data class TeXInfo(var formula: TeXFormula, var start: Int = 0, var end: Int = 0)

    /**
     * Strips one '$' on each side (offsets 1 and 1); matches with no formula stay as written.
     */
    private fun String?.convertBase(): String {
        return this.buildConvertString(
            REGEX_BASE.findAll(this ?: "")
                .toList()
                .mapNotNull { matchResult: MatchResult ->
                    TeXFormula.getPartialTeXFormula(matchResult.groupValues[1])?.toInfo(matchResult.range.first, matchResult.range.last + 1)
                }, 1, 1)
    }

    /**
     * Strips the two-character ${ and }$ delimiters (offsets 2 and 2).
     */
    private fun String?.convertWithCurlyBrace(): String {
        return this.buildConvertString(
            REGEX_CURLY_BRACE.findAll(this ?: "")
                .toList()
                .mapNotNull { matchResult: MatchResult ->
                    TeXFormula.getPartialTeXFormula(matchResult.groupValues[1])?.toInfo(matchResult.range.first, matchResult.range.last + 1)
                }, 2, 2)
    }

    /**
     * Replaces each range with the img tag built from its text minus offsetStart and offsetEnd
     * delimiter characters. Walking from the last match keeps earlier indices valid, since each
     * replacement changes the length. Example: ${\sqrt{x}}$ spanning 0 to 12 gives substring(2,
     * 10), which is \sqrt{x}.
     */
    private fun String?.buildConvertString(teXInfoList: List<TeXInfo>, offsetStart: Int, offsetEnd: Int): String {
        return StringBuilder(this ?: "").also { sb: StringBuilder ->
            for (index: Int in teXInfoList.size - 1 downTo 0) {
                val teXInfo: TeXInfo = teXInfoList[index]

                sb.replace(teXInfo.start, teXInfo.end, teXInfo.formula.toLaTeXSrc("${sb.substring(teXInfo.start + offsetStart, teXInfo.end - offsetEnd)}"))
            }
        }.run { return toString() }
    }

    private fun TeXFormula.toInfo(start: Int, end: Int): TeXInfo {
        return TeXInfo(this, start, end)
    }

    private fun TeXFormula.toLaTeXSrc(target: String): String {
        return String.format(LATEX_FORMAT, target)
    }
}
