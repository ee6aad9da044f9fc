/*
 * Stand-in for the code-highlighting view (not served to this build). Plain stand-in: a WebView
 * that shows the source text as plain, HTML-escaped text in a <pre> block; it does not colour it.
 * The language and theme choices are accepted and not used. Only the members the app calls
 * (EditFileActivity, LoadCompleteRunnable); the layout inflates it by this class name.
 */
package com.talmelia.highlightjs;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.talmelia.highlightjs.models.Language;
import com.talmelia.highlightjs.models.Theme;

public class HighlightJsView extends WebView {

    public HighlightJsView(Context context) {
        super(context);
    }

    public HighlightJsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Language to highlight; accepted, not used (the text is shown plain). */
    public void setHighlightLanguage(Language language) {
    }

    /** Colour theme; accepted, not used (the text is shown plain). */
    public void setTheme(Theme theme) {
    }

    /** Turns pinch zoom and the built-in zoom controls on or off. */
    public void setZoomSupportEnabled(boolean enabled) {
        getSettings().setSupportZoom(enabled);
        getSettings().setBuiltInZoomControls(enabled);
    }

    /** Shows the source text, HTML-escaped inside a pre block. */
    public void setSource(String source) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                + "<pre>" + escapeHtml(source == null ? "" : source) + "</pre></body></html>";
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private static String escapeHtml(String text) {
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(ch);
            }
        }
        return out.toString();
    }
}
