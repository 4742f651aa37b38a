package jpdf.printer.swing;

import java.awt.FontMetrics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.ComponentUI;

/**
 * Works with PrintLabelUI to avoid cliping to the Label UI delegate.
 */
class PrintNoClipLabelUI extends PrintLabelUI {
    /**
     * Shared instance; it hides the SINGLETON inherited from PrintLabelUI, so createUI here
     * returns this subclass.
     */
    static final PrintNoClipLabelUI SINGLETON = new PrintNoClipLabelUI();
	private PrintNoClipLabelUI() {}

	public static ComponentUI createUI(JComponent theComponent) {
	    return SINGLETON;
	}

    protected String layoutCL(
        JLabel theLabel, FontMetrics theFontMetrics, String theText, Icon theIcon,
        Rectangle theViewR, Rectangle theIconR, Rectangle theTextR
    ) {
		// Same layout as PrintLabelUI except for the final flag, which leaves the text width
		// unadjusted so long text is not cut off.
		return LabelLayoutUtility.layoutLabel(
       		theLabel,
       		theFontMetrics,
       		theText,
       		theIcon,
       		theViewR,
       		theIconR,
       		theTextR,
       		false // Do not 'fix' the text width for clipping.
       	);
    }
}
