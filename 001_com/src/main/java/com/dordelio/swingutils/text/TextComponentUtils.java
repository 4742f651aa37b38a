package com.dordelio.swingutils.text;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;

/**
 * Utility methods for text components.
 */
public class TextComponentUtils {

    /**
     * Creates a read-only editor pane displaying the HTML page at the URL.
     *
     * @param url the location of the HTML page
     * @return the editor pane, or {@code null} if there is no URL or the page cannot be read
     */
    public static JEditorPane createReadOnlyHtmlDisplay(URL url) {
        if (url == null) {
            return null;
        }

        try {
            // The constructor loads the page, so an unreadable URL throws here.
            JEditorPane pane = new JEditorPane(url);
            pane.setEditable(false);
            return pane;
        } catch (IOException e) {
            // The failure is only printed, and callers get null just as for a missing URL.
            e.printStackTrace();
            return null;
        }
    }
}
