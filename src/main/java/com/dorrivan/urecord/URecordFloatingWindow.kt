/*
 * Shows the recorder's floating controls as overlay windows added directly to the WindowManager: a
 * main panel, an umre view, a settings panel, a note layer with a colour picker, and two camera
 * dialogs. Only one of the main or umre views is shown at a time. isMainStyle picks which, and
 * each style keeps its own saved offset from screen centre, so it reappears where it was last
 * dragged. Commands reach the recording service only as local broadcasts on the
 * com.dorrivan.urecord.URECORD_INTENT_FILTER action. State, decibel and warning updates come back
 * on that action into one receiver, and settings persist in the URecord SPUtils store. A
 * background watcher on the URecord folder reloads the recordings list. The constructor adds a
 * window, starts the watcher and registers the receiver, so dismiss() is needed to take them down.
 */
package com.dorrivan.urecord

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PixelFormat
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.urecord.com.dorrivan.urecord.annotation.NoteView
import com.dorrivan.urecord.com.dorrivan.urecord.dialog.ColorPickerView
import com.dorrivan.urecord.com.dorrivan.urecord.manager.RecordManager
import com.dorrivan.urecord.dialog.CameraItemDialog
import com.dorrivan.urecord.dialog.CamerapickDialog
import com.dorrivan.urecord.dialog.WarningDialog
import com.dorrivan.urecord.oss.OssShareManager

import java.io.File
import java.nio.file.FileSystems
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardWatchEventKinds
import java.nio.file.WatchService
import java.util.concurrent.TimeUnit

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Constructing an instance has immediate side effects. It adds a style window, starts a
 * folder-watch coroutine and registers a receiver. It also replaces the OssShareManager and
 * CameraUtil callbacks with ones bound to this instance.
 */
class URecordFloatingWindow(private val context: Context) {
    private val windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Each is set true only when the matching camera dialog was built and shown. Each close method
     * sets it false, as does an open attempt that finds no usable camera.
     */
    private var Camera1Open: Boolean = false
    private var Camera2Open: Boolean = false
    /**
     * Tracks the all-cameras switch. openAllCamera reads it before flipping it, so false means the
     * next tap opens the camera dialogs.
     */
    private var CameraAllOpen: Boolean = false
    /**
     * Hold the last dialog built for each role so the close methods can dismiss it. Each open
     * builds a new dialog and overwrites the reference.
     */
    var dialogTeacher: CameraItemDialog? = null
    var dialogStudent: CameraItemDialog? = null

    /**
     * Inflated with no parent, so size and position come only from the WindowManager.LayoutParams
     * passed when each view is added.
     */
    internal val mainFloatingView: View = LayoutInflater.from(context).inflate(R.layout.main_floating_window, null)

    private val umreFloatingView: View = LayoutInflater.from(context).inflate(R.layout.umre_floating_window, null)

    private val settingFloatingView: View = LayoutInflater.from(context).inflate(R.layout.setting_floating_window, null)
    /**
     * Layout ids read from each view's v_root. They only name views in log lines; any other view,
     * including the note layer and colour picker, is logged as note.
     */
    val mainId: Int
    val umreId: Int
    val settingId: Int
    /**
     * Equals 64. initSettingView ORs it into the hidden privateFlags field of the settings panel's
     * params through reflection.
     */
    val PRIVATE_FLAG_NO_MOVE_ANIMATION = 1 shl 6
    /**
     * Offsets from screen centre, since every style window uses Gravity.CENTER. Main coordinates
     * are clamped to -1435..1435 and -805..805 while dragging; mini ones are stored as dragged.
     * Dragging the settings panel rewrites both pairs.
     */
    private var lastMainX: Int = 0
    private var lastMainY: Int = 0
    private var lastMiniX: Int = 0
    private var lastMiniY: Int = 0
    /**
     * True while nothing is recording, flipped by the STOP and ACTIVE broadcasts. It decides
     * whether list row 0 shows placeholders and whether folder modify events start a rescan.
     */
    private var isStop: Boolean = true
    /**
     * Selects the live view: position pair, timer text, drag listener and window size all branch
     * on it.
     */
    private var isMainStyle: Boolean = true
    /**
     * Last state string received from the service. initFloatingView reads it to choose the action
     * icons whenever a style window is rebuilt.
     */
    private var uRecordState: String = "URECORD_STATE_IDLE"
    /**
     * Holds the three setting codes under the SP_* keys; init reads them and the radio listeners
     * write them.
     */
    private val spUtils: SPUtils = SPUtils.getInstance("URecord")
    private var audioSource: Int = 0
    private var videoRate: Int = 0
    private var videoResolution: Int = 0
    private var isNeedFlushResult = false
    /**
     * Internal, so code handed this window, such as FileResultLoader and the row click handlers,
     * can reach the adapters.
     */
    internal val resultAdapter by lazy { ResultAdapter() }
    internal val cameraListAdapter by lazy { CameraListAdapter() }

    private lateinit var actionMain: ImageView
    private lateinit var stopMain: ImageView
    private lateinit var changeStyleMain: ImageView
    private lateinit var closeMain: ImageView
    private lateinit var timeTextMain: TextView
    private lateinit var dbText: TextView
    private lateinit var dbMinText: TextView

    private lateinit var actionUmre: ImageView
    private lateinit var stopUmre: ImageView
    private lateinit var settingUmre: ImageView
    private lateinit var closeUmre: ImageView
    private lateinit var timeTextUmre: TextView
    private lateinit var changestyleUmre: ImageView

    //note
    private lateinit var eraserMainButton : ImageView
    private lateinit var colorMainButton : ImageView
    private lateinit var noteMainButton : ImageView
    private lateinit var colorPicker : ColorPickerView
    //camera
    internal lateinit var TeacherCameraNameText : TextView
    internal lateinit var StudentCameraNameText : TextView
    private lateinit var TeacherCameraSwitch : ImageView
    private lateinit var StudentCameraSwitch : ImageView
    private lateinit var TeacherCameraPick : ImageView
    private lateinit var StudentCameraPick : ImageView
    private lateinit var CameraAllOpenSwitch : ImageView

    private lateinit var CameraListLayout : LinearLayout

    private lateinit var settingButton: ImageView
    private lateinit var returnButton: ImageView
    private lateinit var videoRateGroup: RadioGroup
    private lateinit var videoResolutionGroup: RadioGroup
    private lateinit var audioSourceGroup: RadioGroup
    private lateinit var alphaSizeBar:SeekBar

    var teacherCamera: CameraInfo? = null
    var studentCamera: CameraInfo? = null
    /**
     * The folder-watch coroutine. dismiss() cancels it, and the loop then closes watchService.
     */
    private var job: Job? = null
    private var watchService: WatchService? = null
    /**
     * Created on first use; the subscribe call in init is that first use.
     */
    private val timer: Timer by lazy { Timer() }
    private val noteView: NoteView by lazy { NoteView(context) }
    private val resultListView: RecyclerView
    private val cameraListView : RecyclerView
    private val broadcastReceiver: BroadcastReceiver

    /**
     * Int codes saved in preferences and sent to the service as the setting extras. Each radio
     * group maps every code to exactly one button.
     */
    companion object {
        const val AUDIO_SOURCE_MUTE = 0
        const val AUDIO_SOURCE_INTERNAL = 1
        const val AUDIO_SOURCE_MIC = 2
        const val AUDIO_SOURCE_MIC_AND_INTERNAL = 3

        const val VIDEO_RATE_4M = 0
        const val VIDEO_RATE_8M = 1
        const val VIDEO_RATE_12M = 2

        const val VIDEO_RESOLUTION_1280 = 0
        const val VIDEO_RESOLUTION_1920 = 1
        const val VIDEO_RESOLUTION_3840 = 2

        const val SP_AUDIO_SOURCE = "audio_source_group"
        const val SP_VIDEO_RATE = "video_rate_group"
        const val SP_VIDEO_RESOLUTION = "video_resolution_group"
    }

    init {
        // With nothing saved, the defaults are microphone plus internal audio, the 8M rate and
        // 1920 resolution. These must be read before initSetting checks the radio buttons.
        audioSource = spUtils.getInt(SP_AUDIO_SOURCE, AUDIO_SOURCE_MIC_AND_INTERNAL)
        videoRate = spUtils.getInt(SP_VIDEO_RATE, VIDEO_RATE_8M)
        videoResolution = spUtils.getInt(SP_VIDEO_RESOLUTION, VIDEO_RESOLUTION_1920)
        isNeedFlushResult = true

        //初始化资源布局Id
        mainId = mainFloatingView.findViewById<View>(R.id.v_root).sourceLayoutResId
        umreId = umreFloatingView.findViewById<View>(R.id.v_root).sourceLayoutResId
        settingId = settingFloatingView.findViewById<View>(R.id.v_root).sourceLayoutResId

        //Main
        actionMain = mainFloatingView.findViewById(R.id.action)
        stopMain = mainFloatingView.findViewById(R.id.stop)
        changeStyleMain = mainFloatingView.findViewById(R.id.minimize)
        closeMain = mainFloatingView.findViewById(R.id.close)
        timeTextMain = mainFloatingView.findViewById(R.id.time)
        dbText = mainFloatingView.findViewById(R.id.fenbei)
        // Both layouts use the id fenbei. Every decibel update and audio-source change writes the
        // main and umre readouts together.
        dbMinText = umreFloatingView.findViewById(R.id.fenbei)

        // Start/pause and stop pass 2000 ms to setOnSingleClickListener, a longer interval than
        // the other buttons here. Both styles send the same broadcasts, so either view drives the
        // service the same way.
        actionMain.setOnSingleClickListener(2000L) {
            actionBroadcast()
        }
        stopMain.setOnSingleClickListener(2000L) {
            stopBroadcast()
        }
        changeStyleMain.setOnSingleClickListener {
            changeStyle()
        }
        closeMain.setOnSingleClickListener {
            closeService()
        }
        //Umre
        actionUmre = umreFloatingView.findViewById(R.id.action)
        stopUmre = umreFloatingView.findViewById(R.id.stop)
        settingUmre = umreFloatingView.findViewById(R.id.setting)
        closeUmre = umreFloatingView.findViewById(R.id.close)
        timeTextUmre = umreFloatingView.findViewById(R.id.time)
        changestyleUmre = umreFloatingView.findViewById(R.id.fullscreen)

        // init Note Color Pick
        colorPicker = ColorPickerView(context)
        // A picker tap passes the tapped item's value to noteView.getPaint and installs the paint
        // it returns.
        colorPicker.setOnItemClick{
            noteView.setPaint(noteView.getPaint(it))
        }

        //Camera Init Widget
        TeacherCameraNameText = settingFloatingView.findViewById(R.id.TeacherCameraText)
        StudentCameraNameText = settingFloatingView.findViewById(R.id.StudentCameraText)
        TeacherCameraSwitch = settingFloatingView.findViewById(R.id.TeacherCameraSwitch)
        StudentCameraSwitch = settingFloatingView.findViewById(R.id.StudentCameraSwitch)
        TeacherCameraPick = settingFloatingView.findViewById(R.id.TeacherCameraPick)
        StudentCameraPick = settingFloatingView.findViewById(R.id.StudentCameraPick)
        CameraAllOpenSwitch = settingFloatingView.findViewById(R.id.cameraAllOpen)
        CameraListLayout = settingFloatingView.findViewById(R.id.CameraListLayout)

        actionUmre.setOnSingleClickListener(2000L) {
            actionBroadcast()
        }
        stopUmre.setOnSingleClickListener(2000L) {
            stopBroadcast()
        }
        settingUmre.setOnSingleClickListener {
            initSettingView()
        }
        closeUmre.setOnSingleClickListener {
            closeService()
        }
        changestyleUmre.setOnSingleClickListener {
            changeStyle()
        }
        // Given a 500 ms interval, the shortest one in this class.
        CameraAllOpenSwitch.setOnSingleClickListener(500L){
           openAllCamera()
        }
        TeacherCameraPick.setOnSingleClickListener {
            pickCamera(true)
        }
        StudentCameraPick.setOnSingleClickListener {
            pickCamera(false)
        }


        //Timer: update the time text on every tick
        timer.subscribe { totalSecond ->
            CoroutineScope(Dispatchers.Main).launch {
                // Ticks may arrive off the main thread, so each tick posts the text change to the
                // main dispatcher. Only the visible style's clock is written; initFloatingView
                // copies it to the other view on a style switch. Example: 75 seconds shows 01:15.
                if (isMainStyle) {
                    timeTextMain.text = formatSecondsToHumanReadable(totalSecond)
                } else {
                    timeTextUmre.text = formatSecondsToHumanReadable(totalSecond)
                }
            }
        }

        // note listener
        settingButton = mainFloatingView.findViewById(R.id.setting)
        eraserMainButton = mainFloatingView.findViewById(R.id.eraser_main)
        colorMainButton = mainFloatingView.findViewById(R.id.color_main)
        noteMainButton = mainFloatingView.findViewById(R.id.note_main)

        returnButton = settingFloatingView.findViewById(R.id.return_bu)
        videoRateGroup = settingFloatingView.findViewById(R.id.video_rate_group)
        videoResolutionGroup = settingFloatingView.findViewById(R.id.video_resolution_group)
        audioSourceGroup = settingFloatingView.findViewById(R.id.audio_source_group)
        alphaSizeBar = mainFloatingView.findViewById(R.id.aSize)
        //init 笔的颜色选择为disable
        colorMainButton.isEnabled = false

        settingButton.setOnSingleClickListener {
            initSettingView()
        }
        eraserMainButton.setOnSingleClickListener{
            noteView.openOrCloseEraserMode()
        }
        colorMainButton.setOnSingleClickListener{
            changeColor()
        }
        noteMainButton.setOnSingleClickListener {
            changeNoteMod()
        }
        returnButton.setOnSingleClickListener {
            // Re-adds the current style window at once, without animation, then removes the
            // settings panel. This undoes initSettingView in reverse order.
            initFloatingView(isNeedAnimation = false, isImd = true)
            wmRemoveView(settingFloatingView)
        }


        alphaSizeBar.setOnSeekBarChangeListener( object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        //file list
        resultListView = mainFloatingView.findViewById(R.id.result_list)
        // Stable ids come from each file's absolute path, so a recording keeps its id across
        // reloads.
        resultAdapter.setHasStableIds(true)
        resultListView.adapter = resultAdapter
        // No item animator, so the frequent notifyDataSetChanged rebinds redraw rows without
        // animating them.
        resultListView.itemAnimator = null
        resultListView.layoutManager = LinearLayoutManager(mainFloatingView.context, RecyclerView.VERTICAL, false)

        // Camera list
        cameraListView = settingFloatingView.findViewById(R.id.CameraList)
        cameraListAdapter.setHasStableIds(true)
        cameraListView.adapter = cameraListAdapter
        cameraListView.itemAnimator = null
        cameraListView.layoutManager = LinearLayoutManager(settingFloatingView.context, RecyclerView.VERTICAL, false)

        // Order matters. The folder scan and watcher start first, then the style window is added.
        // initSetting then checks the saved radios before attaching listeners and posts the saved
        // settings to the service.
        initFileResultView()
        initFloatingView()
        initSetting()

        //Service Interactivate Register
        broadcastReceiver = initBroadcastReceiver()
        // This receiver also matches the class's own outgoing broadcasts, since they use the same
        // action. Those carry only URECORD_ACTION or URECORD_SETTING_* extras. onReceive therefore
        // sees the decibel at its -1.0 default, both warnings false and no state, and changes
        // nothing.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, IntentFilter("com.dorrivan.urecord.URECORD_INTENT_FILTER"))
        // Both share callbacks rebind every row, so the share and QR icons follow
        // OssShareManager.ossShareList after it changes.
        OssShareManager.setOnShareListComplete {
            flushResult()
        }
        OssShareManager.setOnShareComplete {
            flushResult()
        }
        OssShareManager.getViewContext = {
            mainFloatingView.context
        }
        // Requests the share list now; when it completes, the callback set above rebinds the list.
        OssShareManager.flushShareList()
        //相机隔离之后 二次加载相机列表 校准相机
        CameraUtil.cameraStopListener = {
            if(teacherCamera?.cameraId == it) {
                // The listener receives the stopped camera's id. If the teacher or student slot
                // holds that id, the id leaves the shared selection and the slot empties. The
                // camera list is then rebuilt on the main thread. Example: the teacher on id 1
                // stops, so cameraSelect drops 1 and teacherCamera becomes null while the student
                // slot stays.
                CameraUtil.cameraSelect.remove(it)
                teacherCamera = null
            }
            if(studentCamera?.cameraId == it) {
                CameraUtil.cameraSelect.remove(it)
                studentCamera = null
            }
            CoroutineScope(Dispatchers.Main).launch {
                cameraListAdapter.updateCamera()
            }
        }
        //画笔内部点击后关闭colorPick
        noteView.setitemclick {
            // A click reported by the note view closes the colour picker and clears
            // RecordManager.isColor, as every path that removes the picker does.
            wmRemoveView(colorPicker)
            RecordManager.isColor = false
        }


        // Title texts come from LangKit rather than string resources.
        mainFloatingView.findViewById<TextView>(R.id.title).text = LangKit.getString("app_name")
        settingFloatingView.findViewById<TextView>(R.id.CameraTitle).text = LangKit.getString("camera")
    }

    private fun flushResult() {
        // Rebinds every row from the files already held; it does not rescan the folder.
        resultAdapter.notifyDataSetChanged()
    }

    /**
     * Recordings live in <external storage>/URecord/, created if missing. The folder is listed
     * once and then watched. Every rescan goes through FileResultLoader, which fills the list with
     * the three newest recordings on the main thread.
     */
    private fun initFileResultView() {
        // The path ends with a separator. FileUtils creates the folder if it is missing, so the
        // watcher below can register on it.
        val path = Environment.getExternalStorageDirectory().path + File.separator + "URecord" + File.separator
        FileUtils.createOrExistsDir(path)
        LogUtils.w("修复问题", path)
        // The first scan runs once on the IO dispatcher, apart from the watcher coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            FileResultLoader(path, this@URecordFloatingWindow)()
        }
        job = CoroutineScope(Dispatchers.IO).launch {
            // Created inside the coroutine, so watchService stays null until the IO dispatcher
            // runs this block.
            watchService = FileSystems.getDefault().newWatchService()
            val path = Environment.getExternalStorageDirectory().path + File.separator + "URecord" + File.separator
            FileUtils.createOrExistsDir(path)
            val directory = Paths.get(path)
            // Registers only the folder itself, so events arrive for its direct entries and not
            // for anything inside subfolders.
            directory.register(watchService!!, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY)

            while (isActive) {
                // poll() waits at most a second for a key, so a cancelled job leaves the loop
                // and closes the watch service within a second.
                val watchKey = watchService?.poll(1, TimeUnit.SECONDS) ?: continue
                for (event in watchKey.pollEvents()) {
                    val kind = event.kind()
                    // 处理事件...
                    if (kind === StandardWatchEventKinds.OVERFLOW) {
                        // An overflow means events were dropped. It is skipped, and the next
                        // create, delete or modify event still causes a full rescan.
                        continue
                    }
                    // The resolved path is used only for logging; every rescan lists the whole
                    // folder again.
                    val path = directory.resolve(event.context() as Path)

                    // Each create or delete event starts its own rescan coroutine, so a burst of
                    // events yields one full reload per event.
                    if (kind === StandardWatchEventKinds.ENTRY_CREATE) {
                        val dir = Environment.getExternalStorageDirectory().path + File.separator + "URecord" + File.separator
                        FileUtils.createOrExistsDir(dir)
                        CoroutineScope(Dispatchers.IO).launch {
                            FileResultLoader(dir, this@URecordFloatingWindow)()
                        }
                        println("File created: $path")
                    } else if (kind === StandardWatchEventKinds.ENTRY_DELETE) {
                        val dir = Environment.getExternalStorageDirectory().path + File.separator + "URecord" + File.separator
                        FileUtils.createOrExistsDir(dir)
                        CoroutineScope(Dispatchers.IO).launch {
                            FileResultLoader(dir, this@URecordFloatingWindow)()
                        }
                        LogUtils.w("修復問題", "delete delete delete")
                    } else if (kind === StandardWatchEventKinds.ENTRY_MODIFY) {
                        // While recording (isStop false), modify events are ignored, so writes to
                        // the file being recorded do not start a rescan each time. Create and
                        // delete events still do.
                        if (isStop) {
                            val dir = Environment.getExternalStorageDirectory().path + File.separator + "URecord" + File.separator
                            FileUtils.createOrExistsDir(dir)
                            CoroutineScope(Dispatchers.IO).launch {
                                FileResultLoader(dir, this@URecordFloatingWindow)()
                            }
                        }
                    }
                }
                // Resetting re-arms the key; without it the folder would deliver no further events
                // to this loop.
                watchKey.reset()
            }
            // Reached once the job is cancelled and the current poll returns.
            watchService?.close()
        }
    }
    /**
     * The branch reads the old flag, which flips only at the end. Closing hides the camera list
     * and dismisses the dialogs. Opening refreshes and shows the list, then opens dialogs by
     * CameraUtil.selectCameraCount: zero opens none, one opens the teacher dialog, and two or more
     * open both.
     */
    private fun openAllCamera(){
        if(CameraAllOpen){
            CameraAllOpenSwitch.setImageResource(R.mipmap.camera_close)
            CameraListLayout.visibility = View.GONE
            if(CameraUtil.selectCameraCount == 0) {
            }
            else if (CameraUtil.selectCameraCount == 1) {
                closeTeacherCameraBitmap()
            }
            else{
                closeTeacherCameraBitmap()
                closeStudentCameraBitmap()
            }
        }
        else {
            CameraAllOpenSwitch.setImageResource(R.mipmap.camera_open)
            CameraListLayout.visibility = View.VISIBLE
            cameraListAdapter.updateCamera()
            if (CameraUtil.selectCameraCount == 0) {

            } else if (CameraUtil.selectCameraCount == 1) {
                openTeacherCameraBitmap()
            } else {
                openTeacherCameraBitmap()
                openStudentCameraBitmap()
            }
        }
        CameraAllOpen = !CameraAllOpen
    }

    /**
     * The picked camera takes the role's slot, and replaces the slot's old camera in CameraUtil's
     * selection, which open-all counts.
     */
    private fun pickCamera(isTeacher: Boolean) {
        CamerapickDialog(context, isTeacher).apply {
            // On confirm, the slot's previous camera id leaves CameraUtil.cameraSelect and the new
            // id is added at most once. The set therefore gains no duplicate from repeated picks.
            // Example: the teacher held 0 with selection {0, 1}; picking 2 gives {1, 2}.
            fConfirm = {
                (if (isTeacher) teacherCamera else studentCamera)?.let { old -> CameraUtil.cameraSelect.remove(old.cameraId) }
                if (!CameraUtil.cameraSelect.contains(it.cameraId)) CameraUtil.cameraSelect.add(it.cameraId)
                if (isTeacher) {
                    teacherCamera = it
                    TeacherCameraNameText.text = it.title
                } else {
                    studentCamera = it
                    StudentCameraNameText.text = it.title
                }
                cameraListAdapter.notifyDataSetChanged()
            }
        }.cShow()
    }

    /**
     * Opens only when the teacher slot is filled and CameraUtil.IsCameraInList confirms its id.
     * Otherwise a toast shows and the flag is cleared. Setlayout gets true here and false in the
     * student variant.
     */
    internal fun openTeacherCameraBitmap(){
        if(teacherCamera != null && CameraUtil.IsCameraInList(teacherCamera!!.cameraId)) {
            dialogTeacher = CameraItemDialog(context,teacherCamera!!).apply {
                Setlayout(true)
            }
            dialogTeacher?.ushow()

            // The switch icon changes only when the dialog was actually shown.
            TeacherCameraSwitch.setImageResource(R.mipmap.camera_open)
            Camera1Open = true
        }
        else{
            ToastUtils.showLong("no camera in device")
            Camera1Open = false
        }
    }
    internal fun closeTeacherCameraBitmap(){
        // Dismisses the last built dialog if there is one. With none, only the flag is reset.
        dialogTeacher?.dismiss()
        Camera1Open = false
    }
    internal fun openStudentCameraBitmap(){
        // Same rules as the teacher variant, using the student slot.
        if(studentCamera != null && CameraUtil.IsCameraInList(studentCamera!!.cameraId)) {
            dialogStudent = CameraItemDialog(context,studentCamera!!).apply {
                Setlayout(false)
            }
            dialogStudent?.ushow()

            StudentCameraSwitch.setImageResource(R.mipmap.camera_open)
            Camera2Open = true
        }
        else {
            ToastUtils.showLong("no camera in device")
            Camera2Open = false
        }
    }
    internal fun closeStudentCameraBitmap(){
        dialogStudent?.dismiss()
        Camera2Open = false
    }
    /**
     * Lists every camera CameraUtil reports and marks those in CameraUtil.cameraSelect. A tap goes
     * to onCameraSelect along with this window and adapter.
     */
    inner class CameraListAdapter : RecyclerView.Adapter<CameraListAdapter.CameraViewHolder>() {
        private val cameras = mutableListOf<CameraInfo>()

        fun updateCamera() {
            // 获得所有相机
            CameraUtil.GetAllCamerasInfo()
            cameras.clear()
            if (CameraUtil.cameras != null)
            {
                cameras.addAll(CameraUtil.cameras!!)
            }
            notifyDataSetChanged() // 对内容修改后 更新 list
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CameraViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.camera_item_select, parent, false)
            return CameraViewHolder(view)
        }

        override fun getItemCount(): Int {
            return cameras.size
        }

        override fun onBindViewHolder(holder: CameraViewHolder, position: Int) {
            holder.bind(cameras[position],position )
        }

        inner class CameraViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(camera: CameraInfo, position: Int) {
                itemView.findViewById<TextView>(R.id.CameraIdName).text = camera.title
            // 已选两个相机时, 未选中的相机显示为不可选
            if(CameraUtil.cameraSelect.size < 2) {
                // With fewer than two ids selected, unselected cameras show the selectable icon.
                // Once two are selected, unselected cameras show the disabled icon. Selected
                // cameras always show the selected icon. Example: selection {0, 2} gives camera 1
                // the camera_enablefalse icon.
                itemView.findViewById<ImageView>(R.id.CameraSelect).setImageResource(if (CameraUtil.cameraSelect.find { it == camera.cameraId } != null) R.mipmap.camera_select else R.mipmap.camera_enabletrue)
            }
            else {
                itemView.findViewById<ImageView>(R.id.CameraSelect).setImageResource(if (CameraUtil.cameraSelect.find { it == camera.cameraId } != null) R.mipmap.camera_select else R.mipmap.camera_enablefalse)
            }
                // Hands the camera, this window, this adapter and the bound position to
                // onCameraSelect, passing 1500 ms to setOnSingleClickListener.
                itemView.findViewById<View>(R.id.CameraSelect).setOnSingleClickListener(1500L) {
                    onCameraSelect(camera,
                                    this@URecordFloatingWindow,
                                    this@CameraListAdapter,
                                    position)
                }
            }
        }
    }


    inner class ResultAdapter : RecyclerView.Adapter<ResultAdapter.ResultViewHolder>() {

        /**
         * Replaced wholesale by updateFiles; rows index straight into it.
         */
        private val files = mutableListOf<File>()

        /**
         * A null list empties the rows. Every row is rebound, as the count can change; new
         * recordings sort to row 0.
         */
        fun updateFiles(newFiles: List<File>?) {
            files.clear()
            if (newFiles != null) {
                files.addAll(newFiles)
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_result, parent, false)
            return ResultViewHolder(view)
        }

        override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
            // Only the final row gets item_result_last_bg, so that background follows whichever
            // file is last after each reload.
            val isLastItem = position == files.size - 1
            holder.bind(files[position], isLastItem, position)
        }

        override fun getItemCount(): Int {
            return files.size
        }

        override fun getItemId(position: Int): Long {
            return files[position].absolutePath.hashCode().toLong()
        }

        inner class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(file: File, isLastItem: Boolean, position: Int) {
                itemView.setBackgroundResource(
                    if (isLastItem) {
                        R.drawable.item_result_last_bg
                    } else {
                        R.drawable.item_result_bg
                    }
                )
                val nameTextView = itemView.findViewById<TextView>(R.id.name)
                nameTextView.text = file.name
                // Tapping the name offers the file to other apps through a chooser. It uses a
                // FileProvider URI under the packageName + .fileProvider authority and grants the
                // chosen app read access.
                nameTextView.setOnClickListener {
                    LogUtils.w("open by default")
                    val explicitIntent = Intent("dorrivan.intent.action.ufile.MISSION")
                    explicitIntent.addCategory(Intent.CATEGORY_DEFAULT)
                    explicitIntent.putExtra("go_path_abs", file.path)

                    val implicitIntent = Intent(Intent.ACTION_VIEW)
                    val uri = FileProvider.getUriForFile(it.context, it.context.packageName + ".fileProvider", file)
                    implicitIntent.setDataAndType(uri, "video/*")
                    implicitIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    val chooser = Intent.createChooser(implicitIntent, "")
                    ActivityUtils.startActivity(chooser)
                }
                // While recording, row 0 is treated as the file still being written. Size and time
                // show dashes, and delete, share and both drive buttons are disabled. The rebinds
                // on the STOP and ACTIVE broadcasts switch this on and off.
                if (!isStop && position == 0) {
                    itemView.findViewById<TextView>(R.id.size).text = "-"
                    itemView.findViewById<TextView>(R.id.time).text = "-"
                    itemView.findViewById<ImageView>(R.id.delete).isEnabled = false
                    itemView.findViewById<ImageView>(R.id.share).isEnabled = false
                    itemView.findViewById<ImageView>(R.id.item_onedrive).isEnabled = false
                    itemView.findViewById<ImageView>(R.id.item_google_drive).isEnabled = false
                } else {
                    // Size is formatted by byte2FitMemorySize with one decimal place.
                    itemView.findViewById<TextView>(R.id.size).text = ConvertUtils.byte2FitMemorySize(file.length(), 1)
                    val mediaMetadataRetriever = MediaMetadataRetriever()
                    try {
                        mediaMetadataRetriever.setDataSource(file.path)
                        // Duration metadata is in milliseconds; a missing or non-numeric value
                        // becomes 0. Example: 125000 becomes 125 seconds, shown as 02:05.
                        val duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toIntOrNull() ?: 0
                        val elapsedTime = DateUtils.formatElapsedTime(duration / 1000L)
                        itemView.findViewById<TextView>(R.id.time).text = elapsedTime
                    } catch (e: Exception) {
                        // Any exception, such as an unreadable file, shows a dash. Other
                        // throwables blank the field and are rethrown. The finally block releases
                        // the retriever in every case.
                        itemView.findViewById<TextView>(R.id.time).text = "-"
                    } catch (e: Throwable) {
                        itemView.findViewById<TextView>(R.id.time).text = ""
                        throw e
                    } finally {
                        mediaMetadataRetriever.release()
                    }
                    itemView.findViewById<ImageView>(R.id.delete).isEnabled = true
                    itemView.findViewById<ImageView>(R.id.share).isEnabled = true
                    itemView.findViewById<ImageView>(R.id.item_onedrive).isEnabled = true
                    itemView.findViewById<ImageView>(R.id.item_google_drive).isEnabled = true
                }
                // Every row action passes 1500 ms to setOnSingleClickListener; delete and open
                // also receive this window.
                itemView.findViewById<View>(R.id.delete).setOnSingleClickListener(1500L) {
                    onDeleteClick(this, this@URecordFloatingWindow, file)
                }
                itemView.findViewById<View>(R.id.open).setOnSingleClickListener(1500L) {
                    onOpenClick(file, this@URecordFloatingWindow)
                }
                itemView.findViewById<View>(R.id.item_onedrive).setOnSingleClickListener(1500L) {
                    onOneDriveClick(file)
                }
                itemView.findViewById<View>(R.id.item_google_drive).setOnSingleClickListener(1500L) {
                    onGoogleDriveClick(file)
                }
                // A share record matched by file name swaps the share button for the QR button, so
                // onQrcodeClick is reachable only with a non-null record.
                val ossShare = OssShareManager.ossShareList.find { it.file_name == file.name }
                itemView.findViewById<View>(R.id.share).setOnSingleClickListener(1500L) {
                    onShareClick(file)
                }
                itemView.findViewById<View>(R.id.item_qrcode).setOnSingleClickListener(1500L) {
                    onQrcodeClick(ossShare)
                }
                if (ossShare != null) {
                    itemView.findViewById<ImageView>(R.id.share).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.item_qrcode).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.share).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.item_qrcode).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Sets the mini position to x, y and shows the umre view there. From main style it goes
     * through changeStyle, whose rebuild reads lastMiniX/Y. Already in umre style, it updates the
     * live window in place. That view must then be attached, since updateViewLayout throws for a
     * view the WindowManager does not hold.
     */
    fun OtherStart(x:Int,y:Int) {
        lastMiniX = x
        lastMiniY =y
        if(isMainStyle){
            changeStyle()
        }else{
            val lp = WindowManager.LayoutParams().apply {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                format = PixelFormat.TRANSLUCENT
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
            // isMainStyle is false in this branch, so every such choice here takes the mini side.
            lp.x = if (isMainStyle) lastMainX else lastMiniX
            lp.y = if (isMainStyle) lastMainY else lastMiniY

            LogUtils.v("当前相对位置为" + (if (isMainStyle) "Main" else "Mini") + ": " + lp.x + " " + lp.y, "当前绝对位置为" + (if (isMainStyle) "Main" else "Mini") + ": " + RecordManager.screenX
                ?.div(2)?.plus(lp.x) + " " + RecordManager.screenY?.div(2)?.plus(lp.y))
            // The same fixed 500 by 141 size that initFloatingView gives the umre window.
            lp.width = 500
            lp.height = 141
            windowManager.updateViewLayout(if (isMainStyle) mainFloatingView else umreFloatingView, lp)

            // Single-element arrays carry the drag start between touch events. Each call installs
            // a fresh listener bound to this lp.
            Array(1) { 0 }.also { startX ->
                Array(1) { 0 }.also { startY ->
                    Array(1) { 0f }.also { downRawX ->
                        Array(1) { 0f }.also { downRawY ->
                            (if (isMainStyle) mainFloatingView else umreFloatingView).findViewById<View>(R.id.v_root).setOnTouchListener { root, event ->
                                when (event.action) {
                                    // A press records the window offset and raw finger position,
                                    // and closes the colour picker.
                                    MotionEvent.ACTION_DOWN -> {
                                        startX[0] = lp.x
                                        startY[0] = lp.y
                                        downRawX[0] = event.rawX
                                        downRawY[0] = event.rawY
                                        wmRemoveView(colorPicker)
                                        RecordManager.isColor = false
                                    }
                                    MotionEvent.ACTION_MOVE -> {
                                        // The offset follows the finger's raw movement. Example:
                                        // start x 100 and a 50 px move right gives 150. In main
                                        // style the stored and lp values are clamped after the
                                        // layout update, so a drag to 1500 stores 1435 and the
                                        // next update applies it.
                                        lp.x = startX[0] + (event.rawX - downRawX[0]).toInt()
                                        lp.y = startY[0] + (event.rawY - downRawY[0]).toInt()
                                        windowManager.updateViewLayout(if (isMainStyle) mainFloatingView else umreFloatingView, lp)
                                        if (isMainStyle) {
                                            lastMainX = lp.x
                                            if(lastMainX < -1435)
                                            {
                                                lastMainX = -1435
                                                lp.x = -1435
                                            }
                                            if(lastMainX > 1435)
                                            {
                                                lastMainX = 1435
                                                lp.x = 1435
                                            }
                                            lastMainY = lp.y
                                            if(lastMainY < -805)
                                            {
                                                lastMainY = -805
                                                lp.y = -805
                                            }
                                            if(lastMainY > 805)
                                            {
                                                lastMainY = 805
                                                lp.y = 805
                                            }

                                        } else {
                                            lastMiniX = lp.x
                                            lastMiniY = lp.y
                                        }
                                        isNeedFlushResult = false
                                        wmRemoveView(colorPicker)
                                        RecordManager.isColor = false
                                    }

                                    MotionEvent.ACTION_UP -> {
                                        // button click
                                        LogUtils.w("修复问题",lastMainY,lastMainX)
                                        // A release within 20 px of the press on both axes counts
                                        // as a tap and goes to performClick; longer moves were
                                        // drags.
                                        if (abs(event.rawX - downRawX[0]) < 20 && abs(event.rawY - downRawY[0]) < 20) {
                                            root.performClick()
                                        }
                                        isNeedFlushResult = true
                                    }
                                    else -> return@setOnTouchListener false
                                }
                                // Consuming down, move and up keeps the gesture coming to this
                                // listener; other actions return false.
                                return@setOnTouchListener true
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Marks the titles and radios selected, enables the 3840 option and schedules the saved
     * settings for the service. It then checks the saved choices and only afterwards attaches the
     * listeners that save and broadcast later changes.
     */
    private fun initSetting() {
        settingFloatingView    .findViewById<TextView>(R.id.audio_source_title).isSelected=true
        settingFloatingView    .findViewById<TextView>(R.id.video_rate_title).isSelected=true

        settingFloatingView    .findViewById<RadioButton>(R.id.radio_mute).isSelected=true
        settingFloatingView    .findViewById<RadioButton>(R.id.radio_system).isSelected=true
        settingFloatingView    .findViewById<RadioButton>(R.id.radio_mic).isSelected=true
        settingFloatingView    .findViewById<RadioButton>(R.id.radio_micAndsystem).isSelected=true

        settingFloatingView    .findViewById<RadioButton>(R.id.video_resolution_3840).isEnabled=true
        settingFloatingView    .findViewById<RadioButton>(R.id.video_resolution_3840).alpha =1F
        // Half a second after setup, the three saved codes go to the service, each in its own
        // intent with one URECORD_SETTING_* extra.
        Handler(Looper.getMainLooper()).postDelayed({
            LogUtils.w("一段时间后发送参数给服务", audioSource, videoRate, videoResolution)
            LocalBroadcastManager.getInstance(context).sendBroadcast(

                Intent("com.dorrivan.urecord.URECORD_INTENT_FILTER").putExtra("URECORD_SETTING_AUDIO_SOURCE", audioSource)
            )
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                Intent("com.dorrivan.urecord.URECORD_INTENT_FILTER").putExtra("URECORD_SETTING_VIDEO_RATE", videoRate)
            )
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                Intent("com.dorrivan.urecord.URECORD_INTENT_FILTER").putExtra("URECORD_SETTING_VIDEO_RESOLUTION", videoResolution)
            )
        }, 500L)
        // The saved codes are checked before the listeners exist, so these checks neither save nor
        // broadcast again. A code outside the known values leaves the group as laid out.
        when(audioSource) {
            AUDIO_SOURCE_MUTE -> audioSourceGroup.check(R.id.radio_mute)
            AUDIO_SOURCE_INTERNAL -> audioSourceGroup.check(R.id.radio_system)
            AUDIO_SOURCE_MIC -> audioSourceGroup.check(R.id.radio_mic)
            AUDIO_SOURCE_MIC_AND_INTERNAL -> audioSourceGroup.check(R.id.radio_micAndsystem)
        }
        // Each choice stores the code, saves it and sends it to the service. The decibel readouts
        // show only for microphone plus internal audio and are hidden for the other three choices.
        audioSourceGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.radio_mute) {
                LogUtils.w("静音被选中")
                audioSource = AUDIO_SOURCE_MUTE
                spUtils.put(SP_AUDIO_SOURCE, AUDIO_SOURCE_MUTE)
                dbText.visibility = View.GONE
                dbMinText.visibility = View.GONE
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent("com.dorrivan.urecord.URECORD_INTENT_FILTER").putExtra("URECORD_SETTING_AUDIO_SOURCE", audioSource)
                )
            } else if (checkedId == R.id.radio_system) {
                LogUtils.w("系统声音被选中")
                audioSource = AUDIO_SOURCE_INTERNAL
                spUtils.put(SP_AUDIO_SOURCE, AUDIO_SOURCE_INTERNAL)
                dbText.visibility = View.GONE
                dbMinText.visibility = View.GONE
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent("com.dorrivan.urecord.URECORD_INTENT_FILTER").putExtra("URECORD_SETTING_AUDIO_SOURCE", audioSource)
                )
            } else if (checkedId == R.id.radio_mic) {
                LogUtils.w("麦克风被选中")
                audioSource = AUDIO_SOURCE_MIC
                spUtils.put(SP_AUDIO_SOURCE, AUDIO_SOURCE_MIC)
                dbText.visibility = View.GONE
                dbMinText.visibility = View.GONE
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent("com.dorrivan.urecord.URECORD_INTENT_FILTER").putExtra("URECORD_SETTING_AUDIO_SOURCE", audioSource)
                )
            } else if (checkedId == R.id.radio_micAndsystem) {
                LogUtils.w("麦克风和系统声音被选中")
                audioSource = AUDIO_SOURCE_MIC_AND_INTERNAL
                spUtils.put(SP_AUDIO_SOURCE, AUDIO_SOURCE_MIC_AND_INTERNAL)
                dbText.visibility = View.VISIBLE
                dbMinText.visibility = View.VISIBLE
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent("com.dorrivan.urecord.URECORD_INTENT_FILTER").putExtra("URECORD_SETTING_AUDIO_SOURCE", audioSource)
                )
            }
        }
        when(videoRate) {
            VIDEO_RATE_4M -> videoRateGroup.check(R.id.video_rate_4m)
            VIDEO_RATE_8M -> videoRateGroup.check(R.id.video_rate_8m)
            VIDEO_RATE_12M -> videoRateGroup.check(R.id.video_rate_12m)
        }
        when(videoResolution) {
            VIDEO_RESOLUTION_1280 -> videoResolutionGroup.check(R.id.video_resolution_1280)
            VIDEO_RESOLUTION_1920 -> videoResolutionGroup.check(R.id.video_resolution_1920)
            VIDEO_RESOLUTION_3840 -> videoResolutionGroup.check(R.id.video_resolution_3840)
        }
        // Same pattern for the rate: store the code, save it, send it.
        videoRateGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.video_rate_4m) {
                LogUtils.w("4m被选中")
                videoRate = VIDEO_RATE_4M
                spUtils.put(SP_VIDEO_RATE, VIDEO_RATE_4M)
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent("com.dorrivan.urecord.URECORD_INTENT_FILTER").putExtra("URECORD_SETTING_VIDEO_RATE", videoRate)
                )
            } else if (checkedId == R.id.video_rate_8m) {
                LogUtils.w("8m被选中")
                videoRate = VIDEO_RATE_8M
                spUtils.put(SP_VIDEO_RATE, VIDEO_RATE_8M)
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent("com.dorrivan.urecord.URECORD_INTENT_FILTER").putExtra("URECORD_SETTING_VIDEO_RATE", videoRate)
                )
            } else if (checkedId == R.id.video_rate_12m) {
                LogUtils.w("12m被选中")
                videoRate = VIDEO_RATE_12M
                spUtils.put(SP_VIDEO_RATE, VIDEO_RATE_12M)
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent("com.dorrivan.urecord.URECORD_INTENT_FILTER").putExtra("URECORD_SETTING_VIDEO_RATE", videoRate)
                )
            }
        }
        // Same pattern for resolution codes 0, 1 and 2.
        videoResolutionGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.video_resolution_1280) {
                LogUtils.w("1280被选中")
                videoResolution = VIDEO_RESOLUTION_1280
                spUtils.put(SP_VIDEO_RESOLUTION, VIDEO_RESOLUTION_1280)
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent("com.dorrivan.urecord.URECORD_INTENT_FILTER").putExtra("URECORD_SETTING_VIDEO_RESOLUTION", videoResolution)
                )
            } else if (checkedId == R.id.video_resolution_1920) {
                LogUtils.w("1920被选中")
                videoResolution = VIDEO_RESOLUTION_1920
                spUtils.put(SP_VIDEO_RESOLUTION, VIDEO_RESOLUTION_1920)
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent("com.dorrivan.urecord.URECORD_INTENT_FILTER").putExtra("URECORD_SETTING_VIDEO_RESOLUTION", videoResolution)
                )
            } else if (checkedId == R.id.video_resolution_3840) {
                LogUtils.w("1280被选中")
                videoResolution = VIDEO_RESOLUTION_3840
                spUtils.put(SP_VIDEO_RESOLUTION, VIDEO_RESOLUTION_3840)
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent("com.dorrivan.urecord.URECORD_INTENT_FILTER").putExtra("URECORD_SETTING_VIDEO_RESOLUTION", videoResolution)
                )
            }
        }
    }

    /**
     * Handles three cases in order. An active eraser is only switched off. An attached note layer
     * is closed together with its picker and reset for reuse. Otherwise the layer opens. Returns
     * true only when the layer was opened.
     */
    private fun changeNoteMod() : Boolean {
        // Full-screen, non-focusable, non-touch-modal params used for the note layer.
        val lpn = WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                                            WindowManager.LayoutParams.MATCH_PARENT,
                                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT)
        //if eraser mode is on, only close it
        if(noteView.isEraser){
            noteView.openOrCloseEraserMode()
            return false
        }
        else if(noteView.isAttachedToWindow) { // 关闭note
            // Closing also hides the alpha bar and the eraser and colour buttons, and disables the
            // colour button.
            wmRemoveView(noteView)
            wmRemoveView(colorPicker)
            RecordManager.isColor = false
            noteView.reset() // 为下一次初始化
            alphaSizeBar.visibility = View.INVISIBLE
            eraserMainButton.visibility = View.INVISIBLE
            colorMainButton.visibility = View.INVISIBLE
            colorMainButton.isEnabled = false
            return false
        } else {
            // 加入note视图, 并把主悬浮窗重新加到其上方
            wmRemoveView(mainFloatingView)
            // wmAddView waits 200 ms. The main view is posted after the note layer with the same
            // delay, so the layer is added first and the main panel lands above it.
            wmAddView(noteView, lpn)
            eraserMainButton.visibility = View.VISIBLE
            colorMainButton.visibility = View.VISIBLE
            colorMainButton.isEnabled = true
            val lpm = WindowManager.LayoutParams().apply {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                format = PixelFormat.TRANSLUCENT
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
            // The main panel returns at its saved offset.
            lpm.x = if (isMainStyle) lastMainX else lastMiniX
            lpm.y= if (isMainStyle) lastMainY else lastMiniY
            LogUtils.v("当前相对位置为" + (if (isMainStyle) "Main" else "Mini") + ": " + lpm.x + " " + lpm.y, "当前绝对位置为" + (if (isMainStyle) "Main" else "Mini") + ": " + RecordManager.screenX?.div(2)?.plus(lpm.x) + " " + RecordManager.screenY?.div(2)?.plus(lpm.y))
            wmAddView(mainFloatingView,lpm)
            return true
        }
    }

    /**
     * Acts as a toggle: an attached picker is removed, otherwise colorAddView adds it after its
     * delay. Always returns true.
     */
    private fun changeColor() : Boolean {
        LogUtils.w("尺寸", colorMainButton.isEnabled, lastMainX, lastMainY)
        // The picker is anchored top-left, unlike the centred style windows, and sits at a fixed
        // offset from the main panel's saved position. Example: main at 0, 0 places it at 2005,
        // 570. colorAddView may move it further.
        val lp = WindowManager.LayoutParams().apply {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            format = PixelFormat.TRANSLUCENT
            width = 256
            height = 220
            gravity = Gravity.TOP or Gravity.LEFT
        }
        lp.x = lastMainX + 2005
        lp.y = lastMainY + 570

        LogUtils.w("点击按钮","123")
        if(colorPicker.isAttachedToWindow) {
            wmRemoveView(colorPicker)
            RecordManager.isColor = false
        }else {
            colorAddView(colorPicker, lp)
        }
        return true
    }

    /**
     * Opens the settings panel 1440 px wide, centred on the current style's offset, and raised 85
     * px in main style. Example: main at y 200 opens the panel at y 115. It then hides both style
     * windows.
     */
    private fun initSettingView() {
        val lp = WindowManager.LayoutParams().apply {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            format = PixelFormat.TRANSLUCENT
            width = 1440
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER
        }
        lp.x = if (isMainStyle) lastMainX else lastMiniX
        lp.y = if (isMainStyle) lastMainY - 85 else lastMiniY
        try {
            // Reflection on WindowManager.LayoutParams' hidden privateFlags. If the field is
            // missing or blocked, the stack trace is printed and the panel is added without the
            // flag.
            val f = lp::class.java.getDeclaredField("privateFlags")
            f.isAccessible = true
            f.setInt(lp, f.getInt(lp) or PRIVATE_FLAG_NO_MOVE_ANIMATION)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val startX = arrayOf(0)
        val startY = arrayOf(0)
        val downRawX = arrayOf(0f)
        val downRawY = arrayOf(0f)
        // Dragging the panel moves its own window and rewrites both styles' saved positions, so
        // closing the panel puts either style where the panel ended.
        settingFloatingView.setOnTouchListener(View.OnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX[0] = lp.x
                    startY[0] = lp.y
                    downRawX[0] = event.rawX
                    downRawY[0] = event.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    lp.x = startX[0] + (event.rawX - downRawX[0]).toInt()
                    lp.y = startY[0] + (event.rawY - downRawY[0]).toInt()
                    // Example: the panel at x 40, y 100 saves main 40, 185 and mini 40, 130. Main
                    // values are not clamped on this path.
                    lastMainX = lp.x
                    lastMainY = lp.y + 85
                    lastMiniX = lp.x
                    lastMiniY = lp.y + 30
                    windowManager.updateViewLayout(settingFloatingView, lp)
                }

                MotionEvent.ACTION_UP -> {
                    // button click
                    if (abs(event.rawX - downRawX[0]) < 20 && abs(event.rawY - downRawY[0]) < 20) {
                        // A release within 20 px on both axes goes to performClick as a tap.
                        v.performClick()
                    }
                }
                else -> return@OnTouchListener false
            }
            return@OnTouchListener true
        })
        // The panel is added immediately, before the style windows are removed.
        wmAddViewImd(settingFloatingView, lp)
        hideFloatingWindow()
    }

    /**
     * Shows the current style window in several steps. It sets the action icons from the last
     * state, syncs the clock text and installs the drag listener. It then adds the view at once
     * when isImd is true, or after 200 ms otherwise. Optionally it plays a 200 ms grow-in from
     * half scale and zero alpha.
     */
    fun initFloatingView(isNeedAnimation: Boolean = true, isImd: Boolean = false) {
        if (uRecordState == "URECORD_STATE_ACTIVE") {
            // While active, the pause icons show only if the action button is enabled; otherwise
            // the disabled icons show. Any other state shows the continue icons.
            if (actionMain.isEnabled) {
                actionMain.setImageResource(R.mipmap.pause_normal)
                actionUmre.setImageResource(R.mipmap.pause_umre)
            } else {
                actionMain.setImageResource(R.mipmap.disenable_normal)
                actionUmre.setImageResource(R.mipmap.disenable_umre)
            }
        } else {
            actionMain.setImageResource(R.mipmap.continue_normal)
            actionUmre.setImageResource(R.mipmap.continue_umre)
        }
        if (isMainStyle) {
            isNeedFlushResult = true
            // The timer writes only the visible clock, so the view being shown copies the other's
            // text.
            timeTextMain.text = timeTextUmre.text
        } else {
            isNeedFlushResult = false
            timeTextUmre.text = timeTextMain.text
        }
        val lp = WindowManager.LayoutParams().apply {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            format = PixelFormat.TRANSLUCENT
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER
        }
        lp.x = if (isMainStyle) lastMainX else lastMiniX
        lp.y= if (isMainStyle) lastMainY else lastMiniY
        LogUtils.v("当前相对位置为" + (if (isMainStyle) "Main" else "Mini") + ": " + lp.x + " " + lp.y, "当前绝对位置为" + (if (isMainStyle) "Main" else "Mini") + ": " + RecordManager.screenX?.div(2)?.plus(lp.x) + " " + RecordManager.screenY?.div(2)?.plus(lp.y))

        // A new listener bound to this lp replaces any earlier one on v_root, so dragging updates
        // the params this call adds.
        Array(1) { 0 }.also { startX ->
            Array(1) { 0 }.also { startY ->
                Array(1) { 0f }.also { downRawX ->
                    Array(1) { 0f }.also { downRawY ->
                        (if (isMainStyle) mainFloatingView else umreFloatingView).findViewById<View>(R.id.v_root).setOnTouchListener { root, event ->
                            when (event.action) {
                                // Any press on the style view closes the colour picker before the
                                // drag starts.
                                MotionEvent.ACTION_DOWN -> {
                                    wmRemoveView(colorPicker)
                                    RecordManager.isColor = false
                                    startX[0] = lp.x
                                    startY[0] = lp.y
                                    downRawX[0] = event.rawX
                                    downRawY[0] = event.rawY
                                }
                                MotionEvent.ACTION_MOVE -> {
                                    // Same drag rules as OtherStart: offset plus raw finger delta.
                                    // Main coordinates are clamped to ±1435 and ±805, and mini
                                    // coordinates are stored as dragged.
                                    lp.x = startX[0] + (event.rawX - downRawX[0]).toInt()
                                    lp.y = startY[0] + (event.rawY - downRawY[0]).toInt()
                                    windowManager.updateViewLayout(if (isMainStyle) mainFloatingView else umreFloatingView, lp)
                                    if (isMainStyle) {
                                        lastMainX = lp.x
                                        if(lastMainX < -1435)
                                        {
                                            lastMainX = -1435
                                            lp.x = -1435
                                        }
                                        if(lastMainX > 1435)
                                        {
                                            lastMainX = 1435
                                            lp.x = 1435
                                        }
                                        lastMainY = lp.y
                                        if(lastMainY < -805)
                                        {
                                            lastMainY = -805
                                            lp.y = -805
                                        }
                                        if(lastMainY > 805)
                                        {
                                            lastMainY = 805
                                            lp.y = 805
                                        }

                                    } else {
                                        lastMiniX = lp.x
                                        lastMiniY = lp.y
                                    }
                                    isNeedFlushResult = false
                                    wmRemoveView(colorPicker)
                                    RecordManager.isColor = false
                                }

                                MotionEvent.ACTION_UP -> {
                                    // button click
                                    LogUtils.w("修复问题",lastMainY,lastMainX)
                                    if (abs(event.rawX - downRawX[0]) < 20 && abs(event.rawY - downRawY[0]) < 20) {
                                        root.performClick()
                                    }
                                    isNeedFlushResult = true
                                }
                                else -> return@setOnTouchListener false
                            }
                            return@setOnTouchListener true
                        }
                    }
                }
            }
        }

        if (!isMainStyle){
            // The umre window is a fixed 500 by 141; the main window wraps its content.
            lp.width = 500
            lp.height = 141
        }
        LogUtils.w((if (isMainStyle) "main" else "mini") + "视图立即加入悬浮窗 isImd=" + isImd)
        if (isImd) {
            // Both add paths skip a view that is already attached, so a repeat call leaves the
            // existing window and its older params in place.
            wmAddViewImd(if (isMainStyle) mainFloatingView else umreFloatingView, lp)
        } else {
            wmAddView(if (isMainStyle) mainFloatingView else umreFloatingView, lp)
        }
        LogUtils.w("高度", lp.height)
        if (isNeedAnimation) {
            val rootView = (if (isMainStyle) mainFloatingView else umreFloatingView).findViewById<View>(R.id.v_root)
            rootView.alpha = 0F
            rootView.scaleX = 0.5f
            rootView.scaleY = 0.5f
            rootView.animate()
                    .alpha(1F)
                    .scaleX(1F)
                    .scaleY(1F)
                    .setDuration(200L)
        }
    }

    /**
     * Synchronized and immediate. An already attached view is only logged, since
     * WindowManager.addView throws for a view it already holds.
     */
    @Synchronized
    private fun wmAddViewImd(v: View, paras: WindowManager.LayoutParams) {
        if (v.isAttachedToWindow) {
            LogUtils.w("Imd悬浮窗之前已经显示：" + when (v.sourceLayoutResId) { mainId -> "main"; umreId -> "umre"; settingId -> "setting"; else -> "note" })
        } else {
            LogUtils.w("Imd显示悬浮窗：" + when (v.sourceLayoutResId) { mainId -> "main"; umreId -> "umre"; settingId -> "setting"; else -> "note" })
            windowManager.addView(v, paras)
        }
    }

    /**
     * Posts the add to the main looper after 200 ms and checks attachment when it runs, so a view
     * attached in the meantime is not added twice. In changeStyle, the old view's 100 ms fade-out
     * is scheduled to end before this delay does.
     */
    private fun wmAddView(v: View, paras: WindowManager.LayoutParams) {
        Handler(Looper.getMainLooper()).postDelayed({
            if (v.isAttachedToWindow) {
                LogUtils.d("悬浮窗之前已经显示：" + when(v.sourceLayoutResId){mainId ->"main"; umreId -> "umre"; settingId ->"setting"; else->"note"})
            } else {
                LogUtils.d("显示悬浮窗：" + when(v.sourceLayoutResId){mainId ->"main"; umreId -> "umre"; settingId ->"setting"; else->"note"})
                windowManager.addView(v, paras)

            }
        }, 200L)
    }
    /**
     * Adds the picker after 200 ms only if it is still detached, and sets RecordManager.isColor
     * only when it is actually added.
     */
    private fun colorAddView(v:View,paras: WindowManager.LayoutParams){
        Handler(Looper.getMainLooper()).postDelayed({
            if (!v.isAttachedToWindow) {
                LogUtils.w("尺寸",lastMainY)
                if(lastMainY < -470){
                    // When lastMainY is below -470, the picker's y is recomputed from it and the
                    // number of result rows. Example: lastMainY -600 with 3 rows gives -600 + 470
                    // + 680 + 240 = 790.
                    paras.y = lastMainY + 470 + 680 + resultAdapter.itemCount * 80
                }
                windowManager.addView(v, paras)
                RecordManager.isColor = true
            }
        }, 200L)
    }
    /**
     * Synchronized. It removes only an attached view, because removeView throws for a view the
     * WindowManager does not hold. Calling it for a hidden view just logs.
     */
    @Synchronized
    private fun wmRemoveView(v: View) {
        if (v.isAttachedToWindow) {
            LogUtils.d("移除悬浮窗：" + when(v.sourceLayoutResId) {
                mainId -> "main"
                umreId -> "umre"
                settingId -> "setting"
                else -> "note"
            })

            windowManager.removeView(v)
        } else {
            LogUtils.d("悬浮窗之前没有显示：" + when(v.sourceLayoutResId) {
                mainId -> "main"
                umreId -> "umre"
                settingId -> "setting"
                else -> "note"
            })
        }
    }

    private fun changeStyle() {
        // The outgoing view is captured before the flag flips. The removal posted at the end of
        // its 100 ms fade-out therefore takes the old style's view, while initFloatingView adds
        // the new one after its 200 ms delay.
        val currView = if (isMainStyle) mainFloatingView else umreFloatingView
        currView.animate()
            .alpha(0F)
            .scaleX(0.5F)
            .scaleY(0.5F)
            .setDuration(100L)
                .withEndAction {
                    LogUtils.w("${when(currView.sourceLayoutResId) {
                        mainId -> "main"
                        umreId -> "umre"
                        settingId -> "setting"
                        else -> "note"
                    }}样式动画结束，移除方法post到主线程！")
                    Handler(Looper.getMainLooper()).post {
                        wmRemoveView(currView)
                    }
                }
        isMainStyle = !isMainStyle
        LogUtils.w("目标样式，isMainStyle=" + isMainStyle, "接下来走初始化悬浮窗initFloatingView")
        initFloatingView()
    }

    /**
     * Removes both style views; whichever is not attached is only logged.
     */
    private fun hideFloatingWindow() {
        LogUtils.w("FloatingWindow remove")
        wmRemoveView(mainFloatingView)
        wmRemoveView(umreFloatingView)
    }

    /**
     * Tears down every overlay and both camera dialogs, cancels the folder watcher and unregisters
     * the receiver. The watcher loop exits within a second through its poll timeout.
     */
    fun dismiss() {
        hideFloatingWindow()
        wmRemoveView(noteView)
        wmRemoveView(settingFloatingView)
        wmRemoveView(colorPicker)
        closeTeacherCameraBitmap()
        closeStudentCameraBitmap()
        job?.cancel()
        LogUtils.w("unregisterReceiver floatingWindow")
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver)
    }

    /**
     * One intent may carry several extras. Decibel, start warning, warning and state are each
     * checked independently.
     */
    private fun initBroadcastReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // -1.0 stands for no reading. A null intent gives null and is skipped as well.
                val db = intent?.getDoubleExtra("URECORD_DB", -1.0)
                if (db != null) {
                    if (db != -1.0) {
                        val int_db = db.toInt()
                        // Readings under 10 show red; others are white in night mode and black
                        // otherwise. The shown value is truncated: 9.8 shows 9 in red, and 10.4
                        // shows 10 in the normal colour.
                        if (db < 10)
                        {
                            dbText.setTextColor(Color.parseColor("#FF0000"))
                            dbMinText.setTextColor(Color.parseColor("#FF0000"))
                        }
                        else{
                            val currentNightMode = context!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                            if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                                dbText.setTextColor(Color.parseColor("#FFFFFF"))
                                dbMinText.setTextColor(Color.parseColor("#FFFFFF"))
                            } else {
                                dbText.setTextColor(Color.parseColor("#000000"))
                                dbMinText.setTextColor(Color.parseColor("#000000"))
                            }
                        }
                        dbText.text = int_db.toString()
                        dbMinText.text = int_db.toString()
                    }
                }
                val start_warning = intent?.getBooleanExtra("URECORD_START_WARNING", false)
                if (start_warning == true) {
                    LogUtils.w("修复问题", "start_warning")
                    // The first-warning popup is an 800 by 800 centred overlay built from
                    // WarningDialog's binding root. The later warning differs only in its text
                    // key.
                    val lp = WindowManager.LayoutParams(
                        800,
                        800,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT
                    )
                    lp.gravity = Gravity.CENTER
                    val warning_view = WarningDialog(context!!, windowManager).apply {
                        setWarningText(LangKit.getString("Audio_First_Warning"))
                    }
                    // WarningDialog is handed the WindowManager; this receiver never removes the
                    // popup itself.
                    windowManager.addView(warning_view.binding.root, lp)
                }
                val warning = intent?.getBooleanExtra("URECORD_WARNING", false)
                if (warning == true) {
                    val lp = WindowManager.LayoutParams(
                        800,
                        800,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT
                    )
                    lp.gravity = Gravity.CENTER
                    val warning_view = WarningDialog(context!!, windowManager).apply {
                        setWarningText(LangKit.getString("Audio_Warning"))
                    }
                    windowManager.addView(warning_view.binding.root, lp)

                }

                // Absent or unknown states fall through the when and change nothing.
                val state  = intent?.getStringExtra("URECORD_STATE")
                when (state) {
                    "URECORD_STATE_PAUSE" -> {
                        LogUtils.w("FloatingWindow onReceive Recorder pause")
                        // Pause calls pauseCount and switches both action icons to continue.
                        timer.pauseCount()
                        uRecordState = "URECORD_STATE_PAUSE"
                        actionMain.setImageResource(R.mipmap.continue_normal)
                        actionUmre.setImageResource(R.mipmap.continue_umre)
                    }
                    "URECORD_STATE_STOP" -> {
                        LogUtils.w("FloatingWindow onReceive Recorder stop")
                        // The clock resets to 00:00 now and again 250 ms later, overwriting any
                        // tick update still queued on the main dispatcher.
                        timer.stopCount()
                        timeTextMain.text = "00:00"
                        timeTextUmre.text = "00:00"
                        Handler(Looper.getMainLooper()).postDelayed({
                            timeTextMain.text = "00:00"
                            timeTextUmre.text = "00:00"
                        }, 250)
                        uRecordState = "URECORD_STATE_STOP"
                        // The action button is re-enabled for the next recording. The umre view
                        // swaps stop for close and uses 25 px margins instead of 20.
                        actionMain.isEnabled = true
                        actionMain.setImageResource(R.mipmap.continue_normal)
                        actionUmre.setImageResource(R.mipmap.continue_umre)
                        stopUmre.visibility = View.GONE
                        closeUmre.visibility = View.VISIBLE
                        (timeTextUmre.layoutParams as ViewGroup.MarginLayoutParams).marginStart = 25
                        (settingUmre.layoutParams as ViewGroup.MarginLayoutParams).marginStart = 25
                        (changestyleUmre.layoutParams as ViewGroup.MarginLayoutParams).marginStart = 25
                        // With isStop true again, every setting option is re-enabled at full
                        // opacity. The list is rebound so row 0 shows its real size and duration.
                        isStop = true
                        settingFloatingView    .findViewById<RadioButton>(R.id.radio_mute).isEnabled=true
                        settingFloatingView    .findViewById<RadioButton>(R.id.radio_mute).alpha =1F
                        settingFloatingView    .findViewById<RadioButton>(R.id.radio_mic).isEnabled=true
                        settingFloatingView    .findViewById<RadioButton>(R.id.radio_mic).alpha =1F
                        settingFloatingView    .findViewById<RadioButton>(R.id.radio_system).isEnabled=true
                        settingFloatingView    .findViewById<RadioButton>(R.id.radio_system).alpha =1F
                        settingFloatingView    .findViewById<RadioButton>(R.id.radio_micAndsystem).isEnabled=true
                        settingFloatingView    .findViewById<RadioButton>(R.id.radio_micAndsystem).alpha =1F

                        settingFloatingView    .findViewById<RadioButton>(R.id.video_rate_4m).isEnabled=true
                        settingFloatingView    .findViewById<RadioButton>(R.id.video_rate_4m).alpha =1F
                        settingFloatingView    .findViewById<RadioButton>(R.id.video_rate_8m).isEnabled=true
                        settingFloatingView    .findViewById<RadioButton>(R.id.video_rate_8m).alpha =1F
                        settingFloatingView    .findViewById<RadioButton>(R.id.video_rate_12m).isEnabled=true
                        settingFloatingView    .findViewById<RadioButton>(R.id.video_rate_12m).alpha =1F

                        settingFloatingView    .findViewById<RadioButton>(R.id.video_resolution_1280).isEnabled=true
                        settingFloatingView    .findViewById<RadioButton>(R.id.video_resolution_1280).alpha =1F
                        settingFloatingView    .findViewById<RadioButton>(R.id.video_resolution_1920).isEnabled=true
                        settingFloatingView    .findViewById<RadioButton>(R.id.video_resolution_1920).alpha =1F
                        settingFloatingView    .findViewById<RadioButton>(R.id.video_resolution_3840).isEnabled=true
                        settingFloatingView    .findViewById<RadioButton>(R.id.video_resolution_3840).alpha =1F
                        resultAdapter.notifyDataSetChanged()
                    }
                    "URECORD_STATE_ACTIVE" -> {
                        LogUtils.w("FloatingWindow onReceive Recorder active")
                        // Starts the timer count that feeds both clock texts through the
                        // subscriber set up in init.
                        timer.startCount()
                        uRecordState = "URECORD_STATE_ACTIVE"
                        // The action button is enabled here unless microphone plus internal audio
                        // is selected. In that case its enabled state stays as it was, and the
                        // icons follow it.
                        if(audioSource != AUDIO_SOURCE_MIC_AND_INTERNAL){
                            actionMain.isEnabled = true
                        }
                        //混音时不能暂停
                       if(actionMain.isEnabled) {
                           actionMain.setImageResource(R.mipmap.pause_normal)
                           actionUmre.setImageResource(R.mipmap.pause_umre)
                       }else {
                           actionMain.setImageResource(R.mipmap.disenable_normal)
                           actionUmre.setImageResource(R.mipmap.disenable_umre)
                       }
                        stopUmre.visibility = View.VISIBLE
                        closeUmre.visibility = View.GONE
                        (timeTextUmre.layoutParams as ViewGroup.MarginLayoutParams).marginStart = 20
                        (settingUmre.layoutParams as ViewGroup.MarginLayoutParams).marginStart = 20
                        (changestyleUmre.layoutParams as ViewGroup.MarginLayoutParams).marginStart = 20
                        // isStop false makes row 0 show placeholders after the rebind. The setting
                        // options are disabled at half opacity until STOP arrives.
                        isStop = false

                        settingFloatingView.findViewById<RadioButton>(R.id.radio_mute).isEnabled=false
                        settingFloatingView.findViewById<RadioButton>(R.id.radio_mute).alpha =0.5F
                        settingFloatingView    .findViewById<RadioButton>(R.id.radio_mic).isEnabled=false
                        settingFloatingView    .findViewById<RadioButton>(R.id.radio_mic).alpha =0.5F
                        settingFloatingView    .findViewById<RadioButton>(R.id.radio_system).isEnabled=false
                        settingFloatingView    .findViewById<RadioButton>(R.id.radio_system).alpha =0.5F
                        settingFloatingView    .findViewById<RadioButton>(R.id.radio_micAndsystem).isEnabled=false
                        settingFloatingView    .findViewById<RadioButton>(R.id.radio_micAndsystem).alpha =0.5F

                        settingFloatingView    .findViewById<RadioButton>(R.id.video_rate_4m).isEnabled=false
                        settingFloatingView    .findViewById<RadioButton>(R.id.video_rate_4m).alpha =0.5F
                        settingFloatingView    .findViewById<RadioButton>(R.id.video_rate_8m).isEnabled=false
                        settingFloatingView    .findViewById<RadioButton>(R.id.video_rate_8m).alpha =0.5F
                        settingFloatingView    .findViewById<RadioButton>(R.id.video_rate_12m).isEnabled=false
                        settingFloatingView    .findViewById<RadioButton>(R.id.video_rate_12m).alpha =0.5F

                        settingFloatingView    .findViewById<RadioButton>(R.id.video_resolution_1280).isEnabled=false
                        settingFloatingView    .findViewById<RadioButton>(R.id.video_resolution_1280).alpha =0.5F
                        settingFloatingView    .findViewById<RadioButton>(R.id.video_resolution_1920).isEnabled=false
                        settingFloatingView    .findViewById<RadioButton>(R.id.video_resolution_1920).alpha =0.5F
                        settingFloatingView    .findViewById<RadioButton>(R.id.video_resolution_3840).isEnabled=false
                        settingFloatingView    .findViewById<RadioButton>(R.id.video_resolution_3840).alpha =0.5F
                        resultAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Sends URECORD_ACTION_ACTIVE whatever the current state. The resulting state comes back
     * through the receiver, which updates the icons and timer.
     */
    private fun actionBroadcast() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(
            Intent("com.dorrivan.urecord.URECORD_INTENT_FILTER").putExtra("URECORD_ACTION", "URECORD_ACTION_ACTIVE")
        )
        LogUtils.w("FloatingWindow", "actionButton click", "send broadcast")
    }

    /**
     * Also callable from outside; it sends the same stop action as both stop buttons.
     */
    fun stopBroadcast() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(
            Intent("com.dorrivan.urecord.URECORD_INTENT_FILTER").putExtra("URECORD_ACTION", "URECORD_ACTION_STOP")
        )
        LogUtils.w("FloatingWindow", "stopButton click", "send broadcast")
    }

    /**
     * Hours appear only when nonzero. Examples: 3725 seconds is 1 h, 2 min, 5 s, giving 01:02:05;
     * 125 gives 02:05.
     */
    internal fun formatSecondsToHumanReadable(seconds: Long): String {
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val remainingSeconds = seconds % 60

        return if (hours > 0) {
            String.format("%02d:%02d:%02d", hours, minutes, remainingSeconds)
        } else {
            String.format("%02d:%02d", minutes, remainingSeconds)
        }
    }
    /**
     * Stops URecordService only. This does not call dismiss(), so the overlays, watcher and
     * receiver stay until dismiss() runs.
     */
    private fun closeService() {
        LogUtils.w("先停止服务")
        context.stopService(Intent(context, URecordService::class.java))
    }
}
