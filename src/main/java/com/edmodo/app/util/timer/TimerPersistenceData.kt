package com.edmodo.app.util.timer

import androidx.lifecycle.LifecycleOwner

/**
 * A countdown as saved with a screen's state: its id, the time that was left and when it was
 * saved, so that it can go on where it would be now.
 */
class TimerPersistenceData(val taskId: String, val timeRemaining: Long, val savedAtMillis: Long) {

    /** The countdown going on for [timerService], less the time passed since it was saved. */
    fun toConfig(timerService: LifecycleOwner?): TimerTaskConfig = TimerTaskConfig(
        timeRemaining = (timeRemaining - (System.currentTimeMillis() - savedAtMillis)).coerceAtLeast(0),
        timerService = timerService
    )
}
