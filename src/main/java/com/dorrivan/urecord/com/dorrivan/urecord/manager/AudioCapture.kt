/*
 * Captures 16-bit stereo PCM at 44100 Hz from the remote-submix source, the microphone, or both,
 * and passes each block to a CaptureListener. start chooses the recorders from an AudioSource,
 * starts them, sets the isMic and isSystem flags and launches a CaptureRunnable thread, which
 * reads in a loop until isStopRecord turns true. In the combined mode both streams are read as
 * shorts, the microphone is boosted by MIC_VOLUME_SCALE, and the two are summed with clamping into
 * little-endian bytes. stop sets the flag, joins the thread and then stops and releases the
 * recorders, after which start can run again.
 */
package com.dorrivan.urecord.com.dorrivan.urecord.manager

import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dorrivan.urecord.com.dorrivan.urecord.enum_.AudioSource
import com.dorrivan.urecord.com.dorrivan.urecord.listener.CaptureListener
import kotlin.math.max

class AudioCapture(private val context: Context) {

    //麦克风音量缩放倍数
    private val MIC_VOLUME_SCALE = 1.4F

    /**
     * Used by getMinBufferSize and by every AudioRecord built in start, so the buffer size always
     * matches the recorders' format.
     */
    private val SAMPLE_RATE = 44100 //采样率
    /**
     * Remote-submix recorder. It is created only for Internal or the combined mode, and stop sets
     * it back to null.
     */
    private var mAudioRecord: AudioRecord? = null //录音源
    private var mThread: Thread? = null

    /**
     * Set together with isSystem by start. CaptureRunnable reads the pair when it sizes its
     * buffers and again on every pass: both true means mix, only isMic means microphone alone, and
     * anything else means the internal recorder.
     */
    private var isMic = false

    private var isSystem = true

    // 录音配置参数
    private val CHANNEL_CONFIGS = AudioFormat.CHANNEL_IN_STEREO // 设置立体声录音
    /**
     * Each sample is a 16-bit short, or two bytes. This is why the mixed path halves bufferSize
     * for its ShortArrays and doubles sample counts back into bytes.
     */
    private val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT

    // 获取录音的最小缓冲区大小
    private var bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIGS, AUDIO_FORMAT)

    private var mCaptureListener: CaptureListener? = null  //读取每一帧音频

    //是否停止录制
    @Volatile
    private var isStopRecord = true

    //是否开始录制
    private var isStartRecord = false

    /**
     * Microphone recorder. In the combined mode it is paired with mAudioRecord, and stop releases
     * it and sets it to null.
     */
    private var mAudioRecordMic: AudioRecord? = null


    /**
     * The capture thread checks the listener on every pass, so it can be set or replaced during
     * capture. Blocks read while it is null are dropped.
     */
    fun setCaptureListener(captureListener: CaptureListener) {
        mCaptureListener = captureListener
    }
    /**
     * Builds and starts the recorders for audioSource, then launches the capture thread. If it
     * returns early because of an earlier start, a rejected format or a missing RECORD_AUDIO
     * permission, isStartRecord stays false and the call can be retried.
     */
    fun start(audioSource: AudioSource) {
        // 录制已经开启的情况下不再开启本地录制线程
        if (isStartRecord) {
            // A second call while capturing leaves the running recorders and thread untouched.
            LogUtils.w("音频问题", "音频录制已经开启")
            return
        }

// 配置音频录制参数
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIGS, AUDIO_FORMAT)

        //判断参数是否有效
        if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
            // getMinBufferSize reports ERROR_BAD_VALUE when this rate, channel mask and format
            // combination is not supported.
            LogUtils.w("音频问题", "参数无效")
            return
        }
        // 检查录音权限
        if (ActivityCompat.checkSelfPermission(
                context,
                android.Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            LogUtils.w("音频问题", "没有录音权限")
            return
        }
        // Internal only: a single REMOTE_SUBMIX recorder. Even if its initialisation fails, the
        // thread below is still started.
        if (audioSource == AudioSource.Internal) {
            isMic = false
            isSystem = true
            mAudioRecord = AudioRecord(
                MediaRecorder.AudioSource.REMOTE_SUBMIX,
                SAMPLE_RATE,
                CHANNEL_CONFIGS,
                AUDIO_FORMAT,
                bufferSize
            )
            if (mAudioRecord!!.getState() == AudioRecord.STATE_UNINITIALIZED) {
                // 录音初始化不成功
                LogUtils.w("音频问题", "本地音频初始化失败")
                ToastUtils.showLong("Internal Audio source initialization failed, which will prevent sound recording. Please check if any background applications are using the audio source.")

            } else {
                // A recorder that failed to initialise is not started; its reads fail and give
                // silence.
                mAudioRecord!!.startRecording()
            }
        } else if (audioSource == AudioSource.MIC) {
            isMic = true
            isSystem = false
            // 初始化AudioRecord

            mAudioRecordMic = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE,
                CHANNEL_CONFIGS,
                AUDIO_FORMAT,
                bufferSize
            )
            if (mAudioRecordMic!!.getState() == AudioRecord.STATE_UNINITIALIZED) {
                // 录音初始化不成功
                LogUtils.w("音频问题", "麦克风音频初始化失败")
                ToastUtils.showLong("MIC Audio source initialization failed, which will prevent sound recording. Please check if any background applications are using the audio source.")

            } else {
                mAudioRecordMic!!.startRecording()
            }

        } else if (audioSource == AudioSource.Inernal_And_Mic) {
            // Combined mode: both recorders are created before either one is checked, and each is
            // started or reported on its own. One source can therefore run while the other failed.
            isMic = true
            isSystem = true

            mAudioRecord = AudioRecord(
                MediaRecorder.AudioSource.REMOTE_SUBMIX,
                SAMPLE_RATE,
                CHANNEL_CONFIGS,
                AUDIO_FORMAT,
                bufferSize
            )

            mAudioRecordMic = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE,
                CHANNEL_CONFIGS,
                AUDIO_FORMAT,
                bufferSize
            )
            if (mAudioRecord!!.state == AudioRecord.STATE_UNINITIALIZED) {
                // 录音初始化不成功
                LogUtils.w("音频问题", "本地音频初始化失败")
                ToastUtils.showLong("Internal Audio source initialization failed, which will prevent sound recording. Please check if any background applications are using the audio source.")

            } else {
                mAudioRecord!!.startRecording()
            }
            if (mAudioRecordMic!!.state == AudioRecord.STATE_UNINITIALIZED) {
                // 录音初始化不成功
                LogUtils.w("音频问题", "麦克风音频初始化失败")
                ToastUtils.showLong("MIC Audio source initialization failed, which will prevent sound recording. Please check if any background applications are using the audio source.")
            } else {
                mAudioRecordMic!!.startRecording()
            }
            // This is logged whether or not either recorder actually started.
            LogUtils.w("音频问题", "成功启动")
        } else {
            // Mute, the remaining value: capture is marked as started but no recorder or thread is
            // created, so no blocks are delivered and stop has no recorder to release.
            isStopRecord = false
            isStartRecord = true
            isMic = false
            isSystem = false
            return
        }
        // The flag is cleared before the thread starts, otherwise the thread's first loop check
        // would exit at once. isStartRecord is set last.
        isStopRecord = false
        mThread = Thread(CaptureRunnable())
        mThread?.start()
        isStartRecord = true
    }

    /**
     * Runs on mThread. It allocates buffers once for the chosen mode, then repeats read, optional
     * mixing, the listener call and a 10 ms sleep until isStopRecord is true.
     */
    private inner class CaptureRunnable : Runnable {
        override fun run() {
            var readSize = 0
            var mixedBuffer: ByteArray? = null
            var systemSamples: ShortArray? = null
            var micSamples: ShortArray? = null
            var systemBuffer: ByteArray? = null
            var micBuffer: ByteArray? = null
            // Mixing needs sample arithmetic, so bufferSize bytes become bufferSize / 2 shorts.
            // For example, 3528 bytes gives arrays of 1764 shorts. The single-source modes pass
            // bytes through unchanged.
            if (isMic && isSystem) {
                systemSamples = ShortArray(bufferSize / 2)
                micSamples = ShortArray(bufferSize / 2)
            } else if (isMic) {
                micBuffer = ByteArray(bufferSize)
            } else {
                systemBuffer = ByteArray(bufferSize)
            }

            LogUtils.w("音频选择", isMic, isSystem, isStopRecord)
            while (!isStopRecord) {
                if (isMic && isSystem) {
                    val systemRead = mAudioRecord!!.read(systemSamples!!, 0, systemSamples.size)

                    // A non-positive read, meaning an error code or nothing read, is replaced by a
                    // full block of silence. The mix therefore always gets a full-length block
                    // from this source.
                    val systemReadSize = if (systemRead > 0) {
                        systemRead
                    } else {
                        systemSamples.fill(0)
                        systemSamples.size
                    }

                    val micRead = mAudioRecordMic!!.read(micSamples!!, 0, micSamples.size)
                    val micReadSize = if (micRead > 0) {
                        micRead
                    } else {
                        micSamples.fill(0)
                        micSamples.size
                    }

                    // Boosts the microphone in place before mixing. scaleValues returns the same
                    // array, so this reassignment keeps the same reference.
                    micSamples = scaleValues(micSamples, micReadSize, MIC_VOLUME_SCALE)
                    // Byte count of the longer block, all of which is mixed: 1764 and 1700 shorts
                    // give 3528 bytes.
                    readSize = maxOf(systemReadSize, micReadSize) * 2
                    // 混合系统音频与麦克风音频
                    mixedBuffer = addAndConvertBuffers(systemSamples, systemReadSize, micSamples, micReadSize)
                } else if (isMic) {
                    // Microphone only: bytes are delivered unchanged, without the MIC_VOLUME_SCALE
                    // boost. A failed read yields a zero-filled full buffer.
                    readSize = mAudioRecordMic!!.read(micBuffer!!, 0, micBuffer.size)
                    readSize = if (readSize > 0) {
                        readSize
                    } else {
                        micBuffer.fill(0)
                        micBuffer.size
                    }
                } else {

                    // Internal source, which is also the path whenever isMic is false.
                    readSize = mAudioRecord!!.read(systemBuffer!!, 0, systemBuffer.size)
                    readSize = if (readSize > 0) {
                        readSize
                    } else {
                        systemBuffer.fill(0)
                        systemBuffer.size
                    }
                }
                // The single-source buffers are reused and overwritten on the next pass, so a
                // listener that keeps the array after the call must copy it. The mixed buffer is a
                // new array on each pass.
                if (mCaptureListener != null && readSize > 0) {
                    if (isMic && isSystem) {
                        mCaptureListener?.onCaptureListener(mixedBuffer!!, readSize)
                    } else if (isMic) {
                        mCaptureListener?.onCaptureListener(micBuffer!!, readSize)
                    } else {
                        mCaptureListener?.onCaptureListener(systemBuffer!!, readSize)
                    }

                }
                // isStopRecord is checked once per pass, so stop's join can wait for one blocking
                // read plus this sleep.
                Thread.sleep(10)
            }
        }

        /**
         * Multiplies the first len samples in place and clamps the result to the 16-bit range;
         * toInt truncates toward zero. Example: 1001 × 1.4 gives 1401, and 30000 × 1.4 exceeds the
         * range and clamps to 32767.
         */
        private fun scaleValues(buffer: ShortArray, len: Int, scale: Float): ShortArray {
            for (j in 0 until len) {
                var scaled = (buffer[j] * scale).toInt()
                if (scaled > Short.MAX_VALUE) {
                    scaled = Short.MAX_VALUE.toInt()
                } else if (scaled < Short.MIN_VALUE) {
                    scaled = Short.MIN_VALUE.toInt()
                }
                buffer[j] = scaled.toShort()
            }
            return buffer
        }


        /**
         * Adds the blocks sample by sample over the longer count, copies the longer one alone past
         * the end of the shorter, clamps each sum and writes it as low byte then high byte.
         * Example: 20000 + 20000 clamps to 32767, stored as 0xFF then 0x7F. Counts 1764 and 1700
         * give 3528 bytes, and the last 64 samples come from the first block only.
         */
        private fun addAndConvertBuffers(first: ShortArray, firstCount: Int, second: ShortArray, secondCount: Int): ByteArray {

            val readSize = max(firstCount, secondCount)
            if (readSize < 0) return ByteArray(0)

            val bytes = ByteArray(readSize * 2)
            var summed: Int

            for (i in 0 until readSize) {
                summed = when {
                    i >= firstCount ->  second[i].toInt()
                    i >= secondCount ->  first[i].toInt()
                    else -> first[i] + second[i]
                }

                if (summed > Short.MAX_VALUE) {
                    summed = Short.MAX_VALUE.toInt()
                } else if (summed < Short.MIN_VALUE) {
                    summed = Short.MIN_VALUE.toInt()
                }

                // 小端序写入
                bytes[i * 2] = (summed and 0xFF).toByte()
                // shr is an arithmetic shift, so a negative sum keeps its sign bits in the high
                // byte, and the mask keeps eight bits. Example: -1 gives 0xFF for both bytes.
                bytes[i * 2 + 1] = ((summed shr 8) and 0xFF).toByte()
            }

            return bytes
        }

        /**
         * Builds each short from a low byte followed by a high byte. Masking with 0xFF stops a
         * negative byte from sign-extending. Example: 0x34, 0x12 gives 0x1234. Odd-length input
         * fails the require with IllegalArgumentException.
         */
        private fun byteArrayToShortArrayLittleEndian(bytes: ByteArray): ShortArray {
            require(bytes.size % 2 == 0) { "ByteArray length must be even" }

            return ShortArray(bytes.size / 2) { index ->
                ((bytes[index * 2].toInt() and 0xFF) or ((bytes[index * 2 + 1].toInt() and 0xFF) shl 8)).toShort()
            }
        }


        // 反向转换函数
        private fun shortArrayToByteArrayLittleEndian(shorts: ShortArray): ByteArray {
            // Even indexes take the low byte of shorts[i / 2] and odd indexes take the high byte,
            // because toByte keeps only the lowest eight bits.
            val bytes = ByteArray(shorts.size * 2)

            for (i in bytes.indices) {
                val shortValue = shorts[i / 2].toInt()

                bytes[i] = if (i % 2 == 0) {
                    shortValue.toByte()
                } else {
                    (shortValue shr 8).toByte()
                }
            }

            return bytes
        }
    }

    /**
     * Acts only after start has marked capture as started. It blocks the caller until the capture
     * thread ends, then frees both recorders.
     */
    fun stop() {
        LogUtils.w("修复问题", isStopRecord)
        if (!isStartRecord) {
            LogUtils.w("音频问题", "音频录制没有开启")
            return
        }
        // Makes the capture loop exit after its current iteration, which is waited for so the
        // thread never reads a recorder released below.
        isStopRecord = true
        mThread?.join()
        LogUtils.w("修复问题", "音频停止")
        // A recorder that failed to initialise was never started, and stop() throws on it.
        if (mAudioRecord?.state == AudioRecord.STATE_INITIALIZED) mAudioRecord?.stop()
        // Released whether or not it initialised, then set to null so nothing refers to the freed
        // recorder.
        mAudioRecord?.release()
        mAudioRecord = null

        if (mAudioRecordMic?.state == AudioRecord.STATE_INITIALIZED) mAudioRecordMic?.stop()
        mAudioRecordMic?.release()
        mAudioRecordMic = null
        // Cleared last, so start refuses to begin a new capture until the old recorders have been
        // released.
        isStartRecord = false
    }


}
