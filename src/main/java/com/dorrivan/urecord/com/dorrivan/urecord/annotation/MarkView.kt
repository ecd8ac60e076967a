/*
 * A plain View subclass that adds no behaviour of its own.
 */
package com.dorrivan.urecord.com.dorrivan.urecord.annotation

import android.content.Context
import android.view.View

class MarkView(context: Context) : View(context) {

}
