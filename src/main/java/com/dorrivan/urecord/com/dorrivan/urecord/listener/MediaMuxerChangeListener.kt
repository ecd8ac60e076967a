package com.dorrivan.urecord.com.dorrivan.urecord.listener

import android.media.MediaMuxer

interface MediaMuxerChangeListener {
    fun onMediaMuxerChangeListener(type: Int, mediaMuxer: MediaMuxer?)
    fun onMediaInfoListener(time: Int)
}
