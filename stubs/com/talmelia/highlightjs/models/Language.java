/*
 * Stand-in for the code-highlighting view's language choice (not served to this build). Only the
 * constants the app uses.
 */
package com.talmelia.highlightjs.models;

public enum Language {
    /** G-code highlighting. */
    G_CODE,
    /** No highlighting. */
    DISABLE_HIGHLIGHT
}
