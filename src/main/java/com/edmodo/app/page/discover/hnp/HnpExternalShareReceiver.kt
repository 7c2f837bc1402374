/*
 * Relays the share chooser's callback to the rest of the app through the event bus, so that
 * web-page code can learn that a share went out.
 */
package com.edmodo.app.page.discover.hnp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent

/**
 * Told by the share chooser that the user picked a target for a web page's external share; posts
 * HnpShareSuccess with the share type the page gave ("hnp_share_type"), if any.
 */
class HnpExternalShareReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // An intent without the extra posts nothing, so subscribers never receive a null share
        // type.
        intent.getStringExtra("hnp_share_type")?.let { EventBusUtil.post(SubscribeEvent.HnpShareSuccess(it)) }
    }
}
