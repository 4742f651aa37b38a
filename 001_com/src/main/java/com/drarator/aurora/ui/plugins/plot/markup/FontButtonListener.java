package com.drarator.aurora.ui.plugins.plot.markup;

import java.awt.Font;

/**
 * Notified by a {@link FontButton} after the user has confirmed a font in its chooser dialog.
 */
public interface FontButtonListener {
    /**
     * @param newFont the font now selected on the button (may be null if the dialog had none)
     */
    void fontChanged(Font newFont);
}
