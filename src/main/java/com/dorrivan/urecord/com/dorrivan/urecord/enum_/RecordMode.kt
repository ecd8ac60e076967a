package com.dorrivan.urecord.com.dorrivan.urecord.enum_

enum class RecordMode {
    Manual, Auto
}
