/*
 * Wraps UFilePicker's directory picker as an activity result contract. Launching ignores the
 * MainActivity input and builds the picker intent, and the returned intent is parsed into a list
 * of paths.
 */
package com.dorrivan.urecord

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class ChooseDirContract : ActivityResultContract<MainActivity, List<String>>() {
    override fun createIntent(context: Context, input: MainActivity): Intent {
        return UFilePicker.createIntentForPickDir()
    }



    override fun parseResult(resultCode: Int, intent: Intent?): List<String> {
        return UFilePicker.parseOnActivityResultToPath(intent)
    }


}
