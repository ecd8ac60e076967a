/*
 * Activity result contract that shows the system screen-capture consent screen and turns an
 * approved result into a MediaProjection, or null otherwise.
 */
package com.dorrivan.urecord

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import androidx.activity.result.contract.ActivityResultContract
import com.blankj.utilcode.util.Utils

class RecordContract : ActivityResultContract<Any, MediaProjection?>() {

    /**
     * Fetched from the application context once per contract instance, when MainActivity builds
     * its recordContract field.
     */
    private val mProjectionManager = Utils.getApp().getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager


    override fun createIntent(context: Context, input: Any): Intent {
        // The Any input must be an Int or the cast throws ClassCastException. The value itself is
        // then ignored.
        return createIntent(context, input as Int)
    }

    fun createIntent(context: Context, input: Int): Intent {
        return mProjectionManager.createScreenCaptureIntent()
    }

    override fun parseResult(resultCode: Int, intent: Intent?): MediaProjection? {
        // A missing intent or any result code other than RESULT_OK yields null, which MainActivity
        // stores unchanged.
        if (intent == null) {
            return null
        }
        if (resultCode == Activity.RESULT_OK) {
            return mProjectionManager.getMediaProjection(resultCode, intent)
        } else {
            return null
        }
    }

}
