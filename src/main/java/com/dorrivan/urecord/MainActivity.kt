/*
 * Launch activity that obtains the overlay and camera permissions, then starts URecordService with
 * an action chosen by the launch intent's extras. A plain launch forwards the FROMOUTSIDESTART
 * position, moves the task to the back and finishes. A URECORD_REQUEST_MP launch asks for a
 * screen-capture projection and hands it to the service through a static field. A
 * URECORD_CHOOSE_DIR launch opens a directory chooser and broadcasts the picked entry. Screen
 * width and height are written into RecordManager before any permission check.
 */
package com.dorrivan.urecord

import android.Manifest.permission
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.dorrivan.urecord.com.dorrivan.urecord.manager.RecordManager
import com.dorrivan.urecord.databinding.MainActivityBinding

class MainActivity : AppCompatActivity() {


    private val binding: MainActivityBinding by lazy { MainActivityBinding.inflate(layoutInflater) }


    lateinit var viewPosition: ViewPosition

    /**
     * Ignores the contract's Boolean and re-checks Settings.canDrawOverlays directly. Without the
     * permission the whole app exits; with it, the service starts, the position is forwarded and
     * the task moves to the back.
     */
    private val overlayContract = registerForActivityResult(OverlayContract()) {

        if(!Settings.canDrawOverlays(this)) {
            LogUtils.a("用户不给悬浮窗权限，直接退出程序")
            AppUtils.exitApp()
        }
        else {
            LogUtils.w("给了悬浮窗权限，启动录屏服务")

            // 启动录屏服务
            val intent = Intent(this, URecordService::class.java)
            // The position is taken from the intent that launched this activity, not from the new
            // service intent.
            intent.putExtra("FROMOUTSIDESTART", this.intent?.getParcelableExtra<ViewPosition>("FROMOUTSIDESTART"))
            intent.action = "com.dorrivan.APP"

            LogUtils.w("修复问题", intent)
            startService(intent)
            moveTaskToBack(true)
        }
    }

    /**
     * Only the first chosen entry is broadcast, and the activity finishes whether or not anything
     * was picked.
     */
    private val chooseDirContract = registerForActivityResult(ChooseDirContract()) {result ->
        LogUtils.w("dir", result)
        if (result.isNotEmpty()) {
            val intent = Intent("com.dorrivan.urecord.URECORD_INTENT_FILTER")
                .putExtra("URECORD_CHOOSE_DIR", result[0])
            sendBroadcast(intent)
        }
        finish()

    }

    // The projection goes to the service, which stops it when it ends; then the activity finishes.
    private val recordContract = registerForActivityResult(RecordContract()) {
        LogUtils.w("mp", it)
        // Null when the user declined or no intent came back, and that null replaces any
        // projection stored before.
        URecordService.mediaProjection = it
        finish()
    }

    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewPosition = ViewPosition("", -1,-1,-1,-1)

        // Filled only while screenX is still null, so the first launch in the process fixes the
        // size that later launches reuse.
        if (RecordManager.screenX == null) {
            RecordManager.screenY = windowManager.currentWindowMetrics.bounds.height()
            RecordManager.screenX = windowManager.currentWindowMetrics.bounds.width()
        }

        LogUtils.w("修复问题","启动")
        // The overlay permission is checked first, and camera is requested only once the overlay
        // permission is held. The service is started only in the last branch, when both are
        // granted.
        if (!Settings.canDrawOverlays(this)) {
            LogUtils.w("注册悬浮窗权限")
            AlertDialog.Builder(this)
                .setTitle(resources.getText(R.string.notice))
                .setMessage(resources.getText(R.string.float_permission))
                .setPositiveButton(resources.getText(R.string.go)
                ) { _, _ ->
                    LogUtils.w("用户点了前往，启动悬浮窗权限申请")
                    // The activity itself is the contract input; its package name builds the
                    // settings URI.
                    overlayContract.launch(this)
                }
                .setNegativeButton(resources.getText(R.string.cancel)
                ) { _, _ ->
                    LogUtils.a("用户点了取消，直接退出程序")
                    // Cancel and tapping outside both finish the activity and exit the whole app.
                    finish()
                    AppUtils.exitApp()
                }
                .setOnCancelListener {
                    LogUtils.a("用户点击空白域，直接退出程序")
                    finish()
                    AppUtils.exitApp()
                }
                .show()
        } else if(ActivityCompat.checkSelfPermission(this, permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 验证权限. Once granted, the activity is recreated and onCreate starts the service
            // below; a refusal finishes it.
            PermissionUtils.permission(permission.CAMERA).callback { isAllGranted, _, _, _ ->
                if (isAllGranted) recreate() else finish()
            }.request()
        } else {

            LogUtils.w("启动录屏服务")
            val fromAppStartPosition = intent?.getParcelableExtra<ViewPosition>("FROMOUTSIDESTART")
            val service = Intent(this, URecordService::class.java)
            // A plain launch forwards the position under com.dorrivan.APP; a projection or
            // directory request uses com.other.APP without it.
            if (!intent.getBooleanExtra("URECORD_REQUEST_MP", false) && !intent.getBooleanExtra("URECORD_CHOOSE_DIR", false)) {
                // 启动录屏服务
                service.putExtra("FROMOUTSIDESTART", fromAppStartPosition)
                service.action = "com.dorrivan.APP"
            }
            else {
                service.action = "com.other.APP"
            }

            // Finishes only after moving to back with no directory chooser open; a projection
            // request stays in front until its RecordContract result, and the chooser callback
            // finishes later.
            var needFinish = false
            startService(service)

            if(!intent.getBooleanExtra("URECORD_REQUEST_MP", false)) {
                LogUtils.a("本次启动Activity并非申请MP，直接移到后台")
                moveTaskToBack(true)
                needFinish = true
            }
            else {
                LogUtils.a("本次启动Activity是申请MP，不移到后台")
                // RecordContract only casts this 0 to Int, and the value does not shape the
                // capture intent.
                recordContract.launch(0)
            }
            if (intent.getBooleanExtra("URECORD_CHOOSE_DIR", false)) {
                chooseDirContract.launch(this)
                needFinish = false
            }

            if (needFinish) {
                finish()
            }

        }

    }
}
