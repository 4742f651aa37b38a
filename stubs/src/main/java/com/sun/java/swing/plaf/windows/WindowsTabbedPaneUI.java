/*
 * Stands for the JDK's Windows look-and-feel tabbed pane delegate, com.sun.java.swing.plaf.windows.WindowsTabbedPaneUI,
 * which Linux JDK builds do not contain. The project only subclasses it to paint Windows-like
 * print components, so it behaves as the Basic look-and-feel tabbed pane delegate it extends.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * The Windows tabbed pane delegate: here the Basic tabbed pane delegate.
 */
public class WindowsTabbedPaneUI extends BasicTabbedPaneUI {
}
