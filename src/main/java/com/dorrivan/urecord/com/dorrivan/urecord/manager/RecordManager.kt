package com.dorrivan.urecord.com.dorrivan.urecord.manager

/**
 * Process-wide flags shared by MediaEncodeManager and the codec threads. They describe one
 * recording at a time.
 */
object RecordManager {

    @Volatile // 使用 @Volatile 来确保多线程环境下的可见性
    var isPaused: Boolean = false

    @Volatile
    var pauseStartTimeUs: Long = 0

    @Volatile
    var totalPausedDurationUs: Long = 0

    var isColor = false // true while the colour picker is shown

    // 判断音频是否停止
    @Volatile
    var audioStop: Boolean = false

    const val MUXER_START: Int = 0x00000001

    // 判断视频是否停止
    @Volatile
    var videoStop: Boolean = false
    const val MUXER_STOP: Int = 0x00000002

    // 当前录制任务的唯一ID
    // 只有 stopEncode 传入的 ID 和这里的 ID 一致时，才会重置状态。
    @Volatile
    var currentRunId: Long = 0

    // 关闭完成之后再将全局变量重置为false
    var encodeStart = false

    @Volatile
    var isMuxerStop = false

    // 服务是否关闭
    var isServiceClose = false

    var videoTrackIndex: Int = 0
    var audioTrackIndex: Int = 0

    // X，只能设置一次
    var screenX: Int? = null
        set(value) {
            // Only the first non-null value is stored. Later assignments, null included, are
            // ignored.
            if (field == null) {
                field = value
            }
        }

    // Y，只能设置一次
    var screenY: Int? = null
        set(value) {
            if (field == null) {
                field = value
            }
        }
}
