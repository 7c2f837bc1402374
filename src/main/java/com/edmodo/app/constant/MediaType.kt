/*
 * Numbers media kinds from 0 to 15 with no gaps, with WILDCARD at 0 and DOCX, PPTX and XLSX added
 * after ZIP at 13 to 15.
 */
package com.edmodo.app.constant

object MediaType {
    const val WILDCARD = 0
    const val TEXT = 1
    const val HTML = 2
    const val IMAGE = 3
    const val AUDIO = 4
    const val VIDEO = 5
    const val PDF = 6
    const val PPT = 7
    const val DOC = 8
    const val XLS = 9
    const val LINK = 10
    const val EMBED = 11
    const val ZIP = 12
    const val DOCX = 13
    const val PPTX = 14
    const val XLSX = 15
}
