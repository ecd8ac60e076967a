package com.dorrivan.urecord

data class CameraInfo(val title:String, val cameraId: String,var IsStudent:Boolean,var IsTeacher:Boolean)
