/*
 * Log-message lambda passed to LogUtil.e when the link content lookup fails.
 */
package com.edmodo.app.util

internal val DetermineIfLinkIsFileError = { "NetworkResponseRequest error" }
