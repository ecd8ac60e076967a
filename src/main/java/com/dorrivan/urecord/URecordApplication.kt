/*
 * Initializes the utility library with the application, then fills LangKit from the lang.json
 * asset, once per process before any component starts.
 */
package com.dorrivan.urecord

import android.app.Application

import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit

/**
 * Loads LangKit before anything asks it: URecordFloatingWindow reads it in its init.
 */
class URecordApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        LangKit.loadByAssets("lang.json")
    }
}
