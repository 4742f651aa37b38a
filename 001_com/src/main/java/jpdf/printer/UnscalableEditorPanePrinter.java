package jpdf.printer;

import java.awt.print.PageFormat;

import javax.print.attribute.AttributeSet;
import javax.swing.JEditorPane;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

import jpdf.ability.Unscalable;

/**
 * Prints an editor pane at a fixed scale factor of 1.0.
 **/
public class UnscalableEditorPanePrinter extends EditorPanePrinter implements Unscalable {
	////	STATIC NESTED CLASS	////

	private static class SynchronousHtmlViewFactory extends HTMLEditorKit.HTMLFactory {

		/**
		 * Image views are made to load synchronously so images are in place before a page is
		 * painted rather than arriving later.
		 */
		@Override
		public View create(Element theElement) {
			View theView = super.create(theElement);

			if (theView instanceof ImageView) {
				((ImageView)theView).setLoadsSynchronously(true);
			} // end if(ImageView)

			return theView;
		} // end create(Element)

	} // end class SynchronousHtmlViewFactory

	/**
	 * HTML kit whose view factory loads images synchronously.
	 */
	private static class SynchronousEditorKit extends HTMLEditorKit {

		@Override
		public ViewFactory getViewFactory() {
			return new SynchronousHtmlViewFactory();
		} // end getViewFactory()

	} // end class SynchronousEditorKit

	////	CONSTRUCTORS	////

	public UnscalableEditorPanePrinter(JEditorPane theOriginalEditorPane, String theTitle) {
		super(theOriginalEditorPane, cloneEditorPaneView(theOriginalEditorPane), theTitle);
	} // end UnscalableEditorPanePrinter(JEditorPane, String)

	public UnscalableEditorPanePrinter(JEditorPane theOriginalEditorPane,
			JEditorPane theViewClone, String theTitle) {
		super(theOriginalEditorPane, theViewClone, theTitle);
	} // end UnscalableEditorPanePrinter(JEditorPane, JEditorPane, String)

	////	INSTANCE METHODS	////

	/** Always returns a fixed value of 1.0. **/
	@Override
	protected float computeScaleFactor(PageFormat thePageFormat, AttributeSet theAttributeSet,
			AbstractComponentPrinter.ScaleFactorInfoHolder theScaleFactorInfoHolder) {
		theScaleFactorInfoHolder.setToFixedScaleFactor(1.0f);

		return 1.0f;
	} // end computeScaleFactor(PageFormat, AttributeSet, ScaleFactorInfoHolder)

	/** Overridden to use synchronous image view loading editor kit. **/
	@Override
	protected void configureCloneForPrinting(JEditorPane theOriginalEditorPane, JEditorPane theClone) {
		EditorKit theCloneEditorKit = theClone.getUI().getEditorKit(theClone);
		Document theCloneDoc = null;

		// On a 1.4 VM without Swing rendering the parent setup is used and the synchronous kit is
		// skipped.
		if (RUNNING_VM_1_4 && !isToUseSwingRenderingForJ4Unscalables()) {
			super.configureCloneForPrinting(theOriginalEditorPane, theClone);

			return;
		} // end if(not needed)

		// Only HTML kits are replaced; other content keeps its kit and only loses double
		// buffering.
		if ( theCloneEditorKit instanceof HTMLEditorKit && !(theCloneEditorKit instanceof SynchronousEditorKit) ) {
			theCloneDoc = theClone.getDocument();
			// Setting a new kit clears the document, so the saved document is set back right
			// after.
			theClone.setEditorKit(new SynchronousEditorKit());
			theClone.setDocument(theCloneDoc);

			// Necessary for correct layout.
			theClone.setSelectionEnd(theOriginalEditorPane.getSelectionEnd());
			theClone.setSelectionStart(theOriginalEditorPane.getSelectionStart());
		} // end if(HTMLEditorKit and not already SynchronousEditorKit)

		// Make sure offscreen buffering is not used by Swing when printing.
		theClone.setDoubleBuffered(false);
	} // end configureCloneForPrinting(JEditorPane, JEditorPane)

} // end class UnscalableEditorPanePrinter
