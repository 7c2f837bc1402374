/*
 * Exposes a screen's toolbar, or null when its layout holds none.
 */
package com.edmodo.app.base.activity

import androidx.appcompat.widget.Toolbar

/**
 * A screen whose layout may hold the toolbar used as its action bar.
 */
interface ToolbarContainer {
    val baseToolbar: Toolbar?
}
