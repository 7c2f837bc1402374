package com.edmodo.app.page.todo.event

import com.edmodo.app.model.datastructure.planner.EventOptionItem

/**
 * A choice of the event screens' radio dialogs ("this event" or "following events"): the option
 * rows of the planner model, under the name these screens use.
 */
typealias OptionItem = EventOptionItem
