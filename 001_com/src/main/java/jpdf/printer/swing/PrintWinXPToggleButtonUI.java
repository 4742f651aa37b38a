package jpdf.printer.swing;

import com.sun.java.swing.plaf.windows.WindowsToggleButtonUI;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.plaf.basic.BasicToggleButtonUI;

// Internal Class Implementation
class PrintWinXPToggleButtonUI extends WindowsToggleButtonUI {
	/**
	 * Shared instance; the private constructor allows no other instances.
	 */
	final static PrintWinXPToggleButtonUI BUTTON_UI = new PrintWinXPToggleButtonUI();

	private PrintWinXPToggleButtonUI() {
		// Singleton Pattern
	}

	// Used by the WinXPL&F for precise look&feel of the PrintComponents
	public void paint(Graphics theGraphics, JComponent theComponent) {
		// Reuses the plain button background painter; isSelected on a toggle button picks the
		// pressed look.
		PrintWinXPButtonUI.paintButtonBackground(theGraphics, (JToggleButton) theComponent);
		
		// Text and icon are drawn by a Basic toggle-button delegate on top of the background.
		BasicToggleButtonUI.createUI(theComponent).paint(theGraphics, theComponent);
	}
}
