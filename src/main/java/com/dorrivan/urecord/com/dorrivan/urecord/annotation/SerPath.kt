package com.dorrivan.urecord.com.dorrivan.urecord.annotation

import android.graphics.Path

import java.util.ArrayList

class  SerPath: Path(){
     /**
      * Raw point arrays kept alongside the Path; addPathPoints never fills pathPointsPressure.
      */
     var pathPoints = ArrayList<FloatArray>()
     var pathPointsPressure = ArrayList<Float>()

    fun addPathPoints(points :FloatArray) {
        pathPoints.add(points)
    }

}
