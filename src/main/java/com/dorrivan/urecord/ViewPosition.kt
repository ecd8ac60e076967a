/*
 * Parcelable record of a package name with an on-screen position and size. The constructor reads
 * the fields back in exactly the order writeToParcel writes them.
 */
package com.dorrivan.urecord

import android.os.Parcel
import android.os.Parcelable

data class ViewPosition(var packName: String, var positionX: Int, var positionY: Int, var sizeX: Int, var sizeY: Int) :
    Parcelable {
    /**
     * The reads must match writeToParcel: the string first, then X, Y, width and height. The !!
     * throws if the parcel holds a null string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packName)
        parcel.writeInt(positionX)
        parcel.writeInt(positionY)
        parcel.writeInt(sizeX)
        parcel.writeInt(sizeY)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ViewPosition> {
        override fun createFromParcel(parcel: Parcel): ViewPosition {
            return ViewPosition(parcel)
        }

        override fun newArray(size: Int): Array<ViewPosition?> {
            return arrayOfNulls(size)
        }
    }
}
