/*
 * Maps stream item type codes to the names the server uses and back, using one lookup table that
 * both directions read.
 */
package com.edmodo.app.model.datastructure

/**
 * The kinds of stream items by their fixed codes, and the names the server uses for them.
 */
object ApiTypes {
    const val CREATE_MESSAGE = -1
    const val ALERT = 0
    const val ASSIGNMENT = 1
    const val EVENT = 2
    const val QUIZ = 3
    const val NOTE = 4
    const val APP_MESSAGE = 5
    const val POLL = 6
    const val MESSAGE = 7
    const val SNAPSHOT_MESSAGE = 8
    const val TIMELINE_ITEM = 9
    const val NATIVE_AD = 10
    const val TEMPLATE_MESSAGE = 14
    const val TASK = 15
    const val REPLY = 24
    const val ANNOUNCEMENT = 27

    /**
     * Three codes have no entry here: CREATE_MESSAGE, SNAPSHOT_MESSAGE and NATIVE_AD. So
     * toString(8) gives "8", toString(null) gives "null", and fromString never returns those
     * codes. The 101–106 entries are codes that exist only in this table.
     */
    private val names = mapOf(
            ALERT to "alert",
            ASSIGNMENT to "assignment",
            EVENT to "event",
            QUIZ to "quiz",
            NOTE to "note",
            APP_MESSAGE to "app_message",
            POLL to "poll",
            MESSAGE to "message",
            TIMELINE_ITEM to "timeline_item",
            TEMPLATE_MESSAGE to "template_message",
            TASK to "task",
            REPLY to "reply",
            ANNOUNCEMENT to "announcement",
            // The class calendar's own section rows (ClassCalendarFragment), headers and empty rows.
            101 to "section_header_event", 102 to "section_empty_event",
            103 to "section_header_assignment_and_quiz", 104 to "section_empty_assignment_and_quiz",
            105 to "section_header_agenda", 106 to "section_empty_agenda"
    )

    /**
     * The server's name of a type; a type the server has no name for gives its number.
     */
    @JvmStatic
    fun toString(apiType: Int?): String = names[apiType] ?: apiType.toString()

    /**
     * The code of a server type name; an unknown or missing name gives -2.
     */
    @JvmStatic
    fun fromString(name: String?): Int = names.entries.firstOrNull { it.value == name }?.key ?: UNKNOWN

    /**
     * This value matches no code in the table or the constants. A null name gives it, and so does
     * an unlisted name such as "Quiz", since the match is case-sensitive.
     */
    const val UNKNOWN = -2
}
