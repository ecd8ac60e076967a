/*
 * Drains encoded audio from a MediaCodec on its own thread and writes it into a MediaMuxer that is
 * shared with a video thread through RecordManager. When the codec reports its output format, the
 * thread adds the audio track and starts the muxer once RecordManager holds both track indexes.
 * After that, each non-empty buffer has its timestamp rebased to the first written frame, minus
 * total paused time, and forced to rise strictly before it is written. Construct the thread (this
 * resets the shared audio index), start it, and call stopAudioCodec to end it. Cleanup, setting
 * audioStop and the listener callback all run on this thread.
 */
package com.dorrivan.urecord.com.dorrivan.urecord.thread

import android.media.MediaCodec
import android.media.MediaMuxer
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.urecord.com.dorrivan.urecord.listener.MediaMuxerChangeListener
import com.dorrivan.urecord.com.dorrivan.urecord.manager.RecordManager
import java.io.File
import java.nio.Buffer

/**
 * 音频
 */
class AudioCodecThread(
    private var audioCodec: MediaCodec?,
    private var bufferInfo: MediaCodec.BufferInfo?,
    private var mediaMuxer: MediaMuxer?,
    private val listener: MediaMuxerChangeListener,
    private val targetFile: File // 未使用
) : Thread() {
    // isStop 标志用于控制线程的生命周期。当设为 true 时，线程应尽快优雅地终止。
    // 使用 @Volatile 保证多线程环境下的可见性。
    // It starts false and run() does not reset it, so a stop asked for before run() begins is kept.
    @Volatile
    private var isStop = false
    /**
     * Stays at -1 until the first non-empty frame after the muxer has started and while not
     * paused, so that frame becomes time zero.
     */
    private var firstPts = -1L
    /**
     * Writes check this copy rather than RecordManager.audioTrackIndex, which the constructor of
     * another AudioCodecThread could reset.
     */
    private var myTrackIndex = -1

    /**
     * While this is -1 nothing has been written, which lets a negative timestamp clamp to 0
     * instead of to last plus 10.
     */
    private var lastWrittenPtsUs = -1L // 上一次写入muxer的PTS，用于确保时间戳单调递增

    /**
     * Until this thread adds its track, the shared index reads -1, so neither thread can start the
     * muxer early.
     */
    init {
        // 在构造函数中重置音频轨道索引
        RecordManager.audioTrackIndex = -1
    }

    override fun run() {
        // The thread was built without a Runnable, so this call does nothing.
        super.run()
        LogUtils.w("AudioCodecThreadLog", "AudioCodecThread start")

        // 启动音频编码器，失败则退出
        try {
            audioCodec?.start()
        } catch (e: Exception) {
            LogUtils.e("AudioCodecThreadLog", "audioCodec.start() failed", e)
            // The loop then breaks on its first check, but cleanup still runs, so release() is
            // still called.
            isStop = true
        }

        while (true) {
            // 检查是否需要停止（主循环退出）
            if (isStop) {
                break
            }

            // 确保编解码器和数据结构已初始化
            if (audioCodec == null || bufferInfo == null || mediaMuxer == null) {
                LogUtils.e(
                    "AudioCodecThreadLog",
                    "Codec, BufferInfo, or Muxer is null, stopping thread."
                )
                isStop = true
                break
            }

            // 获取编码输出缓冲区
            val outputBufferIndex: Int = try {
                // The timeout is in microseconds, so each poll blocks for at most 1 ms and stop
                // requests are noticed quickly.
                audioCodec!!.dequeueOutputBuffer(bufferInfo!!, 1000)
            } catch (e: Exception) {
                LogUtils.e("AudioCodecThreadLog", "dequeueOutputBuffer failed", e)
                isStop = true
                // With isStop set, the check at the top of the loop breaks out on the next pass.
                continue
            }

            // 处理格式变化（添加音频轨道）
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                try {
                    // The format is only complete after INFO_OUTPUT_FORMAT_CHANGED, so the track
                    // cannot be added earlier.
                    myTrackIndex = mediaMuxer!!.addTrack(audioCodec!!.outputFormat)
                    RecordManager.audioTrackIndex = myTrackIndex
                    LogUtils.i("AudioCodecThreadLog", "Audio track added, index: ${RecordManager.audioTrackIndex}")

                    // 重要逻辑：Muxer的启动由视频线程或确保两个轨道都已添加后的任一线程触发。
                    // 如果Muxer未启动，且音视频轨道均已添加，则尝试启动。
                    if (RecordManager.audioTrackIndex != -1 && RecordManager.videoTrackIndex != -1 && !RecordManager.encodeStart) {
                        try {
                            // Setting encodeStart right after start() keeps the other thread's
                            // identical check from calling start() a second time.
                            mediaMuxer?.start()
                            RecordManager.encodeStart = true
                            LogUtils.i("AudioCodecThreadLog", "MediaMuxer started by Audio thread.")
                        } catch (e: IllegalStateException) {
                            LogUtils.e("AudioCodecThreadLog", "MediaMuxer start failed", e)
                            isStop = true
                        }
                    }
                } catch (e: Exception) {
                    LogUtils.e(
                        "AudioCodecThreadLog",
                        "Error adding audio track or starting muxer",
                        e
                    )
                    // Any failure from addTrack or start ends the thread instead of writing to a
                    // muxer that lacks the track.
                    isStop = true
                }
            }
            // 处理没有可用输出缓冲区的情况，短暂休眠以避免CPU空转
            else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                try {
                    // Without this, the loop would spin with a 1 ms poll whenever the codec has no
                    // output.
                    sleep(10) // 避免忙等待
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag that catching InterruptedException clears.
                    currentThread().interrupt()
                    LogUtils.w("AudioCodecThreadLog", "Thread interrupted during sleep.")
                    isStop = true
                }
                continue // 跳过当前循环，重新尝试获取缓冲区
            }
            // 处理有可用的输出缓冲区
            else if (outputBufferIndex >= 0) {
                // 如果处于暂停状态，释放输出缓冲区并跳过数据处理，但不写入 Muxer。
                if (RecordManager.isPaused) {
                    try {
                        // Paused frames are dropped outright; the gap they leave is subtracted
                        // later through totalPausedDurationUs.
                        audioCodec?.releaseOutputBuffer(outputBufferIndex, false)
                    } catch (e: Exception) {
                        LogUtils.e(
                            "AudioCodecThreadLog",
                            "Error releasing output buffer while paused",
                            e
                        )
                    }
                    continue // 暂停时跳过本次循环，不写入文件
                }
                // 如果编码尚未开始（Muxer未启动），释放输出缓冲区，避免干扰。
                if (!RecordManager.encodeStart) {
                    try {
                        // Frames encoded before the muxer starts are discarded, so firstPts comes
                        // from the first frame after start.
                        audioCodec?.releaseOutputBuffer(outputBufferIndex, false)
                        sleep(10) // 避免忙等待
                    } catch (e: Exception) {
                        LogUtils.e(
                            "AudioCodecThreadLog",
                            "Error releasing output buffer before muxer start or during sleep",
                            e
                        )
                    }
                    continue // 跳过Muxer写入
                }

                if (bufferInfo == null) {
                    LogUtils.e("AudioCodecThreadLog", "BufferInfo became null unexpectedly.")
                    isStop = true
                    continue
                }

                // 写入混合器
                val encodedData = try {
                    audioCodec?.getOutputBuffer(outputBufferIndex)
                } catch (e: Exception) {
                    LogUtils.e("AudioCodecThreadLog", "getOutputBuffer failed", e)
                    null
                }

                // A null buffer cannot be written, but its index must still go back to the codec,
                // or the codec runs out of output slots.
                if (encodedData == null) {
                    LogUtils.e(
                        "AudioCodecThreadLog",
                        "getOutputBuffer returned null for index $outputBufferIndex"
                    )
                    try {
                        audioCodec?.releaseOutputBuffer(outputBufferIndex, false)
                    } catch (e: Exception) {
                        LogUtils.e(
                            "AudioCodecThreadLog",
                            "Error releasing output buffer after null buffer",
                            e
                        )
                    }
                    continue
                }
                // 仅处理有实际数据的缓冲区。
                if (bufferInfo!!.size != 0) {
                    // 仅在编码流开始后写入数据并更新PTS（presentation time stamp，呈现时间戳）。
                    if (firstPts == -1L) {
                        // 对第一帧数据进行有效性检查。
                        if (bufferInfo!!.presentationTimeUs < 0L) {
                            // 跳过无效的初始帧。
                            LogUtils.w(
                                "AudioCodecThreadLog",
                                "Skipping frame with invalid initial pts: ${bufferInfo!!.presentationTimeUs}"
                            )
                            // firstPts stays -1, so the next non-empty frame is tried as the first
                            // frame.
                            try {
                                audioCodec?.releaseOutputBuffer(outputBufferIndex, false)
                            } catch (e: Exception) {
                            }
                            continue
                        }
                        firstPts = bufferInfo!!.presentationTimeUs
                        LogUtils.i("AudioCodecThreadLog", "First audio pts: $firstPts")
                    }
                    // 确保 firstPts 已被设置
                    if (firstPts == -1L) {
                        LogUtils.w(
                            "AudioCodecThreadLog",
                            "First pts not set, skipping frame."
                        )
                        // This only runs if the branch above left firstPts at -1.
                        try {
                            audioCodec?.releaseOutputBuffer(outputBufferIndex, false)
                        } catch (e: Exception) {
                        }
                        continue
                    }

                    // 计算当前帧的新的 presentationTimeUs。
                    // 新 PTS 等于原始PTS减去第一帧的PTS，再减去所有已暂停的总时长。
                    val originalPts = bufferInfo!!.presentationTimeUs
                    // Example: original 5,000,000, first 1,000,000, paused 500,000 gives 3,500,000
                    // µs.
                    var timestamp = originalPts - firstPts - RecordManager.totalPausedDurationUs

                    // 确保时间戳单调递增。
                    if (lastWrittenPtsUs >= 0 && timestamp <= lastWrittenPtsUs) {
                        // 如果新的 PTS 小于或等于上一个已写入帧的 PTS，
                        // 则将其调整为上一个 PTS 加一个小增量（10微秒）。
                        LogUtils.w(
                            "AudioCodecThreadLog",
                            "Timestamp non-monotonic! Adjusted $timestamp -> ${lastWrittenPtsUs + 10}. Original: $originalPts, LastWritten: $lastWrittenPtsUs"
                        )
                        // Example: last written 3,500,000 and new 3,499,990 gives 3,500,010.
                        timestamp = lastWrittenPtsUs + 10 // 确保时间戳严格递增
                    }

                    // 如果调整后的时间戳为负数，则将其设为0（已有写入时设为上一个 PTS 加10微秒）
                    if (timestamp < 0) {
                        LogUtils.w("AudioCodecThreadLog", "Adjusted timestamp is negative ($timestamp), setting to 0. Original: $originalPts, First: $firstPts, Paused: ${RecordManager.totalPausedDurationUs}, LastWritten: $lastWrittenPtsUs")
                        // A negative value with nothing written yet becomes 0. Otherwise it
                        // becomes last plus 10, keeping the strict increase.
                        timestamp = if (lastWrittenPtsUs >= 0) lastWrittenPtsUs + 10 else 0
                    }

                    // BufferInfo is overwritten in place; the next dequeueOutputBuffer refills it.
                    bufferInfo!!.presentationTimeUs = timestamp

                    // 设置 BufferInfo 的数据偏移量和大小，以正确读取编码数据。
                    (encodedData as Buffer).position(bufferInfo!!.offset)
                    (encodedData as Buffer).limit(bufferInfo!!.offset + bufferInfo!!.size)

                    // A failed write is logged and the frame is lost. lastWrittenPtsUs keeps its
                    // old value and the loop goes on.
                    try {
                        // 仅当Muxer和轨道索引有效时才写入数据。
                        if (mediaMuxer != null && myTrackIndex != -1) {
                            mediaMuxer!!.writeSampleData(myTrackIndex, encodedData, bufferInfo!!)
                            // This is updated only after a successful write, so the ordering check
                            // compares against what the muxer actually holds.
                            lastWrittenPtsUs = timestamp // 更新上一次写入的时间戳
                        } else {
                            // 如果Muxer或轨道索引无效，丢弃帧以避免崩溃或错误。
                            LogUtils.e(
                                "AudioCodecThreadLog",
                                "Muxer or audioTrackIndex invalid, cannot write sample data.",
                                mediaMuxer,
                                RecordManager.audioTrackIndex
                            )
                        }
                    } catch (e: Exception) {
                        LogUtils.e("AudioCodecThreadLog", "Muxer writeSampleData failed", e)
                    }
                }

                // 释放输出缓冲区以供编解码器重用。
                try {
                    // Both written frames and zero-size buffers are returned here.
                    audioCodec?.releaseOutputBuffer(outputBufferIndex, false)
                } catch (e: Exception) {
                    LogUtils.e("AudioCodecThreadLog", "Error releasing output buffer", e)
                }
            } else {
                // 这是其他意料之外的 outputBufferIndex 值，打印警告。
                LogUtils.w(
                    "AudioCodecThreadLog",
                    "Unhandled dequeueOutputBuffer result: $outputBufferIndex"
                )
                // Other negative codes, such as INFO_OUTPUT_BUFFERS_CHANGED, end up here and are
                // only logged before the next poll.
                sleep(10) // 短暂休眠以避免因意外循环造成CPU空转
            }
        } // end of while(true) loop


        // --- 线程释放和清理 ---
        try {
            // Cleanup runs however the loop ended: stop, then release, which runs even if stop
            // throws, and then the reference is dropped.
            audioCodec?.stop()
            LogUtils.e("AudioCodecThreadLog", "stopping/releasing audio codec")
        } catch (e: Exception) {
            LogUtils.e("AudioCodecThreadLog", "Error stopping/releasing audio codec", e)
        } finally {
            // This sits in finally, so release() runs even when stop() throws, for example when
            // start() had failed.
            audioCodec?.release()
            audioCodec = null // 清除编解码器引用。
        }

        // 通知 RecordManager 音频编码已结束。
        RecordManager.audioStop = true
        // audioStop is set on this same thread just before the call, so the listener already sees
        // it. The muxer is not stopped here; it is handed over with the value 1.
        listener.onMediaMuxerChangeListener(1, mediaMuxer) // 通知监听器音频编码已结束。
        LogUtils.i("AudioCodecThreadLog", "Audio encoding loop finished.")
    }

    // 外部调用此方法来停止线程的运行。
    fun stopAudioCodec() {
        LogUtils.i("AudioCodecThreadLog", "stopAudioCodec called")
        // This only sets the flag. The loop exits at its next check, within about one poll or one
        // 10 ms sleep, and cleanup runs on the codec thread, so a caller that needs it finished
        // must join.
        isStop = true
    }
}
