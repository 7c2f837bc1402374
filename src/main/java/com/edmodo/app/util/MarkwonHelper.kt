@file:JvmName("MarkwonHelper")

package com.edmodo.app.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.edmodo.androidlibrary.R
import com.edmodo.app.constant.PreviewAbility
import com.edmodo.app.model.datastructure.Formula
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.util.markdown.BlockQuoteEditHandler
import com.edmodo.app.util.markdown.CodeEditHandler
import com.edmodo.app.util.markdown.EdmEmphasisEditHandler
import com.edmodo.app.util.markdown.EdmStrongEmphasisEditHandler
import com.edmodo.app.util.markdown.HeadingEditHandler
import com.edmodo.app.util.markdown.LinkEditHandler
import com.edmodo.app.util.markdown.LinkifyPlugin
import com.edmodo.app.util.markdown.StrikethroughEditHandler

import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.BlockHandlerDef
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonVisitor
import io.noties.markwon.SoftBreakAddsNewLinePlugin
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.editor.MarkwonEditor
import io.noties.markwon.ext.latex.JLatexAsyncDrawableSpan
import io.noties.markwon.ext.latex.JLatexMathPlugin
import io.noties.markwon.ext.latex.JLatexMathTheme
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.image.glide.GlideImagesPlugin
import io.noties.markwon.inlineparser.BangInlineProcessor
import io.noties.markwon.inlineparser.EntityInlineProcessor
import io.noties.markwon.inlineparser.HtmlInlineProcessor
import io.noties.markwon.inlineparser.MarkwonInlineParser
import io.noties.markwon.inlineparser.MarkwonInlineParserPlugin

import org.commonmark.node.Node
import org.commonmark.parser.InlineParserFactory
import org.commonmark.parser.Parser

@JvmOverloads
fun TextView.setupMarkwon(
    text: String?,
    spannedChain: (Spannable) -> Spannable = { it },
    latexPadding: Double = 1.0,
    latexClickable: Boolean = true,
    webLinkClickable: Boolean = true
) {
    if (autoLinkMask != 0) {
        // android:autoLink is only logged, not rejected, and rendering goes ahead anyway.
        ExceptionLogUtil.log(IllegalArgumentException("TextView using markwon should not set property android:autoLink!"))
    }
    var markwon = Markwon.builder(context)
        .usePlugin(SoftBreakAddsNewLinePlugin.create())
        .usePlugin(StrikethroughPlugin.create())
        .usePlugin(HtmlPlugin.create())
        .usePlugin(GlideImagesPlugin.create(context.applicationContext))
        .usePlugin(MarkwonInlineParserPlugin.create()).usePlugin(
            JLatexMathPlugin.create(
                textSize * 0.8f,
                object : JLatexMathPlugin.BuilderConfigure {
                    override fun configureBuilder(jLatexBuilder: JLatexMathPlugin.Builder) {
                        jLatexBuilder.inlinesEnabled(true)
                        // A non-positive latexPadding skips padding. Otherwise, with 1.0 on 40px
                        // text, 40px is added above and below each inline formula.
                        if (latexPadding > 0) {
                            val padding = (this@setupMarkwon.textSize * latexPadding).toInt()
                            jLatexBuilder.theme().inlinePadding(
                                JLatexMathTheme.Padding(0, padding, 0, padding)
                            )
                        }
                    }
                }
            )
        ).build()
    // The tag caches the raw text, so rebinding the same string reuses the already rendered
    // Spanned and skips parsing. A null text never matches, so it is always rendered again.
    var result = if (text != null && text == getTag(R.id.value)) {
        this.text as? Spanned
    } else {
        setTag(R.id.value, text)
        // LinkMovementMethod is set only on fresh text, because without it the clickable spans
        // added below receive no touches.
        movementMethod = LinkMovementMethod.getInstance()
        null
    }
    if (result == null) {
        // [math] blocks and inline [math] tags become LaTeX $$ delimiters
        val source = (text ?: "")
            .replace("$", "\\$")
            .replace("[math][/math]", "")
            .replace("\u0000", "")
            .replace("^\\[math](\\n.*?\\n)\\[/math]$".toRegex(RegexOption.MULTILINE), "\\\$\\\$$1\\\$\\\$")
        val spanned = markwon.toMarkdown(
            source.replace("\\[math](.*?)\\[/math]".toRegex(), "\\\$\\\$$1\\\$\\\$")
        )
        // Spans can only be added to a Spannable, so a non-Spannable result is copied into a
        // SpannableString.
        val spannable = spanned as? Spannable ?: SpannableString(spanned)
        if (latexClickable) {
            val spans = spannable.getSpans(
                0, spannable.length, JLatexAsyncDrawableSpan::class.java
            ) ?: emptyArray()
            for (span in spans) {
                val start = spannable.getSpanStart(span)
                val end = spannable.getSpanEnd(span)
                val latex = spannable.subSequence(start, end).toString()
                spannable.setSpan(
                    LinkUtil.NoPaintChangeClickableSpan(View.OnClickListener {
                        val formula = Formula(
                            context.getString(R.string.formula),
                            "latex://$latex"
                        )
                        val intent = ImagePreviewActivity.createIntent(formula, PreviewAbility.VIEW)
                        ActivityUtil.startActivity(context, intent)
                    }),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        if (webLinkClickable) {
            LinkUtil.linkifyString(spannable, webUrlRule)
        }
        // spannedChain runs last, so callers see LaTeX and web links already applied. Its result
        // is what gets cached on the view.
        result = spannedChain(spannable)
    }
    markwon.setParsedMarkdown(this, result)
}

/**
 * This is a single shared rule for all setupMarkwon calls. It opens links through DeepLinkUtil,
 * which receives a null activity when the view's context is not a FragmentActivity.
 */
private val webUrlRule = object : LinkifiedRule(
    pattern = Patterns.WEB_URL,
    linkColorRes = R.color.core_blue,
    isBold = false,
    isUnderline = true,
    onTextClickClickListener = object : LinkifiedRule.OnTextClickClickListener {
        override fun onTextClick(v: View?, text: String?) {
            val activity = v?.context as? FragmentActivity
            DeepLinkUtil.handleLink(activity, text)
        }
    }
) {
    // Links that LinkUtil.isIgnoreLink reports are left unlinked.
    override fun accept(text: String) = !LinkUtil.isIgnoreLink(text)
}

/**
 * Like setupMarkwon, but without the LaTeX plugin, [math] block or NUL handling, and with compact
 * headings. Web links open in a custom tab instead of going through deep-link handling.
 */
fun setupAgendaMarkwon(
    textView: TextView,
    text: String?,
    spannedChain: (Spannable) -> Spannable = { it },
    latexPadding: Double = 1.0,
    latexClickable: Boolean = true,
    webLinkClickable: Boolean = true
) {
    if (textView.autoLinkMask != 0) {
        ExceptionLogUtil.log(IllegalArgumentException("TextView using markwon should not set property android:autoLink!"))
    }
    val context = textView.context
    var markwon = Markwon.builder(context)
        .usePlugin(SoftBreakAddsNewLinePlugin.create())
        .usePlugin(StrikethroughPlugin.create())
        .usePlugin(HtmlPlugin.create())
        .usePlugin(GlideImagesPlugin.create(context.applicationContext))
        .usePlugin(MarkwonInlineParserPlugin.create())
        .usePlugin(
            object : AbstractMarkwonPlugin() {
                override fun configureTheme(builder: MarkwonTheme.Builder) {
                    // There are six multipliers, one per heading level from h1 to h6.
                    builder.headingTextSizeMultipliers(
                        floatArrayOf(
                            1.28f,
                            1.10f,
                            1.05f,
                            1.00f,
                            0.83f,
                            0.67f
                        )
                    )
                    builder.headingBreakHeight(0)
                }
            }
        ).build()
    var result = if (text != null && text == textView.getTag(R.id.value)) {
        textView.text as? Spanned
    } else {
        textView.setTag(R.id.value, text)
        textView.movementMethod = LinkMovementMethod.getInstance()
        null
    }
    if (result == null) {
        val source = (text ?: "")
            .replace("$", "\\$")
        val spanned = markwon.toMarkdown(
            source.replace("\\[math](.*?)\\[/math]".toRegex(), "\\\$\\\$$1\\\$\\\$")
        )
        val spannable = spanned as? Spannable ?: SpannableString(spanned)
        if (latexClickable) {
            val spans = spannable.getSpans(
                0, spannable.length, JLatexAsyncDrawableSpan::class.java
            ) ?: emptyArray()
            for (span in spans) {
                val start = spannable.getSpanStart(span)
                val end = spannable.getSpanEnd(span)
                val latex = spannable.subSequence(start, end).toString()
                spannable.setSpan(
                    LinkUtil.NoPaintChangeClickableSpan(View.OnClickListener {
                        val formula = Formula(context.getString(R.string.formula), "latex://$latex")
                        val intent = ImagePreviewActivity.createIntent(formula, PreviewAbility.VIEW)
                        ActivityUtil.startActivity(context, intent)
                    }),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        if (webLinkClickable) {
            val webUrlRule = LinkifiedRule(
                pattern = Patterns.WEB_URL,
                linkColorRes = R.color.core_blue,
                isBold = false,
                isUnderline = true,
                onTextClickClickListener = object : LinkifiedRule.OnTextClickClickListener {
                    override fun onTextClick(v: View?, text: String?) {
                        BrowserUtil.launchEdmodoCustomTab(
                            context = context, url = text
                        )
                    }
                }
            )
            LinkUtil.linkifyString(spannable, webUrlRule)
        }
        result = spannedChain(spannable)
    }
    markwon.setParsedMarkdown(textView, result)
}

fun setupMarkownEditor(context: Context): MarkwonEditor {
    // Images, inline HTML and entities are excluded from parsing, so the editor keeps that markup
    // as plain text.
    val inlineParserFactory: InlineParserFactory = MarkwonInlineParser.factoryBuilder()
        .excludeInlineProcessor(BangInlineProcessor::class.java)
        .excludeInlineProcessor(HtmlInlineProcessor::class.java)
        .excludeInlineProcessor(EntityInlineProcessor::class.java)
        .build()

    // A newline is added only between blocks, never after the last one, so the edited text gains
    // no trailing newline.
    val blockHandler = object : BlockHandlerDef() {
        override fun blockEnd(visitor: MarkwonVisitor, node: Node) {
            if (visitor.hasNext(node)) {
                visitor.ensureNewLine()
            }
        }
    }

    var markwon = Markwon.builder(context)
        .usePlugin(StrikethroughPlugin.create())
        .usePlugin(LinkifyPlugin.create())
        .usePlugin(HtmlPlugin.create())
        .usePlugin(GlideImagesPlugin.create(context.applicationContext))
        .usePlugin(MarkwonInlineParserPlugin.create())
        .usePlugin(
            object : AbstractMarkwonPlugin() {
                override fun configureParser(builder: Parser.Builder) {
                    builder.inlineParserFactory(inlineParserFactory)
                }

                override fun configureTheme(builder: MarkwonTheme.Builder) {
                    builder.headingTextSizeMultipliers(
                        floatArrayOf(
                            1.21f,
                            1.10f,
                            1.05f,
                            1.00f,
                            0.83f,
                            0.67f
                        )
                    )
                    builder.headingBreakHeight(0)
                }

                override fun configureVisitor(builder: MarkwonVisitor.Builder) {
                    builder.blockHandler(blockHandler)
                }
            }
        )
        .usePlugin(SoftBreakAddsNewLinePlugin.create())
        .build()

    val click = object : LinkEditHandler.OnClick {
        override fun onClick(widget: View, link: String?) {
            // A null link is ignored. Other links go to the configured link resolver.
            if(link != null) {
                markwon.configuration().linkResolver().resolve(widget, link)
            }
        }
    }

    return MarkwonEditor.builder(markwon)
        .useEditHandler(HeadingEditHandler())
        .useEditHandler(EdmEmphasisEditHandler())
        .useEditHandler(EdmStrongEmphasisEditHandler())
        .useEditHandler(StrikethroughEditHandler())
        .useEditHandler(CodeEditHandler())
        .useEditHandler(BlockQuoteEditHandler())
        .useEditHandler(LinkEditHandler(click))
        .build()
}
