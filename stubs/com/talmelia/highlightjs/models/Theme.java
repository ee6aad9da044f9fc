/*
 * Stand-in for the code-highlighting view's colour theme choice (not served to this build). Only
 * the constant the app uses.
 */
package com.talmelia.highlightjs.models;

public enum Theme {
    /** Light theme. */
    ARDUINO_LIGHT
}
