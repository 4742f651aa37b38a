/*
 * Shared Ctrl+C, Ctrl+X and Ctrl+V keystrokes, used as ready-made triggers for copy, cut and paste
 * bindings.
 */
package com.dordelio.swingutils.component;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class CommonKeyStrokes {
    
    public static final KeyStroke COPY = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK);
    
    public static final KeyStroke CUT = KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK);
    
    public static final KeyStroke PASTE = KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK);

}
