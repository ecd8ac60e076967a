package com.dorrivan.urecord

/**
 * Retrofit answers on the main thread where java.vm.name is Dalvik (a device) and on OkHttp's
 * threads elsewhere: let it take the device's way before the window's share list load uses it.
 */
fun retrofitAnswersOnMainThread() {
    val vm = System.getProperty("java.vm.name")
    System.setProperty("java.vm.name", "Dalvik")
    try {
        Class.forName("retrofit2.Platform")
    } finally {
        System.setProperty("java.vm.name", vm)
    }
}

/** Runs [idle] until [cond] holds, for at most 10 s, then once more. */
fun waitFor(what: String, idle: () -> Unit, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        idle()
        Thread.sleep(10)
    }
    idle()
}
