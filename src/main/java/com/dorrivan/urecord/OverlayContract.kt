/*
 * Activity result contract that opens the system overlay-permission page for the given activity's
 * package. It reports true only when that page returns RESULT_OK, though MainActivity ignores this
 * value and re-checks the permission itself.
 */
package com.dorrivan.urecord

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContract

class OverlayContract : ActivityResultContract<MainActivity, Boolean>() {
    override fun createIntent(context: Context, input: MainActivity): Intent {
        return Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + input.packageName))
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        return resultCode == Activity.RESULT_OK
    }

}
