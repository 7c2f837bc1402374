/*
 * Recipient scopes for sharing. Of these, SelectRecipientsActivity builds screens only for ALL,
 * CLASS_AND_GROUP, PEOPLE, CLASS and GROUP.
 */
package com.edmodo.androidlibrary.recipients;

public enum ShareType {
    ALL,
    PUBLIC,
    PEOPLE,
    CLASS,
    GROUP,
    CLASS_AND_GROUP,
    COMMUNITY,
    TOPIC,
    CONNECTIONS,
    SCHOOL,
    PUBLIC_SCHOOL,
    PARENT_SCHOOL,
    DISTRICT,
    PUBLIC_DISTRICT,
    PARENT_DISTRICT,
    PUBLIC_ALL_EDMODO
}
