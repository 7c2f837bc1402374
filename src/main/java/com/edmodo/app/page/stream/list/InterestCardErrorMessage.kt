/*
 * Lambda yielding the fixed error text for a failed interest-card fetch.
 */
package com.edmodo.app.page.stream.list

internal val INTEREST_CARD_ERROR_MSG_PREDUCER: () -> String = { "Could not fetch interest card!"}
