/*
 * Handles button events for the Discover announcement prompt owned by a
 * DiscoverSomethingNewModalShower. A positive click sends a tracking event and posts a tab-switch
 * event on the event bus. Cancelling skips both. Either way, the shower's showDone is called last.
 */
package com.edmodo.app.page.launch.navigation.modal.shower

import com.edmodo.app.page.launch.navigation.prompt.PromptDialogInterface
import com.edmodo.app.track.TrackDiscover
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent

class DiscoverSomethingNewListener(private val shower: DiscoverSomethingNewModalShower)
    : PromptDialogInterface.DefaultPromptDialogEventListener {
    override fun onPositiveClick(dialogInterface: PromptDialogInterface, promptName: String?) {
        dialogInterface.postponeDismiss(false)
        TrackDiscover.ActionDiscoverAnnouncementDialogClick().send()
        // switch to the Discover tab
        EventBusUtil.post(SubscribeEvent.SwitchTabEvent(107))
        shower.showDone()
    }

    override fun onCancel(dialogInterface: PromptDialogInterface, promptName: String?) {
        shower.showDone()
    }
}
