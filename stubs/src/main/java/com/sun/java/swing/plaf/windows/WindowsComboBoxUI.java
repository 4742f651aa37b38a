/*
 * Stands for the JDK's Windows look-and-feel combo box delegate, com.sun.java.swing.plaf.windows.WindowsComboBoxUI,
 * which Linux JDK builds do not contain. The project only subclasses it to paint Windows-like
 * print components, so it behaves as the Basic look-and-feel combo box delegate it extends.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * The Windows combo box delegate: here the Basic combo box delegate.
 */
public class WindowsComboBoxUI extends BasicComboBoxUI {
}
