/*
 * Counts elapsed recording time in milliseconds across pauses. While it runs, a Default-dispatcher
 * coroutine reports the time in whole seconds to the current subscriber about every 200 ms.
 * startCount marks a start instant, pauseCount folds the running span into elapsedTime, and
 * stopCount cancels the loop and clears the total.
 */
package com.dorrivan.urecord

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Timer {
    private var startTime: Long = 0
    private var elapsedTime: Long = 0
    private var isRunning: Boolean = false
    private var job: Job? = null
    // Iterated on Dispatchers.Default while subscribe and clearSubscribes change it.
    private val subscribers = CopyOnWriteArrayList<(Long) -> Unit>()


    fun subscribe(listener:(Long) -> Unit) {
        // Only one listener is kept, because each subscribe first removes all earlier ones.
        clearSubscribes()
        subscribers.add(listener)
    }

    fun clearSubscribes() {
        subscribers.clear()
    }

    fun startCount() {
        if (!isRunning) {
            startTime = System.currentTimeMillis()
            isRunning = true
            startNotificationTask()
        }
    }

    fun stopCount() {
        job?.cancel()
        isRunning = false
        elapsedTime = 0
    }

    fun pauseCount() {
        if (isRunning) {
            job?.cancel()
            // Example: with 1500 ms already stored and 2300 ms run since startTime, the pause
            // leaves elapsedTime at 3800.
            elapsedTime += System.currentTimeMillis() - startTime
            isRunning = false
        }
    }

    private fun getElapsedTime(): Long {
        return if (isRunning) {
            elapsedTime + (System.currentTimeMillis() - startTime)
        } else {
            elapsedTime
        }
    }

    private fun notifySubscribers() {
        // Integer division truncates, so 3800 ms is reported as 3.
        val timeInSeconds = getElapsedTime() / 1000
        for (listener in subscribers) {
            listener(timeInSeconds)
        }
    }

    private fun startNotificationTask() {
        job = CoroutineScope(Dispatchers.Default).launch {
            // The loop rechecks isRunning on every pass, and cancel interrupts the delay, so pause
            // or stop ends it within one tick.
            while (isRunning) {
                notifySubscribers()
                delay(200)
            }
        }
    }
}
