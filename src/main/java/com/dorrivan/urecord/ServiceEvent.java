/*
 * Names six byte event codes, numbered from zero to five.
 */
package com.dorrivan.urecord;

public @interface ServiceEvent {
    byte START = 0;
    byte STOP = 1;
    byte PAUSE = 2;
    byte RESUME = 3;
    byte GETTIME = 4;
    byte EXIT = 5;
}
