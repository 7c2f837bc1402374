package com.edmodo.app.page.todo.agenda

import androidx.annotation.StringDef

/**
 * How an agenda section is shown: edited block by block ("section_mode_edit"), read
 * ("section_mode_view"), or listed in the agenda being written, where a tap opens the section
 * for editing ("section_mode_preview").
 */
@StringDef("section_mode_edit", "section_mode_view", "section_mode_preview")
@Retention(AnnotationRetention.SOURCE)
annotation class SectionMode
