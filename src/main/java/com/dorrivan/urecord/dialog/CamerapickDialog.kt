/*
 * Shows a draggable overlay window listing cameras, so the user can pick the teacher or student
 * camera depending on isTeacher. cShow attaches binding.root and turns the title into a drag
 * handle. The handle moves the window through the shared layoutParams. cShow then loads
 * CameraUtil.cameras into the adapter. Tapping a row sets that role's flag on the matching camera,
 * clears it on the others, passes the item to fConfirm and removes the window.
 */
package com.dorrivan.urecord.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.urecord.CameraInfo
import com.dorrivan.urecord.CameraUtil
import com.dorrivan.urecord.R
import com.dorrivan.urecord.databinding.DialogCamerapickBinding

class CamerapickDialog(val context: Context, val isTeacher:Boolean){
    /**
     * TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission to be granted before
     * addView can succeed.
     */
    private val windowManager = Utils.getApp().getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val binding = DialogCamerapickBinding.inflate(LayoutInflater.from(context))
    /**
     * Non-null only while the window is attached, so a second dismiss does nothing.
     */
    private var rootView: View? = null
    private var layoutParams: WindowManager.LayoutParams
    var fCloudfirm: (() -> Unit)? = null
    var fCancelfirm: (() -> Unit)? = null
    var fConfirm: ((CameraInfo)->Unit)? = null
    init {
        // With CENTER gravity, x and y are offsets from the screen centre. The window is not
        // focusable, so key input stays with the app behind it.
        layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        layoutParams.gravity = Gravity.CENTER
    }

    private fun dismiss(){
        rootView?.let {
            windowManager.removeView(it)
            rootView = null
        }
    }
    fun cShow(){
        // Drag start state, kept in the touch listener's closure across events: the window offset
        // and the finger position at ACTION_DOWN.
        var initialX = 0
        var initialY = 0
        var targetInitialX: Float  = 0F
        var targetInitialY: Float  = 0F
        rootView = binding.root

        binding.returnBu.setOnClickListener{
            dismiss()
        }

        // 添加布局到窗口
        windowManager.addView(rootView, layoutParams)

        // Raw screen coordinates are used because the window moves under the finger. Example: a
        // press at rawX 400 with x at 0, dragged to rawX 460, makes x 60.
        binding.title.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    initialX = layoutParams.x
                    initialY = layoutParams.y
                    targetInitialX = event.rawX
                    targetInitialY = event.rawY
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    layoutParams.x = initialX + (event.rawX - targetInitialX).toInt()
                    layoutParams.y = initialY + (event.rawY - targetInitialY).toInt()
                    windowManager.updateViewLayout(rootView, layoutParams)
                    true
                }

                // Returning true on ACTION_DOWN consumes the gesture, so no click fires by itself.
                // A release within 20 px of the press on both axes is passed to performClick as a
                // tap.
                MotionEvent.ACTION_UP -> {
                    // 如果移动距离很小，视为点击事件
                    if (Math.abs(event.rawX - targetInitialX) < 20 && Math.abs(event.rawY - targetInitialY) < 20) {
                        v.performClick()
                    }
                    true
                }

                else -> false
            }
        }

        // Refreshes CameraUtil.cameras before it is read below.
        CameraUtil.GetAllCamerasInfo()
        val adapter = CameraAdapter()
        binding.CameraList.adapter = adapter
        binding.CameraList.layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL, false)
        adapter.setData(CameraUtil.cameras)
    }

    inner class CameraAdapter(): RecyclerView.Adapter<CameraAdapter.CameraViewHolder>() {
        private val Cameras: MutableList<CameraInfo> = mutableListOf()

        /**
         * Only references are copied, so flag changes made by rows also land on the objects in
         * CameraUtil.cameras.
         */
        fun setData(datas: List<CameraInfo>) {
            Cameras.clear()
            Cameras.addAll(datas)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CameraViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.camera_pickitem, parent, false)
            return CameraViewHolder(view)
        }

        override fun getItemCount(): Int {
            return Cameras.size
        }
        override fun onBindViewHolder(holder: CameraViewHolder, position: Int) {
            holder.bind(Cameras[position], position)
        }
        inner class CameraViewHolder(private val itemV: View) : RecyclerView.ViewHolder(itemV) {
            @SuppressLint("SetTextI18n")
            fun bind(cameraItem: CameraInfo, position: Int) {
                LogUtils.w("修复问题",cameraItem)
                val title = itemV.findViewById<TextView>(R.id.CameraId)
                val imgview = itemV.findViewById<ImageView>(R.id.check)
                title.setText(cameraItem.title)
                // Only the flag for the dialog's role picks the icon.
                if (isTeacher){
                    if (cameraItem.isTeacher)  imgview.setImageResource(R.mipmap.ic_selected_true)
                    else imgview.setImageResource(R.mipmap.ic_selected_false)
                }else{//学生
                    if (cameraItem.isStudent)  imgview.setImageResource(R.mipmap.ic_selected_true)
                    else imgview.setImageResource(R.mipmap.ic_selected_false)
                }
                // Every item whose cameraId equals the tapped one is marked and all others are
                // cleared, for the current role only. Rows are not rebound; the window is removed
                // right after.
                itemV.setOnClickListener {
                    for (item in Cameras){
                        if (isTeacher){
                            item.isTeacher = item.cameraId == cameraItem.cameraId
                        }else{
                            item.isStudent = item.cameraId == cameraItem.cameraId
                        }
                    }
                    fConfirm?.invoke(cameraItem)
                    dismiss()
                }
            }
        }
    }
}
