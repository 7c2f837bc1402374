package com.edmodo.library.ui.richtext.convert.tag

/**
 * Marks the text of one custom HTML tag while the HTML is parsed: a converter puts its holder on
 * the text as a span, from the opening tag to the closing one.
 */
interface ITagHolder
