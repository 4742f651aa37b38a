package jpdf.printer.swing;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicLabelUI;

// Internal Class Implementation
class PrintLabelUI extends BasicLabelUI {
	// Shared instance returned by createUI
	static final BasicLabelUI SINGLETON = new PrintLabelUI();

	/**
	 * Every label shares one stateless delegate, so no per-component state may be kept in fields
	 * of this class.
	 */
	public static ComponentUI createUI(JComponent theComponent) {
		return SINGLETON;
	}

	/**
	 * Property names are compared with ==, which relies on the label firing these names as
	 * interned string literals; an equal but distinct string falls through to the superclass.
	 */
	public void propertyChange(PropertyChangeEvent theEvent) {
		PrintLabel thePrintLabel = null;
		String thePropertyName = theEvent.getPropertyName();

		// ---------------------------------------------------------------------
		// If the property is anything which might effect the HTML view
		// insets (even "font" and "foreground", since they are
		// modified within the HTML text) then update the HTML view.
		// ---------------------------------------------------------------------

		if (
			(thePropertyName == "text") ||
			(thePropertyName == "font") ||
			(thePropertyName == "foreground") ||
			(thePropertyName == "horizontalAlignment")
		) {
			// The source is cast without a check, so this delegate must only be installed on
			// PrintLabel instances or a ClassCastException follows.
			thePrintLabel = (PrintLabel) theEvent.getSource();
			thePrintLabel.updateHtmlView();
		} else {
			// Only properties other than the four above reach the default handling, so those four
			// never go through the superclass here.
			super.propertyChange(theEvent);
		}
	}

    protected String layoutCL(
        JLabel theLabel, FontMetrics theFontMetrics, String theText, Icon theIcon,
        Rectangle theViewR, Rectangle theIconR, Rectangle theTextR
    ) {
		// Layout goes through LabelLayoutUtility rather than SwingUtilities so the printed text
		// rectangle follows the shared label layout rules.
		return LabelLayoutUtility.layoutLabel(
       		theLabel,
       		theFontMetrics,
       		theText,
       		theIcon,
       		theViewR,
       		theIconR,
       		theTextR
       	);
    }

	protected void paintEnabledText(
		JLabel theLabel, Graphics theGraphics,
		String theString, int theTextX, int theTextY
	) {
		theGraphics.setColor(theLabel.getForeground());
		theGraphics.drawString(theString, theTextX, theTextY);
	}

	protected void paintDisabledText(
		JLabel theLabel, Graphics theGraphics,
		String theString, int theTextX, int theTextY
	) {
        Color theBackgroundColor = theLabel.getBackground();

		// ---------------------------------------------------------------------
		// Disabled Label Painting.
		// Use a brighter and a darker background color as drop shadow.
		// ---------------------------------------------------------------------

		theGraphics.setColor(theBackgroundColor.brighter());
		// The brighter copy is drawn first, one pixel right and down, so the darker copy drawn
		// afterwards sits on top and the bright one shows as an etched edge.
		theGraphics.drawString(theString, theTextX + 1, theTextY + 1);

		theGraphics.setColor(theBackgroundColor.darker());
		theGraphics.drawString(theString, theTextX, theTextY);
	}
}
