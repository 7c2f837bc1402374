/*
 * Declares one read-only id that is a nullable String.
 */
package com.edmodo.library.core.datastructure

/**
 * Objects that are identified by a String id rather than a numeric one.
 */
interface StringIdentifiable {
    val id: String?
}
