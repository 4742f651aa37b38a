package jpdf.gui.component;

import java.awt.Color;

import javax.swing.JEditorPane;

import jpdf.ability.CloneableViewEditorPane;
import jpdf.printer.AbstractTextComponentPrinter;

import priritec.gui.component.html.CloneableDocHtmlViewerPane;
import priritec.gui.component.html.HtmlViewerPane;

/**
 * A simple extension of a default HTML Viewer that is enabled for
 * cloning and printing.
 */
public class CloneableHtmlViewer extends CloneableDocHtmlViewerPane
	implements CloneableViewEditorPane
{
	/**
	 * Kept for reference only; the margin is applied once as a CSS rule in the constructor.
	 */
	private final int LEFT_MARGIN_WIDTH;

	/**
	 * Creates a new Cloneable HTML Viewer.
	 */
	public CloneableHtmlViewer(boolean isEnabled)
	{
		// A margin of 0 adds no CSS rule.
		this(isEnabled, null, 0);
	}

	/**
	 * Creates a new Cloneable HTML Viewer with the page load observer specified.
	 */
	public CloneableHtmlViewer(boolean isEnabled,
			HtmlViewerPane.PageLoadObserver theLoadObserver)
	{
		// Both shorter constructors pass a zero margin.
		this(isEnabled, theLoadObserver, 0);
	}

	/**
	 * Creates a new Cloneable HTML Viewer with the page load observer specified
	 * and the specified extra left margin for the entire HTML.
	 */
	public CloneableHtmlViewer(boolean isEnabled,
			HtmlViewerPane.PageLoadObserver theLoadObserver, int theLeftMarginWidth)
	{
		//create a default clone enabled html viewer
		super(isEnabled, theLoadObserver);

		//initialize the finals
		LEFT_MARGIN_WIDTH = theLeftMarginWidth;

		//if there is a left margin, add a CSS rule to the body
		if (theLeftMarginWidth > 0)
			addCssRule("BODY {padding-left : " + theLeftMarginWidth + "}");
	}

	//////////////// Implementation of CloneableViewEditorPane ///////////////

	/**
	 * Clones the current view included in this object.
	 *
	 * @return A new viewer holding a copy of this viewer's document.
	 */
	public JEditorPane cloneView()
	{
		//create the new view
		CloneableHtmlViewer theCloneViewer = new CloneableHtmlViewer(false, null);
		// The body background is read from this viewer before the clone's document is replaced,
		// since it has to be restored afterwards.
		Color theOriginalBodyColor = getBodyBackground();

		//set parameters for the new viewer
		theCloneViewer.setDocument(cloneDocument());
		// Copied properties are applied after the document so they refer to the cloned content.
		AbstractTextComponentPrinter.setTextComponentCloneProperties(this, theCloneViewer);

		//reset the background color (after setting the document)
		if (theOriginalBodyColor != null)
		{
			// The body background rule is removed and moved to the component background; this must
			// happen after setDocument, which would otherwise reset it.
			theCloneViewer.removeBodyBackground();
			// The component background only shows because the clone is made opaque below.
			theCloneViewer.setBackground(theOriginalBodyColor);
		}

		//set the new viewer to be opaque
		theCloneViewer.setOpaque(true);

		//return the cloned view
		return theCloneViewer;
	}
}
