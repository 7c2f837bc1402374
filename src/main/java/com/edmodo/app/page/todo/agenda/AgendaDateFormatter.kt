package com.edmodo.app.page.todo.agenda

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The format of an agenda's dates on its pages, e.g. "Mon, Mar 4, 3:30 PM".
 */
internal fun createDateFormatter(): SimpleDateFormat = SimpleDateFormat("EEE, MMM d, h:mm a", Locale.getDefault())
