package jpdf.printer.swing;

import java.awt.Color;
import java.awt.Font;
import java.io.StringReader;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;

import jpdf.manage.PrintManager;
import jpdf.printer.text.html.PrintHtmlEditorKit;

import priritec.gui.component.html.SynchronousLoadEditorPane;

/**
 * {@link JLabel} which can render itself to Html
 */
public class PrintLabel extends JLabel implements DoNotPrintConfigure {
	/**
	 * Creates an empty PrintLabel with no image and with the text
	 * alignment set to leading edge.
	 * @see javax.swing.JLabel#setHorizontalAlignment(int)
	 */
	public PrintLabel() {
		// Each constructor sets the same fixed font after super(...), replacing the look and feel
		// default.
		setFont(new Font("Sans Serif", Font.PLAIN, 10));
	}// PrintLabel

	/**
	 * Creates a PrintLabel instance with the specified
	 * text.  The label is centered vertically in its
	 * display area.
	 * @param theText The text to be displayed by the label.
	 * @see javax.swing.JLabel#setHorizontalAlignment(int)
	 */
	public PrintLabel(String theText) {
		super(theText);
		setFont(new Font("Sans Serif", Font.PLAIN, 10));
	}// PrintLabel

	/**
	 * Creates a PrintLabel instance with the specified
	 * text and alignment.  The label is centered
	 * vertically in its display area.
	 * @param theText The text to be displayed by the label.
	 * @param theHorizontalAlignment One of the following constants
	 *		  defined in SwingConstants:
	 *	      LEFT,
	 *        CENTER,
	 *        RIGHT,
	 *        LEADING or
	 * 	      TRAILING.
	 * @see javax.swing.JLabel#setHorizontalAlignment(int)
	 */
	public PrintLabel(String theText, int theHorizontalAlignment) {
		super(theText, theHorizontalAlignment);
		setFont(new Font("Sans Serif", Font.PLAIN, 10));
	}// PrintLabel

	/**
	 * Creates a PrintLabel instance with the specified
	 * text, image, and horizontal alignment.
	 * The label is centered vertically in its display area.
	 * The text is on the trailing edge of the image.
	 * @param theText The text to be displayed by the label.
	 * @param theIcon The image to be displayed by the label.
	 * @param theHorizontalAlignment One of the following constants
	 *		  defined in SwingConstants:
	 *	      LEFT,
	 *        CENTER,
	 *        RIGHT,
	 *        LEADING or
	 * 	      TRAILING.
	 * @see javax.swing.JLabel#setHorizontalAlignment(int)
	 */
	public PrintLabel(String theText, Icon theIcon, int theHorizontalAlignment) {
		super(theText, theIcon, theHorizontalAlignment);
		setFont(new Font("Sans Serif", Font.PLAIN, 10));
	}// PrintLabel

	/**
	 * Creates a PrintLabel instance with the specified
	 * image and horizontal alignment.
	 * The label is centered vertically in its display area.
	 * @param theIcon The image to be displayed by the label.
	 * @param theHorizontalAlignment One of the following constants
	 *		  defined in SwingConstants:
	 *	      LEFT,
	 *        CENTER,
	 *        RIGHT,
	 *        LEADING or
	 * 	      TRAILING.
	 * @see javax.swing.JLabel#setHorizontalAlignment(int)
	 */
	public PrintLabel(Icon theIcon, int theHorizontalAlignment) {
		super(theIcon, theHorizontalAlignment);
		setFont(new Font("Sans Serif", Font.PLAIN, 10));
	}// PrintLabel

	private PrintHtmlEditorKit printHtmlEditorKit = null;

	private ComponentRootView rootView = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setBounds(int theX, int theY, int theWidth, int theHeight) {
		PrintHtmlEditorKit theEditorKit = null;
		int theViewWidth = 0;
		super.setBounds(theX, theY, theWidth, theHeight);

		// only set h/w on text that is going to be rendered as HTML
		if (theWidth > 0 && getClientProperty(BasicHTML.propertyKey) != null) {
			theEditorKit = getPrintHtmlEditorKit();
			theViewWidth = theEditorKit.getAvailablePageWidth();
			// Skipped when the width is unchanged, so repeated setBounds calls do not resize the
			// view again.
			if (theWidth != theViewWidth) {
				theEditorKit.setAvailablePageWidth(theWidth);
				if (rootView != null) {
					rootView.setSize(theWidth, theHeight);
				}// if
			}// if
		}// if
	}// setBounds

	/**
	 * Sets the UI to {@link PrintLabelUI#SINGLETON}.
	 */
	@Override
	public void updateUI() {
		setUI(PrintLabelUI.SINGLETON);
	}// updateUI

	private String buildBodyCssRule() {
		StringBuffer theRule = new StringBuffer("BODY {");
		Font theFont = getFont();
		Color theColor = getForeground();
		int theHorizontalAlignment = getHorizontalAlignment();

		if (theFont != null) {
			theRule.append(SynchronousLoadEditorPane.buildCssForFont(theFont));
		}// if

		if (theColor != null) {
			theRule.append(SynchronousLoadEditorPane.buildCssForColor(theColor));
		}// if

		if (theHorizontalAlignment == SwingConstants.RIGHT) {
			theRule.append("TEXT-ALIGN: right; ");
		} else if (theHorizontalAlignment == SwingConstants.CENTER) {
			theRule.append("TEXT-ALIGN: center; ");
		}// else

		theRule.append("}");

		return theRule.toString();
	}// buildBodyCssRule

	private View buildPrintHtmlView() {
		PrintHtmlEditorKit theEditorKit = getPrintHtmlEditorKit();
		ViewFactory theViewFactory = theEditorKit.getViewFactory();
		HTMLDocument theDoc = (HTMLDocument) theEditorKit.createDefaultDocument();
		StringReader theReader = null;
		View theTopLevelView = null;

		theDoc.setPreservesUnknownTags(false);
		// The label's font, color and horizontal alignment become a BODY rule, so the HTML renders
		// like plain label text. LEFT, LEADING and TRAILING add no alignment rule.
		theDoc.getStyleSheet().addRule(buildBodyCssRule());

		theReader = new StringReader(getText());
		try {
			theEditorKit.read(theReader, theDoc, 0);
			theTopLevelView = theViewFactory.create(theDoc.getDefaultRootElement());
		} catch (Exception theEx) {
			// A failure in reading is passed to PrintManager, and the root is still built,
			// possibly around a null top level view.
			PrintManager.handleException(theEx);
		}// catch

		rootView = new ComponentRootView(this, theViewFactory, theTopLevelView);

		return rootView;
	}// buildPrintHtmlView

	private PrintHtmlEditorKit getPrintHtmlEditorKit() {
		if (printHtmlEditorKit == null) {
			// Created once and reused, so the available page width set in setBounds persists
			// across rebuilds.
			printHtmlEditorKit = new PrintHtmlEditorKit(true, false, false);
		}// if
		return printHtmlEditorKit;

	}// getPrintHtmlEditorKit

	/**
	 * Updates the HTML view of this {@link PrintLabel} from its
	 * {@link #getText() Text}, if the text is HTML.
	 * <p>
	 */
	void updateHtmlView() {
		String theText = getText();
		View theNewView = null;
		View theOldView = (View) getClientProperty(BasicHTML.propertyKey);
		int theChildCount = 0;

		// Non HTML text leaves theNewView null, so the client property is cleared and the label
		// paints as plain text.
		if (BasicHTML.isHTMLString(theText)) {
			theNewView = buildPrintHtmlView();
		}// if

		// Detach the children of the old html view from their parent
		if (theOldView != null) {
			theChildCount = theOldView.getViewCount();
			for (int ii = 0; ii < theChildCount; ++ii) {
				// Detaching the old children first lets them drop references to the discarded view
				// before it is replaced.
				theOldView.getView(ii).setParent(null);
			}// for
		}// if

		putClientProperty(BasicHTML.propertyKey, theNewView);
	}// updateHtmlView
}// PrintLabel
