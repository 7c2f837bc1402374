/*
 * Declares one read-only Long id for implementing types to supply.
 */
package com.edmodo.library.core.datastructure

/**
 * Objects that are identified by a numeric id.
 */
interface LongIdentifiable {
    val id: Long
}
