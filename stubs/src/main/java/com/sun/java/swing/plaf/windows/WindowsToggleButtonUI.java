/*
 * Stands for the JDK's Windows look-and-feel toggle button delegate, com.sun.java.swing.plaf.windows.WindowsToggleButtonUI,
 * which Linux JDK builds do not contain. The project only subclasses it to paint Windows-like
 * print components, so it behaves as the Basic look-and-feel toggle button delegate it extends.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicToggleButtonUI;

/**
 * The Windows toggle button delegate: here the Basic toggle button delegate.
 */
public class WindowsToggleButtonUI extends BasicToggleButtonUI {
}
