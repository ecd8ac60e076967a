/*
 * LangKit.getString runs inside the posted block, so the text is looked up on the main thread when
 * the toast shows, not at call time.
 */
package com.dorrivan.urecord

import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.dorrivan.lang.kit.LangKit

/**
 * Shows LangKit's text for key as a short toast. Callers may be on any thread; the toast is
 * posted to the main thread.
 */
fun toastByLangKit(key: String) {
    ThreadUtils.runOnUiThread {
        ToastUtils.showShort(LangKit.getString(key))
    }
}
