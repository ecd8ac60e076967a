package com.dorrivan.urecord.com.dorrivan.urecord.enum_

/**
 * Picks which inputs AudioCapture.start opens; Mute opens none and starts no capture thread.
 */
enum class AudioSource {
    Mute,
    Internal,
    MIC,
    Inernal_And_Mic
}
