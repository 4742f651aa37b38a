/*
 * Stands for the JDK's Windows look-and-feel button delegate, com.sun.java.swing.plaf.windows.WindowsButtonUI,
 * which Linux JDK builds do not contain. The project only subclasses it to paint Windows-like
 * print components, so it behaves as the Basic look-and-feel button delegate it extends.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicButtonUI;

/**
 * The Windows button delegate: here the Basic button delegate.
 */
public class WindowsButtonUI extends BasicButtonUI {
}
