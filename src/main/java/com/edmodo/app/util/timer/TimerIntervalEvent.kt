/*
 * Carries one countdown's state to event-bus subscribers, who tell their own countdown apart by
 * taskId and read the tick or finish code from status.
 */
package com.edmodo.app.util.timer

import com.edmodo.app.util.event.SubscribeEvent

/**
 * Posted on the event bus by [TimerClock] on every tick of the countdown [taskId].
 */
class TimerIntervalEvent(val taskId: String, val status: Status) : SubscribeEvent.Event {

    /**
     * [code] is [CODE_TICK] while time is left and [CODE_FINISHED] once it has run out.
     */
    class Status(val code: Int, val timeRemaining: Long)

    companion object {
        const val CODE_TICK = 1
        const val CODE_FINISHED = 2
    }
}
