/*
 * Values are compared against a modal's isReadyShow page argument, which may be null.
 */
package com.edmodo.app.page.launch.navigation.modal

/**
 * The main tab the user is on, which decides the modals that may show there.
 */
enum class Page {
    STREAM,
    CLASS,
    MESSAGING,
    NOTIFICATION,
    WHATS_DUE,
    DISCOVER,
    SETTINGS
}
