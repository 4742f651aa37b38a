/*
 * Paints an XP-style button background in layers: a rounded fill, shade lines and a rounded
 * border, chosen by selected, enabled and toolbar state, after which a basic button UI draws the
 * label and icon on top. paint accepts JButton only, while the static paintButtonBackground also
 * serves the toggle-button UI, and the tabbed-pane UI reads BACKGROUND_COLOR, so changing these
 * colours changes several looks at once.
 */
package jpdf.printer.swing;

import com.sun.java.swing.plaf.windows.WindowsButtonUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicButtonUI;

// Internal Class Implementation
class PrintWinXPButtonUI extends WindowsButtonUI {
	final static PrintWinXPButtonUI BUTTON_UI = new PrintWinXPButtonUI();
	final static Color BORDER_COLOR = new Color(0, 60, 115);
	final static Color DISABLED_BORDER_COLOR = new Color(206, 199, 189);
	final static Color SELECTED_TB_BORDER_COLOR = new Color(123, 154, 173);
	final static Color DISABLED_BACKGROUND_COLOR = new Color(247, 247, 239);

	final static Color SHADOW0_COLOR = new Color(214, 211, 198);
	final static Color SHADOW1_COLOR = new Color(222, 219, 214);
	final static Color SHADOW2_COLOR = new Color(228, 224, 220);
	final static Color SHADOW3_COLOR = new Color(235, 231, 225);
	final static Color BACKGROUND_COLOR = new Color(240, 243, 239);
	final static Color SELECTED_BACKGROUND_COLOR = new Color(231, 227, 222);

	private PrintWinXPButtonUI() {
		// Singleton Pattern
	}

	// Used by the WinXPL&F for precise look&feel of the PrintComponents
	public void paint(Graphics theGraphics, JComponent theComponent) {
		// The background goes first so the basic UI's text and icon land on top of it; a component
		// that is not a JButton fails this cast with ClassCastException.
		paintButtonBackground(theGraphics, (JButton) theComponent);

		if (theComponent.isEnabled())
			setTextShiftOffset();
		else
			clearTextShiftOffset();

		// BasicButtonUI.paint draws text, icon and focus but no background, so it does not cover
		// what was just painted.
		BasicButtonUI.createUI(theComponent).paint(theGraphics, theComponent);
	}

	static void paintButtonBackground(Graphics theGraphics, AbstractButton theButton) {
		final int ARC = 6;
		final int OFFSET = 1;
		Insets theInsets = null;
		Color theBorderColor = BORDER_COLOR;
		boolean isInToolBar = (theButton.getParent() instanceof JToolBar);
		boolean isSelected = theButton.isSelected();
		// Leaves a one-pixel margin on every side: an 80x24 button gives 78x22 starting at (1,1),
		// and the border drawn with width 77 reaches x 78.
		int theWidth = theButton.getWidth() - 2;
		int theHeight = theButton.getHeight() - 2;
		int theX = 1;
		int theY = 1;

		// If the border is inside the button then hold the 'normal' background size.
		if (!(theButton.getBorder() instanceof UIResource))
			theInsets = theButton.getInsets();

		if (isSelected) {
			if (!isInToolBar) {
				theGraphics.setColor(SELECTED_BACKGROUND_COLOR);
				theGraphics.fillRoundRect(OFFSET, OFFSET, theWidth - 1, theHeight - 1, ARC, ARC);

				theGraphics.setColor(PrintWinXPButtonUI.BACKGROUND_COLOR);
				theGraphics.drawLine(OFFSET, theHeight - 1, theWidth - 1, theHeight - 1);
				theGraphics.setColor(SHADOW3_COLOR);
				theGraphics.drawLine(OFFSET, theHeight - 2, theWidth - 1, theHeight - 2);

				// Pressed look: the shade lines sit at rows 2 and 3 at the top and the lighter
				// lines at the bottom, the reverse of the raised button below.
				theGraphics.setColor(SHADOW0_COLOR);
				theGraphics.drawLine(OFFSET, 2, theWidth - 1, 2);
				theGraphics.setColor(SHADOW1_COLOR);
				theGraphics.drawLine(OFFSET, 3, theWidth - 1, 3);
			} else {
				// A selected toolbar button grows by one pixel and gets a white fill and a lighter
				// border, and its insets are dropped so the border wraps the whole button.
				theWidth += 1;
				theHeight += 1;

				theGraphics.setColor(Color.WHITE);
				theGraphics.fillRoundRect(OFFSET, OFFSET, theWidth - 1, theHeight - 1, ARC, ARC);

				theBorderColor = SELECTED_TB_BORDER_COLOR;
				theInsets = null;
			}
		} else {
			if (theButton.isEnabled()) {
				if (!isInToolBar) {
					theGraphics.setColor(Color.WHITE);
					theGraphics.fillRoundRect(OFFSET, OFFSET, theWidth - 1, theHeight - 1, ARC, ARC);

					// Four shade lines fill the bottom rows and the flat fill starts at y 5 with
					// height theHeight - 9; for theHeight 22 the lines lie on rows 21 to 18 and
					// the fill ends on row 17, just above them.
					theGraphics.setColor(SHADOW0_COLOR);
					theGraphics.drawLine(OFFSET, theHeight - 1, theWidth - 1, theHeight - 1);

					theGraphics.setColor(SHADOW1_COLOR);
					theGraphics.drawLine(OFFSET, theHeight - 2, theWidth - 1, theHeight - 2);

					theGraphics.setColor(SHADOW2_COLOR);
					theGraphics.drawLine(OFFSET, theHeight - 3, theWidth - 1, theHeight - 3);

					theGraphics.setColor(SHADOW3_COLOR);
					theGraphics.drawLine(OFFSET, theHeight - 4, theWidth - 1, theHeight - 4);

					theGraphics.setColor(BACKGROUND_COLOR);
					theGraphics.fillRect(OFFSET, 5, theWidth - 1, theHeight - 9);
				}
			} else {
				if (!isInToolBar) {
					theGraphics.setColor(DISABLED_BACKGROUND_COLOR);
					theGraphics.fillRoundRect(OFFSET, OFFSET, theWidth - 1, theHeight - 1, ARC, ARC);
				}
				// A disabled toolbar button gets no fill and, because it is unselected, no border
				// either, so this colour only shows off the toolbar.
				theBorderColor = DISABLED_BORDER_COLOR;
			}
		}

		// An unselected toolbar button, enabled or not, stays flat with no border.
		if (isSelected || !isInToolBar) {
			// Insets are set only when the border is not a look-and-feel resource; the outline
			// then shrinks by them, so insets of 2 on each side turn x 1 and width 78 into x 3 and
			// width 74.
			if (theInsets != null) {
				theX += theInsets.left;
				theY += theInsets.top;
				theWidth -= theInsets.left + theInsets.right;
				theHeight -= theInsets.top + theInsets.bottom;
			}

			theGraphics.setColor(theBorderColor);
			theGraphics.drawRoundRect(theX, theY, theWidth - 1, theHeight - 1, ARC, ARC);
		}
	}
}
