/*
 * Records the screen and PCM audio into one file through a MediaMuxer. The video encoder takes
 * frames from a VirtualDisplay that mirrors the screen onto the encoder's input surface. The audio
 * encoder is fed PCM chunks through setPcmSource. The muxer, codecs and BufferInfo objects are
 * handed to two worker threads. Calls must run in order: initMediaCodec, then initThread, then
 * startEncode, then setPcmSource and pause/resume while recording, and finally stopEncode. Control
 * flags and pause timing are shared with those threads through the RecordManager singleton.
 */
package com.dorrivan.urecord.com.dorrivan.urecord.manager

import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Bundle
import android.view.Surface
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.urecord.com.dorrivan.urecord.listener.MediaMuxerChangeListener
import com.dorrivan.urecord.com.dorrivan.urecord.thread.AudioCodecThread
import com.dorrivan.urecord.com.dorrivan.urecord.thread.VideoCodecThread
import java.io.File
import java.io.IOException

class MediaEncodeManager {

    private var mVideoCodec: MediaCodec? = null // 视频
    private var mAudioCodec: MediaCodec? = null // 音频

    private var mSurface: Surface? = null
    private var mVirtualDisplay: VirtualDisplay? = null

    /**
     * Created only after the matching codec's setup reaches that point, so each stays null when
     * that setup failed; both are passed to the worker threads as they are.
     */
    private var mVideoBuffer: MediaCodec.BufferInfo? = null
    private var mAudioBuffer: MediaCodec.BufferInfo? = null

    private var mVideoCodecThread: VideoCodecThread? = null
    private var mAudioCodecThread: AudioCodecThread? = null

    private var mMediaMuxer: MediaMuxer? = null

    private var targetFile: File? = null

    // 音频数据更新
    private var presentationTimeUs: Long = 0
    /**
     * setPcmSource multiplies these three to turn a byte count into microseconds; a zero product
     * makes the division throw, which setPcmSource catches and logs.
     */
    private var sampleRate = 0
    private var channelCount = 0
    private var bitsPerSample = 0

    private var width = 0
    private var height = 0
    private var dpi = 0

    @Throws(IOException::class)
    fun initMediaCodec(
        filePath: String,
        mediaFormat: Int,
        audioType: String,
        sampleRate: Int,
        channelCount: Int,
        bitsPerSample: Int,
        videoType: String,
        width: Int,
        height: Int,
        dpi: Int,
        videorate: Int,
        targetFile: File,
    ) {
        // Stored before the init calls because initVideoCodec reads width, height and dpi from
        // these fields rather than from parameters.
        this.sampleRate = sampleRate
        this.channelCount = channelCount
        this.bitsPerSample = bitsPerSample
        this.width = width
        this.height = height
        this.dpi = dpi
        this.targetFile = targetFile
        // initMediaMuxer rethrows, so an unopenable path propagates to the caller and no codec is
        // created; codec failures, by contrast, are only logged and leave the codec fields null.
        initMediaMuxer(filePath, mediaFormat)
        if (mMediaMuxer != null) {
            initVideoCodec(videoType, videorate)
            initAudioCodec(audioType, sampleRate, channelCount)
        }
    }

    /**
     * Creates the worker threads without starting them; targetFile!! throws if initMediaCodec has
     * not run, while codecs and buffers may be passed as null.
     */
    fun initThread(listener: MediaMuxerChangeListener) {
        // Logs 0 for each null object, showing which parts of setup succeeded.
        LogUtils.e("mVideoCodec=" + (if (mVideoCodec == null) 0 else mVideoCodec.hashCode()) + ", mVideoBuffer=" + (if (mVideoBuffer == null) 0 else mVideoBuffer.hashCode()) + ", mMediaMuxer=" + (if (mMediaMuxer == null) 0 else mMediaMuxer.hashCode()))

        mVideoCodecThread = VideoCodecThread(
            mVideoCodec, mVideoBuffer, mMediaMuxer, listener, targetFile!!
        )

        mAudioCodecThread = AudioCodecThread(
            mAudioCodec, mAudioBuffer, mMediaMuxer, listener, targetFile!!
        )
    }

    @Throws(IOException::class)
    private fun initMediaMuxer(outputPath: String, format: Int) {
        try {
            mMediaMuxer = MediaMuxer(outputPath, format)
        } catch (e: Exception) {
            LogUtils.e("initMediaMuxer: 文件打开失败,path=$outputPath")
            e.printStackTrace()
            throw e
        }
    }

    private fun initAudioCodec(mimeType: String, sampleRate: Int, channelCount: Int) {
        try {
            // Asks for AAC-LC at 196000 bit/s; the 8192-byte max input size bounds what one
            // setPcmSource call should put into a buffer.
            mAudioCodec = MediaCodec.createEncoderByType(mimeType)
            val audioFormat = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount)
            // 设置音频比特率
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 196000)
            audioFormat.setInteger(
                MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC
            )
            audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192)

            // Encode flag with no surface or crypto: input arrives as byte buffers from
            // setPcmSource.
            mAudioCodec?.configure(
                audioFormat,
                null,
                null,
                MediaCodec.CONFIGURE_FLAG_ENCODE
            )

            this.mAudioBuffer = MediaCodec.BufferInfo()
        } catch (e: Exception) {
            LogUtils.e("设置音频无效")
            e.printStackTrace()
        }
    }

    private fun initVideoCodec(mimeType: String, videoBitRate: Int) {
        try {
            mVideoCodec = MediaCodec.createEncoderByType(mimeType)
            val format = MediaFormat.createVideoFormat(mimeType, width, height)
            format.setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
            )
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30)
            // videorate is scaled by 1024*1024, e.g. 4 gives 4194304 bit/s; values of 2048 or more
            // overflow Int.
            format.setInteger(MediaFormat.KEY_BIT_RATE, videoBitRate * 1024 * 1024)
            // At 30 fps an interval of 10 means a sync frame about every 300 frames, besides those
            // requested by forceKeyFrame.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10)
            format.setInteger("video-qp-i-max", 15) // I帧QP最大值
            format.setInteger("video-qp-i-min", 10) // I帧QP最小值
            format.setInteger("video-qp-p-max", 15) // P帧QP最大值
            format.setInteger("video-qp-p-min", 10) // P帧QP最小值
            format.setInteger("video-qp-b-max", 15) // B帧QP最大值
            format.setInteger("video-qp-b-min", 10) // B帧QP最小值
            // MediaCodec only allows createInputSurface after configure and before start, so this
            // call must stay ahead of the surface creation below.
            mVideoCodec?.configure(
                format,
                null,
                null,
                MediaCodec.CONFIGURE_FLAG_ENCODE
            ) // 传null, 作为数据源

            // 输出尺寸不超过屏幕尺寸
            val targetWidth: Int
            val targetHeight: Int

            // If either side exceeds the screen, both sides are replaced, e.g. 1440x2560 requested
            // on a 1080x2400 screen gives a 1080x2400 display.
            if (ScreenUtils.getScreenWidth() < width || ScreenUtils.getScreenHeight() < height) {
                targetWidth = ScreenUtils.getScreenWidth()
                targetHeight = ScreenUtils.getScreenHeight()
            } else {
                targetWidth = width
                targetHeight = height
            }

            // Set before the surface is made, so a failure below can leave this non-null while
            // mSurface stays null.
            this.mVideoBuffer = MediaCodec.BufferInfo()

            // 获取虚拟显示Surface
            mSurface = mVideoCodec?.createInputSurface()
            val displayManager = Utils.getApp().getSystemService(
                DisplayManager::class.java
            ) as DisplayManager
            // AUTO_MIRROR makes the virtual display show the default display's content, so screen
            // frames reach the encoder's surface without any code writing them.
            mVirtualDisplay = displayManager.createVirtualDisplay(
                "URecordManager", targetWidth, targetHeight, dpi,
                mSurface, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, null, null
            )
            LogUtils.i("最终输出属性", "分辨率：${targetWidth}x${targetHeight}")
        } catch (e: Exception) {
            // Any failure here leaves mSurface null, which makes startEncode refuse to start and
            // makes stopEncode release the codecs itself.
            LogUtils.e("视频类型无效:$e")
        }
    }

    /**
     * A timeout of 0 makes the dequeue non-blocking, so a chunk is dropped whenever no input
     * buffer is free. Timestamps advance by the chunk's length: at 44100 Hz, 2 channels and 16
     * bits the denominator is 176400, and 4096 bytes add 4096*1000000/176400 = 23219 µs. The
     * truncated remainder is lost on each call.
     */
    fun setPcmSource(pcmbuffer: ByteArray?, buffersize: Int) {
        if (mAudioCodec == null) {
            LogUtils.w("音频流丢失", "mAudioCodec丢失")
            return
        }

        try {
            //获取buff
            val bufferIndex = mAudioCodec?.dequeueInputBuffer(0)

            // dequeueInputBuffer returns an Int, so null here only comes from the safe call on a
            // codec cleared in the meantime.
            if (bufferIndex == null) {
                LogUtils.w("音频流丢失", "bufferIndex丢失")
                return
            }

            // A negative index means no buffer was ready within the zero timeout; this chunk is
            // skipped and the timestamp is not advanced.
            if (bufferIndex < 0) {
                LogUtils.w("音频流丢失", "bufferIndex小于0", bufferIndex)
                return
            }

            val byteBuffer = mAudioCodec?.getInputBuffer(bufferIndex)

            if (byteBuffer == null) {
                LogUtils.w("音频流丢失", "byteBuffer丢失")
                return
            }

            byteBuffer.clear()
            // A null array throws here and is caught below; a chunk larger than the buffer throws
            // BufferOverflowException, also caught. The size queued is buffersize, not the array
            // length.
            byteBuffer.put(pcmbuffer!!)

            // 计算有效数据时长
            val denominator = sampleRate * channelCount * (bitsPerSample / 8)
            val duration = buffersize * 1000000L / denominator

            // 累积时间戳
            this.presentationTimeUs += duration

            mAudioCodec?.queueInputBuffer(
                bufferIndex, 0, buffersize, presentationTimeUs, 0
            )
        } catch (e: Exception) {
            LogUtils.w("音频流丢失", "未知错误")
            e.printStackTrace()
        }
    }

    /**
     * Does nothing without the surface, since video setup failed. Calling it twice on the same
     * thread objects makes Thread.start throw.
     */
    fun startEncode() {
        if (mSurface == null) {
            LogUtils.e("创建surface失败")
            return
        }

        // stopEncode only calls MediaMuxer.stop while encodeStart is true, so each run starts with
        // it false.
        RecordManager.encodeStart = false
        RecordManager.isMuxerStop = false

        // 重置暂停状态
        RecordManager.isPaused = false
        mVideoCodecThread?.start()
        mAudioCodecThread?.start()


        // These resets run after the threads have been started.
        RecordManager.audioStop = false
        RecordManager.videoStop = false
        RecordManager.pauseStartTimeUs = 0
        RecordManager.totalPausedDurationUs = 0
    }

    /**
     * 停止编码 (带任务ID校验，防止误改新任务的状态)
     * @param taskId 这个任务的ID，用于校验
     */
    fun stopEncode(taskId: Long) {
        // Steps run in order: signal both threads, wait for them, stop and release the muxer,
        // release the display and surface, then reset shared state.
        LogUtils.i("MediaEncodeManager", "stopEncode called.")

        // mSurface and mMediaMuxer are nulled further down, so a repeated call returns here.
        // Without a surface (video setup failed) the muxer and the codecs are still released.
        if (mSurface == null && mMediaMuxer == null) {
            LogUtils.e("MediaEncodeManager", "stopEncode called but surface is null, likely already stopped or never started.")
            return
        }

        // 1. 停止工作线程
        mVideoCodecThread?.stopVideoCodec()
        mAudioCodecThread?.stopAudioCodec()

        // 2. 等待线程结束
        try {
            LogUtils.i("MediaEncodeManager", "Waiting for video thread to join...")
            // Waits at most 2 seconds per thread, so stopping can take up to 4 seconds; teardown
            // continues even if a thread is still running.
            mVideoCodecThread?.join(2000)
            LogUtils.i("MediaEncodeManager", "Video thread joined or timed out.")
        } catch (e: InterruptedException) {
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt()
            LogUtils.e("MediaEncodeManager", "Interrupted while waiting for video thread", e)
        }
        try {
            LogUtils.i("MediaEncodeManager", "Waiting for audio thread to join...")
            mAudioCodecThread?.join(2000)
            LogUtils.i("MediaEncodeManager", "Audio thread joined or timed out.")
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            LogUtils.e("MediaEncodeManager", "Interrupted while waiting for audio thread", e)
        }

        // Without a surface startEncode started no codec thread to release the codecs, so they
        // are released here.
        if (mSurface == null) {
            mVideoCodec?.release()
            mAudioCodec?.release()
        }

        // --- Muxer 处理 ---
        if (mMediaMuxer != null) {
            // 只有在已经启动的情况下，才执行 stop
            if (RecordManager.encodeStart) {
                // A failing stop is only logged so that release below is still attempted.
                try {
                    LogUtils.i("MediaEncodeManager", "Stopping MediaMuxer...")
                    mMediaMuxer?.stop()
                    LogUtils.i("MediaEncodeManager", "MediaMuxer stopped.")
                } catch (e: Exception) {
                    LogUtils.e("MediaEncodeManager", "Error stopping MediaMuxer", e)
                }
            }

            // 释放对象
            try {
                LogUtils.i("MediaEncodeManager", "Releasing MediaMuxer...")
                mMediaMuxer?.release()
                LogUtils.i("MediaEncodeManager", "MediaMuxer released.")
            } catch (e: Exception) {
                LogUtils.e("MediaEncodeManager", "Error releasing MediaMuxer", e)
            }
            finally { mMediaMuxer = null }
        }

        try {
            if (mVirtualDisplay != null) {
                LogUtils.i("MediaEncodeManager", "Releasing VirtualDisplay...")
                mVirtualDisplay?.release()
                LogUtils.i("MediaEncodeManager", "VirtualDisplay released.")
                mVirtualDisplay = null
            }
        } catch (e: Exception) {
            LogUtils.e("MediaEncodeManager", "Error releasing VirtualDisplay", e)
        }

        try {
            if (mSurface != null) {
                LogUtils.i("MediaEncodeManager", "Releasing Surface...")
                mSurface?.release()
                LogUtils.i("MediaEncodeManager", "Surface released.")
                mSurface = null
            }
        } catch (e: Exception) {
            LogUtils.e("MediaEncodeManager", "Error releasing Surface", e)
        }

        // =================================================================
        // 重置状态：只有任务ID匹配时才执行
        // =================================================================
        if (RecordManager.currentRunId == taskId) {
            // ID 匹配：说明这是点停止时的那个任务，可以重置状态
            LogUtils.i("MediaEncodeManager", "Resetting RecordManager states.")
            // Track indexes go to -1 and the stop flags to true, leaving the shared state as it is
            // between recordings.
            RecordManager.encodeStart = false
            RecordManager.isPaused = false
            RecordManager.audioStop = true
            RecordManager.videoStop = true
            RecordManager.isMuxerStop = true
            RecordManager.audioTrackIndex = -1
            RecordManager.videoTrackIndex = -1
            RecordManager.pauseStartTimeUs = 0
            RecordManager.totalPausedDurationUs = 0
        } else {
            // ID 不匹配：新任务已经开始，不修改全局状态
            LogUtils.w("MediaEncodeManager", "⚠️ 拦截！检测到新任务(ID=${RecordManager.currentRunId})，跳过资源释放，保护新录制！")
        }

        // Cleared whatever the task ID, so the next recording needs initMediaCodec and initThread
        // again.
        mVideoCodecThread = null
        mAudioCodecThread = null
        mVideoCodec = null
        mAudioCodec = null

        LogUtils.i("MediaEncodeManager", "stopEncode finished.")
    }

    /**
     * Repeated calls while paused keep the first start time; the time comes from the monotonic
     * nanoTime, in microseconds.
     */
    fun pause() {
        // 只有不处于暂停状态时才执行
        if (!RecordManager.isPaused) {
            RecordManager.isPaused =
                true // 1. 设置标志位
            // 2. 记录暂停开始时间
            RecordManager.pauseStartTimeUs =
                System.nanoTime() / 1000
        }
    }

    /**
     * Adds this pause to the running total, e.g. paused at 5000000 µs and resumed at 8500000 µs
     * adds 3500000; startEncode and stopEncode reset the total to 0. The key frame is requested
     * before the flag clears, so the first frame after the pause can be decoded on its own.
     */
    fun resume() {
        // 只有处于暂停状态时才执行
        if (RecordManager.isPaused) {
            // 1. 强制请求关键帧
            forceKeyFrame()

            // 2. 计算总停顿时长
            val nowTime = System.nanoTime() / 1000
            RecordManager.totalPausedDurationUs +=
                (nowTime - RecordManager.pauseStartTimeUs)

            // 3. 关闭暂停标志位
            RecordManager.isPaused = false
        }
    }

    /**
     * 强制请求关键帧
     * 请求视频编码器将下一帧编码成 I 帧
     */
    fun forceKeyFrame() {
        try {
            val params = Bundle()
            // A null codec makes this a no-op, and failures are only logged.
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 1)

            mVideoCodec?.setParameters(params)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.w("异常插入帧", e.message)
        }
    }
}
