/*
 * Checks the rich-text pipeline. ConvertManager.preProcess turns dollar-delimited formulas into
 * latex image tags and newlines into break tags. HtmlTagHandler marks a latex tag's text with a
 * TagHolder span while Html parses.
 */
package com.edmodo.library.ui.richtext

import android.app.Application
import android.text.Html
import android.text.Spanned
import org.robolectric.RuntimeEnvironment
import com.edmodo.library.ui.richtext.convert.ConvertManager
import com.edmodo.library.ui.richtext.convert.core.LaTeXConverter
import com.edmodo.library.ui.richtext.core.HtmlTagHandler
import com.edmodo.library.ui.richtext.core.module.EdmLaTeXSupport
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RichTextConversionTest {

    /**
     * LaTeX support is initialized with the Robolectric application before each test, ahead of any
     * conversion.
     */
    @Before fun setUp() {
        EdmLaTeXSupport.init(RuntimeEnvironment.getApplication())
    }

    @Test fun formulasBecomeLaTeXImagesAndLineBreaksBecomeBreakTags() {
        assertEquals("a <img src=\"latex://x^2\"/> b", ConvertManager.preProcess("a \$x^2\$ b"))
        assertEquals("<img src=\"latex://\\sqrt{b^2-4ac}\"/>", ConvertManager.preProcess("\${\\sqrt{b^2-4ac}}\$"))
        assertEquals("one<br/>two", ConvertManager.preProcess("one\ntwo"))
        // $$...$$ is one formula, and a line break inside it is dropped.
        assertEquals("<img src=\"latex://ab\"/>", ConvertManager.preProcess("\$\$a\nb\$\$"))
        assertEquals("", ConvertManager.preProcess(null))
    }

    @Test fun aLaTeXTagMarksItsTextWhileParsing() {
        // The custom tag handler is passed to fromHtml, and exactly one holder span must cover
        // x+1, excluding the a and b around it.
        val spanned = Html.fromHtml("a<latex>x+1</latex>b", null, HtmlTagHandler()) as Spanned
        val holders = spanned.getSpans(0, spanned.length, LaTeXConverter.TagHolder::class.java)
        assertEquals(1, holders.size)
        assertEquals("x+1", spanned.subSequence(spanned.getSpanStart(holders[0]), spanned.getSpanEnd(holders[0])).toString())
    }
}
