package com.edmodo.app.util.timer

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.edmodo.app.util.EventBusUtil
import java.util.UUID

/**
 * Countdowns that tick on the main thread and post a [TimerIntervalEvent] on the event bus at
 * each tick. A countdown survives the recreation of its screen: the screen saves it with
 * [persistence], finds it again with [restore] and [hasAttach] and takes it over with [attach].
 */
object TimerClock {

    private const val KEY_TASK_ID = "timer_task_id"
    private const val KEY_TIME_REMAINING = "timer_time_remaining"
    private const val KEY_SAVED_AT = "timer_saved_at"

    private val handler = Handler(Looper.getMainLooper())

    private val tasks = HashMap<String, Task>()

    private class Task(val id: String, var config: TimerTaskConfig) : Runnable {
        /** The uptime at which the time runs out, once started. */
        var endAt = 0L
        var running = false

        val timeRemaining: Long
            get() = if (running) (endAt - SystemClock.elapsedRealtime()).coerceAtLeast(0) else config.timeRemaining

        override fun run() {
            val remaining = timeRemaining
            if (remaining > 0) {
                EventBusUtil.post(TimerIntervalEvent(id, TimerIntervalEvent.Status(TimerIntervalEvent.CODE_TICK, remaining)))
                handler.postDelayed(this, minOf(config.intervalMillis, remaining))
            } else {
                stop(id)
                EventBusUtil.post(TimerIntervalEvent(id, TimerIntervalEvent.Status(TimerIntervalEvent.CODE_FINISHED, 0)))
            }
        }
    }

    /** Adds a countdown, not started yet; returns its id. */
    @JvmStatic
    fun apply(config: TimerTaskConfig): String {
        val id = UUID.randomUUID().toString()
        tasks[id] = Task(id, config)
        config.timerService?.let { observe(id, it) }
        return id
    }

    /**
     * Hands the countdown [taskId], found again with [restore], over to [timerService], the
     * recreated screen; the countdown now ends with that screen.
     */
    @JvmStatic
    fun attach(taskId: String?, timerService: LifecycleOwner) {
        val task = tasks[taskId ?: return] ?: return
        task.config = TimerTaskConfig(task.config.timeRemaining, timerService, task.config.intervalMillis)
        observe(task.id, timerService)
    }

    private fun observe(id: String, timerService: LifecycleOwner) {
        timerService.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.lifecycle.removeObserver(this)
                    // A screen destroyed only to be recreated takes the countdown over again with attach.
                    val recreating = (source as? Fragment)?.activity?.isChangingConfigurations == true
                    if (!recreating) stop(id)
                }
            }
        })
    }

    /** Whether the countdown [taskId] exists (added and not stopped or run out). */
    @JvmStatic
    fun hasAttach(taskId: String?): Boolean = taskId != null && tasks.containsKey(taskId)

    /** Starts the countdown [taskId], ticking at once; a running one goes on unchanged. */
    @JvmStatic
    fun start(taskId: String?) {
        val task = tasks[taskId ?: return] ?: return
        if (task.running) return
        task.endAt = SystemClock.elapsedRealtime() + task.config.timeRemaining
        task.running = true
        handler.post(task)
    }

    /** Stops and removes the countdown [taskId]. */
    @JvmStatic
    fun stop(taskId: String?) {
        val task = tasks.remove(taskId ?: return) ?: return
        task.running = false
        handler.removeCallbacks(task)
    }

    /** Saves the countdown [taskId], if it exists, into [outState]. */
    @JvmStatic
    fun persistence(outState: Bundle, taskId: String?) {
        val task = tasks[taskId ?: return] ?: return
        outState.putString(KEY_TASK_ID, task.id)
        outState.putLong(KEY_TIME_REMAINING, task.timeRemaining)
        outState.putLong(KEY_SAVED_AT, System.currentTimeMillis())
    }

    /** The countdown saved by [persistence] into [savedInstanceState], or null. */
    @JvmStatic
    fun restore(savedInstanceState: Bundle?): TimerPersistenceData? {
        val taskId = savedInstanceState?.getString(KEY_TASK_ID) ?: return null
        return TimerPersistenceData(
            taskId,
            savedInstanceState.getLong(KEY_TIME_REMAINING),
            savedInstanceState.getLong(KEY_SAVED_AT)
        )
    }
}
