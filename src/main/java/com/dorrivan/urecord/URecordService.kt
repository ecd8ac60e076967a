/*
 * Recording runs as a state machine in uRecordState: it starts IDLE, is ACTIVE or PAUSE while
 * recording, and is STOP afterwards. Button presses from either receiver registration and binder
 * calls all meet in actionRecord, pauseRecord, resumeRecord and stopRecord. actionRecord's
 * countdown leads to startRecord, which builds a MediaEncodeManager and feeds it PCM from
 * AudioCapture through captureListener, or silence from silenceJob. Every broadcast state change
 * goes through sendState, endRecord tears the encoder down, and onDestroy undoes onCreate's setup,
 * ending any recording first.
 */
package com.dorrivan.urecord

import android.Manifest.permission
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.MediaMuxer
import android.media.projection.MediaProjection
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteCallbackList
import android.os.RemoteException
import android.view.WindowManager

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.urecord.com.dorrivan.urecord.NotificationKit
import com.dorrivan.urecord.com.dorrivan.urecord.dialog.CountDownDialog
import com.dorrivan.urecord.com.dorrivan.urecord.enum_.AudioSource
import com.dorrivan.urecord.com.dorrivan.urecord.listener.CaptureListener
import com.dorrivan.urecord.com.dorrivan.urecord.listener.MediaMuxerChangeListener
import com.dorrivan.urecord.com.dorrivan.urecord.manager.AudioCapture
import com.dorrivan.urecord.com.dorrivan.urecord.manager.MediaEncodeManager
import com.dorrivan.urecord.com.dorrivan.urecord.manager.RecordManager
import com.dorrivan.urecord.dialog.saveorcloudDialog

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.math.log10
import kotlin.math.max
import kotlin.math.sqrt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Owns the floating bar and records the screen and audio. The bar talks to it through
 * LocalBroadcastManager on URECORD_INTENT_FILTER, MainActivity through sendBroadcast on the same
 * action, and other apps through the IURecordSeervice binder.
 */
class URecordService : Service() {
    /**
     * Created in onCreate, which the framework runs before onStartCommand, onBind and onDestroy.
     */
    private lateinit var window: URecordFloatingWindow
    private val audioCapture: AudioCapture by lazy { AudioCapture(this) }
    /**
     * Non-null only from a successful startRecord until endRecord; captureListener, pause and
     * resume reach it with ?., so calls outside a recording do nothing.
     */
    private var mediaEncodeManager: MediaEncodeManager? = null
    /**
     * Non-null only while a countdown is showing; actionRecord uses it as its busy flag.
     */
    private var countDownDialog: CountDownDialog? = null
    private var silenceJob: Job? = null
    /**
     * Starts IDLE and never returns to it; once a recording ends it stays STOP, which actionRecord
     * treats like IDLE.
     */
    private var uRecordState: String = "URECORD_STATE_IDLE"
    /**
     * Set by each startRecord and kept after the stop, because stopRecord's dialog needs the
     * finished file's path.
     */
    private var path: String = ""
    /**
     * Once per service instance: the start warning is broadcast only for the first recording with
     * sound.
     */
    private var isStartWarned = false
    private val callbacks = RemoteCallbackList<IDataCallback>()

    // Same defaults as the window: MIC_AND_INTERNAL, 8M, 1920; the window sends its stored ones.
    private var audioSource: AudioSource = AudioSource.Inernal_And_Mic
    private var videoRate: Int = 8
    private var videoWidth: Int = 1920
    private var videoHeight: Int = 1080

    companion object {
        private const val FILTER = "com.dorrivan.urecord.URECORD_INTENT_FILTER"

        // Set by MainActivity from RecordContract; stopped when the service ends.
        var mediaProjection: MediaProjection? = null
    }

    private val captureListener = object : CaptureListener {
        override fun onCaptureListener(pcmData: ByteArray, audioReadSize: Int) {
            // Each captured chunk feeds the encoder, and its level goes to the bar as URECORD_DB
            // even when no encoder exists.
            mediaEncodeManager?.setPcmSource(pcmData, audioReadSize)
            LocalBroadcastManager.getInstance(this@URecordService).sendBroadcast(
                Intent(FILTER).putExtra("URECORD_DB", pcmDb(pcmData, audioReadSize))
            )
        }
    }

    private val muxerChangeListener = object : MediaMuxerChangeListener {
        override fun onMediaMuxerChangeListener(type: Int, mediaMuxer: MediaMuxer?) {
            LogUtils.i("URecordService", "codec thread finished", type)
        }

        override fun onMediaInfoListener(time: Int) {
        }
    }

    /**
     * Registered twice: with LocalBroadcastManager for the bar, and with the context for
     * MainActivity's URECORD_CHOOSE_DIR. Each extra is checked on its own.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            when (intent.getStringExtra("URECORD_ACTION")) {
                "URECORD_ACTION_ACTIVE" -> actionRecord()
                "URECORD_ACTION_STOP" -> stopRecord()
            }
            // AUDIO_SOURCE_* follow the AudioSource declaration order.
            AudioSource.values().getOrNull(intent.getIntExtra("URECORD_SETTING_AUDIO_SOURCE", -1))?.let {
                audioSource = it
            }
            // Rate and resolution are read only by startRecord, so a change applies from the next
            // recording; a value that matches no constant leaves the setting as it is.
            when (intent.getIntExtra("URECORD_SETTING_VIDEO_RATE", -1)) {
                URecordFloatingWindow.VIDEO_RATE_4M -> videoRate = 4
                URecordFloatingWindow.VIDEO_RATE_8M -> videoRate = 8
                URecordFloatingWindow.VIDEO_RATE_12M -> videoRate = 12
            }
            when (intent.getIntExtra("URECORD_SETTING_VIDEO_RESOLUTION", -1)) {
                URecordFloatingWindow.VIDEO_RESOLUTION_1280 -> { videoWidth = 1280; videoHeight = 720 }
                URecordFloatingWindow.VIDEO_RESOLUTION_1920 -> { videoWidth = 1920; videoHeight = 1080 }
                URecordFloatingWindow.VIDEO_RESOLUTION_3840 -> { videoWidth = 3840; videoHeight = 2160 }
            }
            val dir = intent.getStringExtra("URECORD_CHOOSE_DIR")
            val saveAsPath = saveorcloudDialog.saveAsPath
            // Save-as copies only when the broadcast brings a directory and saveorcloudDialog
            // holds a path.
            if (dir != null && saveAsPath != null) {
                LogUtils.w("另存为", saveAsPath, dir)
                FileManager(this@URecordService).copy(CopyOnWriteArrayList(listOf(saveAsPath)), dir)
            }
        }
    }

    private val binder = object : IURecordSeervice.Stub() {
        override fun register(callback: IDataCallback?) {
            callbacks.register(callback)
        }

        override fun unregister(callback: IDataCallback?) {
            callbacks.unregister(callback)
        }

        // Binder calls arrive on binder threads; the work touches windows, so it runs on main.
        override fun send(station: Byte, param: String?) {
            Handler(Looper.getMainLooper()).post {
                val result = when (station) {
                    // START while recording answers false instead of pausing, which actionRecord
                    // would do. Otherwise true means the countdown began, not the recording.
                    ServiceEvent.START -> if (isRecording()) false else actionRecord()
                    ServiceEvent.PAUSE -> pauseRecord()
                    ServiceEvent.RESUME -> resumeRecord()
                    ServiceEvent.STOP -> stopRecord()
                    ServiceEvent.GETTIME -> isRecording()
                    // Reports true at once, though onDestroy runs later, during the service's own
                    // teardown.
                    ServiceEvent.EXIT -> { stopSelf(); true }
                    else -> false
                }
                LogUtils.w("URecordService", "send", station, result)
                // Every registered client gets every result, not only the caller's. A
                // RemoteException from one client is logged and the loop goes on. beginBroadcast
                // and finishBroadcast must stay paired.
                val n = callbacks.beginBroadcast()
                for (i in 0 until n) {
                    try {
                        callbacks.getBroadcastItem(i).callback(station, result)
                    } catch (e: RemoteException) {
                        LogUtils.e(e)
                    }
                }
                callbacks.finishBroadcast()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        startForeground(1, NotificationKit.createNotification("URecordService"))
        // Another app may bind before MainActivity ever ran; the window's note layer needs the size.
        if (RecordManager.screenX == null) {
            val bounds = getSystemService(WindowManager::class.java).currentWindowMetrics.bounds
            RecordManager.screenY = bounds.height()
            RecordManager.screenX = bounds.width()
        }
        window = URecordFloatingWindow(this)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter(FILTER))
        // The flag argument exists from API 33; RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps out of this registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, IntentFilter(FILTER), Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, IntentFilter(FILTER))
        }
        audioCapture.setCaptureListener(captureListener)
    }

    /**
     * OtherStart takes offsets from the screen centre, so an absolute position loses half the
     * screen size. com.other.APP and a start without a position leave the bar as it is.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtils.w("URecordService onStartCommand", intent?.action)
        if (intent?.action == "com.dorrivan.APP") {
            intent.getParcelableExtra<ViewPosition>("FROMOUTSIDESTART")?.let {
                // E.g. on a 1920x1080 screen, a position of (1160, 640) becomes offsets (200,
                // 100).
                window.OtherStart(it.positionX - RecordManager.screenX!! / 2, it.positionY - RecordManager.screenY!! / 2)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onDestroy() {
        LogUtils.w("URecordService onDestroy")
        // Clearing the field before anything else is what makes a late countdown completion skip
        // startRecord.
        countDownDialog?.dismiss()
        countDownDialog = null
        // A recording cut off by destroy is ended without a STOP broadcast or a save dialog.
        if (isRecording()) {
            endRecord()
        }
        window.dismiss()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        unregisterReceiver(receiver)
        // Stopping the shared projection also clears it for any later service instance.
        mediaProjection?.stop()
        mediaProjection = null
        super.onDestroy()
    }

    private fun isRecording(): Boolean {
        return uRecordState == "URECORD_STATE_ACTIVE" || uRecordState == "URECORD_STATE_PAUSE"
    }

    /**
     * The action button: idle starts the 3-2-1 countdown, active pauses, paused resumes. A press
     * while the countdown runs is ignored.
     */
    private fun actionRecord(): Boolean {
        return when (uRecordState) {
            "URECORD_STATE_ACTIVE" -> pauseRecord()
            "URECORD_STATE_PAUSE" -> resumeRecord()
            else -> {
                if (countDownDialog != null) return false
                val dialog = CountDownDialog(this)
                countDownDialog = dialog
                // A service has no window token, so the countdown is an overlay window.
                dialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                dialog.setOnCountDownCompleteListener {
                    // A dialog dismissed by onDestroy still completes; only the current one starts.
                    if (countDownDialog === dialog) {
                        countDownDialog = null
                        startRecord()
                    }
                }
                dialog.show()
                dialog.startCountDownAnimation()
                // True means only that the countdown started; startRecord can still fail after it.
                true
            }
        }
    }

    private fun startRecord() {
        // Recordings always go to a URecord folder on external storage, created if missing, and
        // are named from local time to the second as URecord-yyyyMMdd_HHmmss.mp4.
        val dir = Environment.getExternalStorageDirectory().path + File.separator + "URecord" + File.separator
        FileUtils.createOrExistsDir(dir)
        path = dir + "URecord-" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date()) + ".mp4"
        // endRecord hands this same id to stopEncode.
        RecordManager.currentRunId = System.currentTimeMillis()
        val manager = MediaEncodeManager()
        try {
            manager.initMediaCodec(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4, "audio/mp4a-latm", 44100, 2, 16,
                "video/avc", videoWidth, videoHeight, resources.displayMetrics.densityDpi, videoRate, File(path))
        } catch (e: IOException) {
            LogUtils.e("URecordService", "initMediaCodec failed", path, e)
            // On failure the state stays as it was, nothing is broadcast and mediaEncodeManager
            // stays null, so the bar sees no change and a later stop does nothing.
            return
        }
        manager.initThread(muxerChangeListener)
        manager.startEncode()
        // Assigned only after startEncode, so captured chunks reach the manager only once it is
        // running.
        mediaEncodeManager = manager

        val hasSound = audioSource != AudioSource.Mute
        val granted = checkSelfPermission(permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        audioCapture.start(audioSource)
        // The muxer starts only once both tracks exist, so an audio encoder without captured
        // input (Mute, or no RECORD_AUDIO) is fed 20 ms of silence every 20 ms.
        if (!hasSound || !granted) {
            // The job holds the local manager, not the field, and runs on the IO pool until
            // endRecord cancels it; delay is where the cancellation lands.
            silenceJob = CoroutineScope(Dispatchers.IO).launch {
                val silence = ByteArray(3528)
                while (isActive) {
                    manager.setPcmSource(silence, silence.size)
                    delay(20)
                }
            }
        }
        sendState("URECORD_STATE_ACTIVE")
        // The start warning goes out once per instance when there is sound and permission; the
        // permission warning repeats on every start that lacks it.
        if (hasSound && granted && !isStartWarned) {
            isStartWarned = true
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(FILTER).putExtra("URECORD_START_WARNING", true))
        }
        if (hasSound && !granted) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(FILTER).putExtra("URECORD_WARNING", true))
        }
    }

    private fun pauseRecord(): Boolean {
        // Only from ACTIVE; false otherwise, which the binder passes on to its clients.
        if (uRecordState != "URECORD_STATE_ACTIVE") return false
        mediaEncodeManager?.pause()
        sendState("URECORD_STATE_PAUSE")
        return true
    }

    private fun resumeRecord(): Boolean {
        if (uRecordState != "URECORD_STATE_PAUSE") return false
        mediaEncodeManager?.resume()
        sendState("URECORD_STATE_ACTIVE")
        return true
    }

    /**
     * Does nothing unless active or paused. Ends the file, then offers save-as, cloud or cancel.
     */
    private fun stopRecord(): Boolean {
        if (!isRecording()) return false
        // endRecord runs first, so STOP is broadcast after capture and encoding have been told to
        // stop.
        endRecord()
        sendState("URECORD_STATE_STOP")
        // The dialog gets this recording's path.
        saveorcloudDialog(this, path).cShow(
            LangKit.getString("save_message"),
            LangKit.getString("save_as"),
            LangKit.getString("save_cloud"),
            LangKit.getString("save_cancel")
        )
        return true
    }

    private fun endRecord() {
        // The feeders stop before the encoder: first capture, then the silence job, then
        // stopEncode.
        audioCapture.stop()
        silenceJob?.cancel()
        silenceJob = null
        mediaEncodeManager?.stopEncode(RecordManager.currentRunId)
        mediaEncodeManager = null
        // Set without a broadcast: stopRecord broadcasts STOP itself, and onDestroy never does.
        uRecordState = "URECORD_STATE_STOP"
    }

    /**
     * 20·log10 of the RMS of the 16-bit little-endian samples in the first size bytes. An RMS
     * below 1 counts as 1, so silence gives 0 dB instead of -Infinity.
     */
    private fun pcmDb(pcm: ByteArray, size: Int): Double {
        // A trailing odd byte is ignored, and a size below 2 returns 0.0.
        val count = size / 2
        if (count == 0) return 0.0
        var sum = 0.0
        for (i in 0 until count) {
            // The low byte is masked to unsigned while the high byte keeps its sign, which gives a
            // signed 16-bit sample; e.g. bytes 0x00, 0x80 give -32768.
            val sample = ((pcm[i * 2].toInt() and 0xFF) or (pcm[i * 2 + 1].toInt() shl 8)).toDouble()
            sum += sample * sample
        }
        // E.g. samples that are all ±1000 give an RMS of 1000 and 60 dB; full scale, 32767, gives
        // about 90.3 dB.
        return 20 * log10(max(sqrt(sum / count), 1.0))
    }

    private fun sendState(state: String) {
        // The field is set first, then broadcast; every broadcast state transition goes through
        // here.
        uRecordState = state
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(FILTER).putExtra("URECORD_STATE", state))
    }
}
