package com.dorrivan.urecord.com.dorrivan.urecord.annotation

import android.graphics.Path

import java.io.Serializable
import java.util.ArrayList

/**
 * Serialization keeps only the point lists below; a read SerPath starts as an empty Path.
 */
class  SerPath: Path(), Serializable {
     /**
      * Raw point arrays kept alongside the Path; addPathPoints never fills pathPointsPressure.
      */
     var pathPoints = ArrayList<FloatArray>()
     var pathPointsPressure = ArrayList<Float>()

    fun addPathPoints(points :FloatArray) {
        pathPoints.add(points)
    }

}
