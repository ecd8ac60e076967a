/*
 * Holds a camera's display title and id, plus mutable student and teacher flags.
 */
package com.dorrivan.urecord

data class CameraInfo(val title:String, val cameraId: String,var isStudent:Boolean,var isTeacher:Boolean)
