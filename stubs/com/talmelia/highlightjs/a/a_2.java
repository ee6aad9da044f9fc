/*
 * Stand-in for the code-highlighting view's language choice (shrunk name
 * com.talmelia.highlightjs.a.a_2; not served to this build). Only the constants the app uses.
 */
package com.talmelia.highlightjs.a;

public enum a_2 {
    /** G-code highlighting. */
    G_CODE,
    /** No highlighting. */
    DISABLE_HIGHLIGHT
}
