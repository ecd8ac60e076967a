/*
 * lastClickTime lives in the listener's closure, and elapsedRealtime ignores wall-clock changes.
 * With 500 ms, clicks at 0 and 499 run the action once, and a click at 500 runs it again.
 */
package com.dorrivan.urecord

import android.os.SystemClock
import android.view.View

/**
 * Runs action on a click, then ignores further clicks on this view until interval ms have passed.
 * Setting it again on the same view starts a new guard.
 */
fun View.setOnSingleClickListener(interval: Long = 500L, action: (View) -> Unit) {
    var lastClickTime: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != null && now - lastClickTime!! < interval) {
            return@setOnClickListener
        }
        lastClickTime = now
        action(it)
    }
}
