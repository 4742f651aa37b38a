/*
 * Prints a JTextPane by laying out and printing a view copy that shares the original's document,
 * so the on-screen pane is left untouched. The copy comes from cloneTextPaneView, which uses
 * CloneableViewTextPane.cloneView when the pane supports it and otherwise builds a new pane
 * reflectively. The constructors then give that copy a PrintStyledTextEditorKit and turn off
 * double buffering. The copy must exist before the superclass constructor runs, because the
 * superclass keeps it as the component to print.
 */
package jpdf.printer;

import java.lang.reflect.Constructor;

import javax.swing.JTextPane;
import javax.swing.text.EditorKit;
import javax.swing.text.StyledDocument;

import jpdf.ability.CloneableViewTextPane;
import jpdf.printer.text.PrintStyledTextEditorKit;

public class TextPanePrinter extends AbstractTextComponentPrinter {

	public TextPanePrinter(JTextPane theOriginalTextPane, String theTitle) {
		this(theOriginalTextPane, cloneTextPaneView(theOriginalTextPane), theTitle);
	}

	public TextPanePrinter(JTextPane theOriginalTextPane, JTextPane theViewClone, String theTitle) {
		super(theViewClone, theTitle);

		configureCloneForPrinting(theOriginalTextPane, theViewClone);
	}

	/**
	 * When isToClone is false, the given pane itself is printed. When both flags are false, it is
	 * printed with its current editor kit.
	 */
	public TextPanePrinter(JTextPane theTextPane, String theTitle, boolean isToClone, boolean isToConfigureForPrinting) {
		super((isToClone ? cloneTextPaneView(theTextPane) : theTextPane), theTitle);

		if (isToClone) {
			// TARGET_COMPONENT holds the clone built in the super call above, so the cast recovers
			// a JTextPane.
			configureCloneForPrinting(theTextPane, (JTextPane)TARGET_COMPONENT);
		} else if (isToConfigureForPrinting) {
			configureForPrinting(theTextPane);
		}
	}

	public static JTextPane cloneTextPaneView(JTextPane theOriginalTextPane) {
		JTextPane theClone = null;

		if (theOriginalTextPane instanceof CloneableViewTextPane) {
			theClone = ((CloneableViewTextPane)theOriginalTextPane).cloneView();
		} else {
			theClone = createTextPaneClone(theOriginalTextPane);

			setTextPaneCloneProperties(theOriginalTextPane, theClone);
		} // end if()
		// The clone gets the original's width and height so its layout follows the on-screen pane.
		theClone.setSize(theOriginalTextPane.getSize());

		// Necessary for correct layout.
		theClone.setSelectionEnd(theOriginalTextPane.getSelectionEnd());
		theClone.setSelectionStart(theOriginalTextPane.getSelectionStart());

		return theClone;
	}

	public static void configureForPrinting(JTextPane theTextPane) {
		configureForPrinting(theTextPane, theTextPane);
	}

	public static void setTextPaneCloneProperties(JTextPane theOriginalTextPane, JTextPane theClone) {
		setTextComponentCloneProperties(theOriginalTextPane, theClone);
	}

	/**
	 * Runs from the constructors after the superclass is set up, so subclass overrides are called
	 * before subclass constructors finish.
	 */
	protected void configureCloneForPrinting(JTextPane theOriginalTextPane, JTextPane theClone) {
		configureForPrinting(theOriginalTextPane, theClone);
	}

	private static void configureForPrinting(JTextPane theOriginalTextPane, JTextPane theClone) {
		EditorKit theCloneEditorKit = theClone.getUI().getEditorKit(theClone);
		StyledDocument theCloneDoc = null;

		boolean isToForceShapes = isToForceShapesForGlyphPrinting();
		boolean isToUseGlyphDrawing = isToUseGlyphDrawing();
		int theSelStart = 0, theSelEnd = 0;

		// Panes that already have the print kit are skipped, so calling this twice changes
		// nothing.
		if ( !(theCloneEditorKit instanceof PrintStyledTextEditorKit) ) {
			// The selection is read before the kit swap because the one-argument overload passes
			// the same pane as both original and clone.
			theSelStart = theOriginalTextPane.getSelectionStart();
			theSelEnd = theOriginalTextPane.getSelectionEnd();
			theCloneDoc = theClone.getStyledDocument();
			theClone.setEditorKit(new PrintStyledTextEditorKit(isToUseGlyphDrawing,
					isToForceShapes));
			// The new kit also needs the document set again.
			theClone.setDocument(theCloneDoc);
			theClone.setSelectionEnd(theSelEnd);
			theClone.setSelectionStart(theSelStart);
		} // end if(not PrintStyledTextEditorKit)

		// Make sure offscreen buffering is not used by Swing when printing.
		theClone.setDoubleBuffered(false);
	} // end configureForPrinting(JTextPane, JTextPane)

	/**
	 * Tries the pane's own class first, through public constructors only, so subclass behaviour is
	 * kept. Any exception moves on to the next step. Only the last step copies the editor kit, and
	 * it shares the original's kit instance.
	 */
	private static JTextPane createTextPaneClone(JTextPane theOriginalTextPane) {
		Constructor theConstructor = null;
		JTextPane theClone = null;
		Object[] theArgList = null;
		Class[] theArgClassList = null;

		// First invoke JTextPane(StyledDocument)
		try {
			theArgClassList = new Class[] {StyledDocument.class};
			theConstructor = theOriginalTextPane.getClass().getConstructor(theArgClassList);
			theArgList = new Object[] {theOriginalTextPane.getDocument()};
			theClone = (JTextPane)theConstructor.newInstance(theArgList);

			return theClone;
		} catch (Exception e) {
			// Ignore, just go to next method.
		} // end try-catch
		// end First invoke JTextPane(StyledDocument)

		// Next, invoke JTextPane()
		try {
			theArgClassList = new Class[0];
			theConstructor = theOriginalTextPane.getClass().getConstructor(theArgClassList);
			theArgList = new Object[0];
			theClone = (JTextPane)theConstructor.newInstance(theArgList);
			theClone.setDocument(theOriginalTextPane.getDocument());

			return theClone;
		} catch (Exception e) {
			// Ignore, just go to last ditch method.
		} // end try-catch
		// end Next, invoke JTextPane()

		// Last, invoke JTextPane() with basic setup.
		theClone = new JTextPane();
		theClone.setEditorKit(theOriginalTextPane.getEditorKit());
		theClone.setDocument(theOriginalTextPane.getDocument());

		return theClone;
	} // end createTextPaneClone(JTextPane)

} // end class TextPanePrinter
