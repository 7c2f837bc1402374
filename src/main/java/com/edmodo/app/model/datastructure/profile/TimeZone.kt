package com.edmodo.app.model.datastructure.profile

/**
 * A time zone a user can pick: its display [name] and the [abbreviation] the server stores.
 */
data class TimeZone(val name: String?, val abbreviation: String?)
