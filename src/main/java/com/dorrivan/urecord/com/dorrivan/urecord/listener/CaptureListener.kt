package com.dorrivan.urecord.com.dorrivan.urecord.listener

interface CaptureListener {
    // Called on the capture thread with 16-bit little-endian stereo PCM; only the first
    // audioReadSize bytes are meant to be used.
    fun onCaptureListener(pcmData: ByteArray, audioReadSize: Int)
}
