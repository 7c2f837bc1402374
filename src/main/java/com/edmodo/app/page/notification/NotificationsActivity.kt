/*
 * Hosts a single fragment: the base activity asks createMainContentFragment for its content. This
 * activity passes the sub_tab extra through to the tab fragment, which falls back to the first tab
 * when the value is out of range.
 */
package com.edmodo.app.page.notification

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.page.notification.fragment.NotificationTabFragment

/**
 * The notification tabs on a screen of their own, opened from the student screens' bell, or at
 * the tab its "sub_tab" extra names (a NotificationsFragment type).
 */
class NotificationsActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
        setTitle(R.string.notification_channel_name)
    }

    /**
     * A missing extra reads as 0, the first tab.
     */
    override fun createMainContentFragment(): Fragment = NotificationTabFragment.newInstance(intent.getIntExtra("sub_tab", 0))
}
