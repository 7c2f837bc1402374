/*
 * Filter options for the private discover tab.
 */
package com.edmodo.app.model.datastructure.discover2

/**
 * The subjects and grades a private discover tab can be filtered by.
 */
data class DiscoverFilter(
    val subjects: List<Option?>?,
    val grades: List<Option?>?
) {
    /**
     * An option's id and the name shown for it.
     */
    data class Option(val id: String?, val name: String?)
}
