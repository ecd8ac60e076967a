package com.dorrivan.urecord.com.dorrivan.urecord.thread

import android.media.MediaCodec
import android.media.MediaMuxer
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.urecord.com.dorrivan.urecord.listener.MediaMuxerChangeListener
import com.dorrivan.urecord.com.dorrivan.urecord.manager.RecordManager
import java.io.File

/**
 * Drains encoded frames from videoCodec into mediaMuxer on its own thread, sharing track indexes
 * and pause and start flags through RecordManager. It stops and releases the codec itself, but on
 * exit the muxer is handed to the listener rather than released here.
 */
class VideoCodecThread(
    private var videoCodec: MediaCodec?,
    private var bufferInfo: MediaCodec.BufferInfo?,
    private var mediaMuxer: MediaMuxer?,
    private val listener: MediaMuxerChangeListener,
    private val targetFile: File
) : Thread() {

    /**
     * dequeueOutputBuffer takes microseconds: 10000 is 10 ms.
     */
    val TIMEOUT_US = 10000 // 10ms timeout

    // It starts false and run() does not reset it, so a stop asked for before run() begins is kept.
    @Volatile
    private var isStop = false

    // --- Timestamp Control ---
    // First video frame's PTS (absolute, in microseconds)
    private var firstPts = -1L
    // Last written timestamp (relative to the first frame, adjusted for pause, in microseconds)
    private var lastWrittenPtsUs = -1L

    /**
     * Clears any track index left from an earlier recording, so the muxer start check cannot pass
     * on a stale value.
     */
    init {
        // Reset video track index in manager when thread is created
        RecordManager.videoTrackIndex = -1
    }

    override fun run() {
        super.run()
        try {
            videoCodec?.start()
        } catch (e: Exception) {
            LogUtils.e("VideoCodecThread", "videoCodec.start() failed", e)
            // A start failure falls straight into the cleanup branch, so the listener still gets
            // its callback.
            isStop = true // Stop thread if codec fails to start
        }


        while (true) {
            // Error paths only set isStop, so every exit runs through here: the codec is stopped
            // and released once, then videoStop and the listener callback with 0 signal
            // completion.
            if (isStop) {
                try {
                    videoCodec?.stop()
                } catch (e: Exception) {
                    LogUtils.e("VideoCodecThread", "Error stopping/releasing video codec", e)
                } finally {
                    videoCodec?.release() // Released even when stop throws
                    videoCodec = null // Ensure it's null after release
                }
                RecordManager.videoStop = true
                listener.onMediaMuxerChangeListener(0, mediaMuxer)
                LogUtils.i("VideoCodecThread", "Video encoding loop finished.")
                break // Exit while loop
            }

            // Ensure codec, buffer info, and muxer are available before proceeding
            if (videoCodec == null || bufferInfo == null || mediaMuxer == null) {
                LogUtils.e("VideoCodecThread", "Codec, BufferInfo, or Muxer is null, stopping thread.")
                isStop = true
                continue
            }

            val index = try {
                videoCodec!!.dequeueOutputBuffer(bufferInfo!!, TIMEOUT_US.toLong())
            } catch (e: Exception) {
                LogUtils.e("VideoCodecThread", "dequeueOutputBuffer failed", e)
                isStop = true // Stop thread on error
                continue
            }


            when (index) {
                MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    // No output available yet, sleep briefly
                    try {
                        sleep(10) // Sleep for a short duration
                    } catch (e: InterruptedException) {
                        // sleep clears the interrupt flag, so it is set again before stopping.
                        currentThread().interrupt() // Preserve interrupt status
                        LogUtils.w("VideoCodecThread", "Thread interrupted during sleep.")
                        isStop = true
                    }
                    continue // Skip to next iteration
                }


                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    try {
                        // addTrack must come before MediaMuxer.start(). The muxer is started here
                        // only if the audio track index is already set and it has not been started
                        // yet.
                        RecordManager.videoTrackIndex = mediaMuxer!!.addTrack(videoCodec!!.outputFormat)
                        LogUtils.i("VideoCodecThread", "Video track added, index: ${RecordManager.videoTrackIndex}")


                        // Start muxing only when both audio and video tracks are added
                        // and muxer hasn't been started yet
                        if (RecordManager.audioTrackIndex != -1 && RecordManager.videoTrackIndex != -1 && !RecordManager.encodeStart) {
                            try {
                                mediaMuxer?.start() // Start the muxer
                                // This flag also gates every output frame further down.
                                RecordManager.encodeStart = true
                                LogUtils.i("VideoCodecThread", "MediaMuxer started by Video thread.")

                            } catch (e: IllegalStateException) {
                                LogUtils.e(
                                    "VideoCodecThread",
                                    "MediaMuxer start failed",
                                    e
                                )
                                isStop = true // Stop thread on error
                            }
                        }

                    } catch (e: Exception) {
                        LogUtils.e("VideoCodecThread", "Error adding video track or starting muxer", e)
                        isStop = true // Stop thread on error
                    }
                }


                else -> {
                    if (index >= 0) { // Valid output buffer index
                        // --- Handle Pause ---
                        if (RecordManager.isPaused) {
                            // Paused frames are released unrendered and dropped. The gap they
                            // leave is removed through totalPausedDurationUs in the timestamp
                            // step.
                            try {
                                videoCodec?.releaseOutputBuffer(index, false)
                            } catch (e: Exception) {
                                LogUtils.e("VideoCodecThread", "Error releasing output buffer while paused", e)
                                isStop = true
                                continue
                            }
                            continue // Skip writing sample
                        }

                        // --- Handle Muxer Not Ready ---
                        if (!RecordManager.encodeStart) {
                            // The buffer is kept, not dropped, until the muxer starts: the first
                            // frames hold the key frame the file has to begin with, and the next
                            // one may be seconds away.
                            try {
                                while (!RecordManager.encodeStart && !isStop) sleep(10) // Wait for muxer to be ready
                            } catch (e: Exception) {
                                LogUtils.e("VideoCodecThread", "Interrupted while waiting for muxer start", e)
                                isStop = true
                            }
                            // Stopping the codec in the cleanup takes the buffer back.
                            if (isStop) continue
                        }


                        // --- Process Output Buffer ---
                        if (bufferInfo == null) {
                            LogUtils.e("VideoCodecThread", "BufferInfo became null unexpectedly.")
                            isStop = true
                            continue
                        }


                        val encodedData = try {
                            videoCodec?.getOutputBuffer(index)
                        } catch (e: Exception) {
                            LogUtils.e("VideoCodecThread", "getOutputBuffer failed", e)
                            // A failed lookup is handled like a null buffer: released and skipped
                            // without stopping the thread.
                            null // Treat as null data
                        }


                        if (encodedData == null) {
                            LogUtils.e("VideoCodecThread", "getOutputBuffer returned null for index $index")
                            try { videoCodec?.releaseOutputBuffer(index, false) } catch (e: Exception) { LogUtils.e("VideoCodecThread", "Error releasing output buffer after null buffer", e); isStop = true }
                            continue
                        }


                        // Skip empty buffers
                        if (bufferInfo!!.size == 0) {
                            // Zero-size output has no sample data to write.
                            try { videoCodec?.releaseOutputBuffer(index, false) } catch (e: Exception) { LogUtils.e("VideoCodecThread", "Error releasing output buffer", e); isStop = true }
                            continue
                        }


                        // --- Timestamp Adjustment ---
                        // 1. Capture the first valid PTS (absolute, in microseconds)
                        if (firstPts == -1L) {
                            // Frames with a negative PTS before the first valid one are dropped,
                            // so firstPts is never negative.
                            if (bufferInfo!!.presentationTimeUs >= 0) {
                                firstPts = bufferInfo!!.presentationTimeUs
                                LogUtils.i(
                                    "VideoCodecThread",
                                    "First video pts: $firstPts"
                                )
                            } else {
                                LogUtils.w(
                                    "VideoCodecThread",
                                    "Skipping frame with invalid initial pts: ${bufferInfo!!.presentationTimeUs}"
                                )
                                try { videoCodec?.releaseOutputBuffer(index, false) } catch (e: Exception) { }
                                continue
                            }
                        }


                        if (firstPts == -1L) { // Should not happen if logic above is correct, but safety check
                            LogUtils.w("VideoCodecThread", "First pts not set, skipping frame.")
                            try { videoCodec?.releaseOutputBuffer(index, false) } catch (e: Exception) { }
                            continue
                        }


                        // 2. Calculate adjusted PTS (relative to first, minus paused time)
                        val originalPts = bufferInfo!!.presentationTimeUs
                        // Shifts the codec clock so the first written frame starts near zero and
                        // paused time is removed. For example, original 8_000_000, first 5_000_000
                        // and paused 1_000_000 give 2_000_000.
                        val adjustedPts = originalPts - firstPts - RecordManager.totalPausedDurationUs
                        var finalPtsForMuxer = adjustedPts // Start with calculated value


                        // 3. Enforce Monotonicity (Strict increasing timestamp for muxer)
                        //    Ensure the new timestamp is greater than the last one written.
                        if (lastWrittenPtsUs >= 0 && adjustedPts <= lastWrittenPtsUs) {
                            // If the adjusted timestamp is not increasing, move it slightly forward.
                            val timeIncrementUs: Long = 10 // Small increment in microseconds
                            // The muxer needs increasing timestamps, so a repeated or earlier
                            // value is pushed 10us past the last written one. For example, last
                            // 2_000_000 and adjusted 1_999_990 give 2_000_010.
                            finalPtsForMuxer = lastWrittenPtsUs + timeIncrementUs
                            LogUtils.w("VideoCodecThread",
                                "Timestamp non-monotonic! Adjusted $adjustedPts -> $finalPtsForMuxer. " +
                                        "Original: $originalPts, LastWritten: $lastWrittenPtsUs")
                        }


                        // 4. Final Safety Check for Negative Timestamp
                        if (finalPtsForMuxer < 0) {
                            // Once a frame has been written, step 3 already keeps the value at
                            // least 10us above it. So in practice this only turns a negative first
                            // frame, such as one with pause time subtracted before it, into 0.
                            LogUtils.w("VideoCodecThread",
                                "Adjusted timestamp is negative ($finalPtsForMuxer), setting to 0. " +
                                        "Original: $originalPts, First: $firstPts, Paused: ${RecordManager.totalPausedDurationUs}, " +
                                        "LastWritten: $lastWrittenPtsUs")
                            // Set to 0 only if it's the first frame or if lastWritten is negative
                            finalPtsForMuxer = if(lastWrittenPtsUs < 0) 0 else lastWrittenPtsUs + 10 // Avoid going backwards if possible
                        }


                        // 5. Update BufferInfo and Write Sample Data
                        bufferInfo!!.presentationTimeUs = finalPtsForMuxer


                        // Ensure encodedData buffer's position and limit are correctly set for BufferInfo
                        encodedData.position(bufferInfo!!.offset)
                        // writeSampleData reads between position and limit, so the buffer is
                        // narrowed to offset..offset+size.
                        encodedData.limit(bufferInfo!!.offset + bufferInfo!!.size)


                        try {
                            // Ensure muxer is started and track is added before writing
                            if (mediaMuxer != null && RecordManager.videoTrackIndex != -1) {
                                mediaMuxer?.writeSampleData(RecordManager.videoTrackIndex, encodedData, bufferInfo!!)
                                // Updated only after a successful write, so a failed frame does
                                // not raise the floor for the next one.
                                lastWrittenPtsUs = finalPtsForMuxer // Update last written timestamp *after* successful write
                                // Reports whole seconds written, for example 2_500_000us gives 2.
                                listener.onMediaInfoListener((bufferInfo!!.presentationTimeUs / 1000000).toInt())
                            } else {
                                LogUtils.e("VideoCodecThread", "Muxer or videoTrackIndex invalid, cannot write sample data.")
                                isStop = true // Cannot continue if muxer is not ready
                            }
                        } catch (e: Exception) {
                            LogUtils.e("VideoCodecThread", "Muxer writeSampleData failed", e)
                            isStop = true // Stop thread on muxer error
                        }


                        try {
                            // Runs after a failed write too, so the codec gets the buffer back
                            // before the loop stops it.
                            videoCodec?.releaseOutputBuffer(index, false) // Release buffer regardless of whether data was written
                        } catch (e: Exception) {
                            LogUtils.e("VideoCodecThread", "Error releasing output buffer", e)
                            isStop = true
                        }
                    } else {
                        // Other negative results are logged and the loop keeps polling.
                        LogUtils.w("VideoCodecThread", "Unhandled dequeueOutputBuffer result: $index")
                    }
                }
            }
        }
    }


    /**
     * Only sets the flag. The loop sees it at the top of its next pass and does the cleanup on its
     * own thread.
     */
    fun stopVideoCodec() {
        LogUtils.i("VideoCodecThread", "stopVideoCodec called")
        isStop = true
        // Avoid calling stop/release directly here, let the run() loop handle it
        // when isStop becomes true and it finishes processing.
    }
}
