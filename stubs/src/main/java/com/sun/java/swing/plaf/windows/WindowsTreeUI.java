/*
 * Stands for the JDK's Windows look-and-feel tree delegate, com.sun.java.swing.plaf.windows.WindowsTreeUI,
 * which Linux JDK builds do not contain. The project only subclasses it to paint Windows-like
 * print components, so it behaves as the Basic look-and-feel tree delegate it extends.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicTreeUI;

/**
 * The Windows tree delegate: here the Basic tree delegate.
 */
public class WindowsTreeUI extends BasicTreeUI {
}
