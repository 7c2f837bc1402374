/*
 * Gives TextWatcher empty default callbacks, so an implementation overrides only the ones it
 * needs.
 */
package com.edmodo.app.widget.base

import android.text.Editable
import android.text.TextWatcher

/**
 * [TextWatcher] whose callbacks do nothing unless overridden, so a watcher states only the ones
 * it needs.
 */
interface TextWatcherAdapter : TextWatcher {

    /**
     * The empty bodies make every callback optional for implementers.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
