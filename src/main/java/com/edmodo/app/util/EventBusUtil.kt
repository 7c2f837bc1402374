/*
 * Wraps the default greenrobot EventBus instance, so every caller shares one bus. A subscriber
 * must be registered to receive posts and unregistered to stop receiving them. Sticky events stay
 * until removed by type, and postDelayed posts later from the main thread.
 */
package com.edmodo.app.util

import android.os.Handler
import android.os.Looper
import com.edmodo.app.util.event.SubscribeEvent
import org.greenrobot.eventbus.EventBus

/**
 * This is the util class about EventBus.
 */
object EventBusUtil{

    fun register(subscriber: Any){
        EventBus.getDefault().register(subscriber)
    }

    fun unregister(subscriber: Any){
        EventBus.getDefault().unregister(subscriber)
    }

    @JvmStatic
    fun post(event: SubscribeEvent.Event){
        EventBus.getDefault().post(event)
    }

    fun postSticky(event: SubscribeEvent.Event){
        EventBus.getDefault().postSticky(event)
    }

    fun <T> removeSticky(eventType: Class<T>){
        EventBus.getDefault().removeStickyEvent(eventType)
    }

    fun postDelayed(event: SubscribeEvent.Event, delayMillis: Long){
        // The Handler is not kept, so a scheduled post cannot be cancelled and fires after
        // delayMillis even if receivers have gone.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                EventBus.getDefault().post(event)
            },
            delayMillis
        )
    }
}
