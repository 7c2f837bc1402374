/*
 * Enumerates the audiences a post can be shared with. PeopleRecipientsListFragment tests for
 * PEOPLE_STUDENTS to narrow its search to students.
 */
package com.edmodo.app.page.stream.recipients

/**
 * Whom a post is shared with, which also decides the recipients a composer offers. The constant
 * names are written to intents and bundles as Serializable, so renaming one breaks restoring
 * saved state.
 */
enum class ShareType {
    ALL,
    PUBLIC,
    PEOPLE,
    /** People, limited to students. */
    PEOPLE_STUDENTS,
    CLASS,
    GROUP,
    CLASS_AND_GROUP,
    COMMUNITY,
    CONNECTIONS,
    SCHOOL,
    PUBLIC_SCHOOL,
    PARENT_SCHOOL,
    DISTRICT,
    PUBLIC_DISTRICT,
    PARENT_DISTRICT,
    PUBLIC_ALL_EDMODO
}
