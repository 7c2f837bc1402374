package com.edmodo.app.util.timer

import androidx.lifecycle.LifecycleOwner

/**
 * What a countdown of [TimerClock] is made of: the time left, in milliseconds, and the screen it
 * runs for. The countdown ends with that screen, unless the screen is only being recreated.
 */
class TimerTaskConfig(
    val timeRemaining: Long,
    val timerService: LifecycleOwner?,
    val intervalMillis: Long = 1000L
)
