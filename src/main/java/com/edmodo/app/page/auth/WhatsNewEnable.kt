package com.edmodo.app.page.auth

import com.edmodo.app.util.ABTestUtils

/**
 * Whether the user is in the test that announces what is new; it also shows the entry of that
 * page in the help screen.
 */
internal fun whatsNewEnable(): Boolean = ABTestUtils.isWhatsNewAnnouncementEnable()
