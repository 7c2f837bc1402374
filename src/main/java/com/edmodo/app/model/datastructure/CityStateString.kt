/*
 * Joins a city and a state into one display line, treating null and empty alike.
 */
package com.edmodo.app.model.datastructure

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo

/**
 * "City, State" when both are known, otherwise whichever of the two is known (null when neither).
 */
fun cityStateString(city: String?, state: String?): String? = when {
    !city.isNullOrEmpty() && !state.isNullOrEmpty() -> Edmodo.getStringById(R.string.city_state, city, state)
    // For example, city "" with state "Ohio" gives "Ohio", and two empty values give null.
    !city.isNullOrEmpty() -> city
    else -> state?.takeIf { it.isNotEmpty() }
}
