/*
 * Stand-in for the code-highlighting view's colour theme choice (shrunk name
 * com.talmelia.highlightjs.a.b_2; not served to this build). Only the constant the app uses.
 */
package com.talmelia.highlightjs.a;

public enum b_2 {
    /** Light theme. */
    ARDUINO_LIGHT
}
