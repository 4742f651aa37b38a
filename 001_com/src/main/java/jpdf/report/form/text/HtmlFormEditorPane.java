package jpdf.report.form.text;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.border.Border;

import jpdf.printer.AbstractTextComponentPrinter;
import jpdf.printer.EditorPanePrinter;
import jpdf.printer.swing.DoNotPrintConfigure;

import priritec.gui.component.html.SynchronousLoadEditorPane;

/**
* A text area for displaying simple HTML (HTML 3.2). This text area configures
* itself so as to print well when used with pdf_report or pdf_form.
*/

public class HtmlFormEditorPane extends SynchronousLoadEditorPane implements DoNotPrintConfigure {

	/**
	* Initializes a new instance with transparent background and no border.
	*
	* @param theHtml the HTML that is to be rended by this editor pane.
	* @param theDefaultFont the font with which to render any unstyled text.
	*/

	public HtmlFormEditorPane(String theHtml, Font theDefaultFont) {
		// A null border leaves the pane with no border.
		this(theHtml, theDefaultFont, null);
	}

	/**
	* Initializes a new instance with transparent background.
	*
	* @param theHtml the HTML that is to be rended by this editor pane.
	* @param theDefaultFont the font with which to render any unstyled text.
	* @param theBorder the border with which to surround this text area.
	*/

	public HtmlFormEditorPane(String theHtml, Font theDefaultFont, Border theBorder) {
		super(theHtml, theDefaultFont);
		initializeContents(theBorder);
	}

	/**
	* Initializes a new instance.
	*
	* @param theUrl the URL of the page to load.
	* @param theDefaultFont the font with which to render any unstyled text.
	*/

	private HtmlFormEditorPane(URL theUrl, Font theDefaultFont) throws IOException {
		// Loading from a URL can throw, so this constructor is private and reached only through
		// createInstance, which turns any failure into an error page.
		super(theUrl, theDefaultFont);
		initializeContents(null);
	}

	/**
	* Create an instance of this class loaded from a file. This method wraps
	* the constructor to avoid having to catch MalformedURLExceptions and
	* Throwables outside of the constructor. If an exception occurs a pane is
	* returned that shows the trace and error message of the exception.
	*
	* @param theHtmlFile the file to load as HTML.
	* @param theDefaultFont the font with which to render any unstyled text.
	*
	* @return an instance of this class.
	*/

	public static HtmlFormEditorPane createInstance(File theHtmlFile, Font theDefaultFont) {
		HtmlFormEditorPane theHtmlFormEditorPane = null;
		String theMsg = null;

		try {
			// The File overload goes through the URL overload, so a failure while loading is
			// caught there and only a bad file path is handled here.
			theHtmlFormEditorPane = createInstance(theHtmlFile.toURL(), theDefaultFont);
		} catch (MalformedURLException theEx) {
			theMsg = new StringBuilder("<H2><FONT color='red'>***ERROR -- Could not open File: ").append(theHtmlFile).append("</FONT></H2><BR><TT>").append(theEx).append("</TT>").toString();
			// The error text is shown as HTML in a new pane, so callers always get a pane and
			// never an exception.
			theHtmlFormEditorPane = new HtmlFormEditorPane(theMsg, theDefaultFont);
		}

		return theHtmlFormEditorPane;
	}

	/**
	* Create an instance of this class loaded from a URL. This method wraps
	* the constructor to avoid having to catch MalformedURLExceptions and
	* Throwables outside of the constructor. If an exception occurs a pane is
	* returned that shows the trace and error message of the exception.
	*
	* @param theHtmlUrl the URL of the page to load.
	* @param theDefaultFont the font with which to render any unstyled text.
	*
	* @return an instance of this class.
	*/

	public static HtmlFormEditorPane createInstance(URL theHtmlUrl, Font theDefaultFont) {
		HtmlFormEditorPane theHtmlFormEditorPane = null;
		String theMsg = null;

		try {
			theHtmlFormEditorPane = new HtmlFormEditorPane(theHtmlUrl, theDefaultFont);
		} catch (Throwable theEx) {
			theMsg = new StringBuilder("<H2><FONT color='red'>***ERROR -- Could not open URL: ").append(theHtmlUrl).append("</FONT></H2><BR><TT>").append(theEx).append("</TT>").toString();
			theHtmlFormEditorPane = new HtmlFormEditorPane(theMsg, theDefaultFont);
		}

		return theHtmlFormEditorPane;
	}

	/**
	* Shrink to fit the HTML width. The target HMTL is done rendering
	* before this method returns.
	*
	* @return new height after cropping widht to HTML bounds
	*
	* @see AbstractTextComponentPrinter#sizeComponentToWidth(JComponent, Insets, int, float)
	*/

	public int sizeToWidth(int theWidth) {
		return AbstractTextComponentPrinter.sizeComponentToWidth(this, getInsets(), theWidth, 1);
	}

	/**
	* Configure this text pane/area for printing. This includes setting the
	* following:
	* <UL><LI>border</LI>
	* <LI>opaque setting</LI>
	* <LI>client property required for printing as composite pane.</LI>
	* </UL>
	*
	* @param theBorder the border with which to surround this text area.
	*/

	private void initializeContents(Border theBorder) {
		setBorder(theBorder);
		setOpaque(false);
		// This client property marks the pane to be printed as a composite pane.
		putClientProperty("JpdfPrintClone", Boolean.TRUE);
		// It runs last so the printer setup sees the border and transparency already applied.
		EditorPanePrinter.configureForPrinting(this, false);
	}
}
