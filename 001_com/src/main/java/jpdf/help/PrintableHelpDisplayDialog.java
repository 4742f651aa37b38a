/*
 * Extends the help dialog with a Print toolbar button and, when allowed, a Print Preview button,
 * both rendering the inherited HTML_VIEWER component. One static print attribute set is shared by
 * every instance. It is loaded from PrintManager defaults when the class loads and is read again
 * on each print or preview. The constructors stop the superclass from showing the dialog, add the
 * toolbar buttons, and only then show it if asked. A missing help file is replaced by a generated
 * page that names the file expected.
 */
package jpdf.help;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.gui.dialog.factory.SetupNoPrintDialogFactory;
import jpdf.gui.preview.PreviewPrintableDialog;
import jpdf.manage.PrintManager;
import jpdf.printer.AbstractComponentPrinter;

import priritec.gui.component.toolbar.AbstractBasicToolBarButton;
import priritec.help.HelpDisplayDialog;
import priritec.system.manage.BasicLocalizationManager;
import priritec.system.manage.IconRetriever;

public class PrintableHelpDisplayDialog extends HelpDisplayDialog 
{
    // Class Variables.
        private static PrintRequestAttributeSet     printAttributeSet = null;
        
    
    // Static Initializers.
        static
        {
            // Runs once at class load, so dialogs use PrintManager's defaults until
            // setPrintAttributeSet replaces them for all instances.
            setPrintAttributeSet(PrintManager.getDefaultPrintAttributes());
        }
	    
    
    // Private Classes.
	private class PrintButton extends AbstractBasicToolBarButton
	{
	    public PrintButton()
	    {
		super(IconRetriever.getPrintIcon(), "Print", true, true);
	    }
	    
	    /**
	     * The label comes from the localization key "print" rather than the fixed English text of
	     * the no-argument constructor.
	     */
	    public PrintButton(Locale theLocale)
	    {
		super(IconRetriever.getPrintIcon(), 
		    BasicLocalizationManager.getLocalizedString("print"), true, true);
	    }
	    
	    @Override
	    public void actionPerformed(ActionEvent theEvent)
	    {
		// printContents is called directly, so the wait cursor stays up until it returns and the
		// default cursor is restored only afterwards.
		PrintableHelpDisplayDialog.this.setWaitCursor();
		PrintableHelpDisplayDialog.this.printContents();
		PrintableHelpDisplayDialog.this.setDefaultCursor();		
	    }
	}
	
	private class PrintPreviewButton extends AbstractBasicToolBarButton
	{
	    public PrintPreviewButton()
	    {
		super(IconRetriever.getPrintPreviewIcon(), "Print Preview", true, true);
	    }
	    
	    public PrintPreviewButton(Locale theLocale)
	    {
		super(IconRetriever.getPrintPreviewIcon(), 
		    BasicLocalizationManager.getLocalizedString("printPreview"), true, true);
	    }
	    
	    @Override
	    public void actionPerformed(ActionEvent theEvent)
	    {
		// printPreviewContents handles the wait cursor itself.
		PrintableHelpDisplayDialog.this.printPreviewContents();
	    }
	}
    
    
    // Constructors.
	public PrintableHelpDisplayDialog(Dialog theOwnerDialog, String theHelpHtmlFile, 
		boolean isToBeShown, boolean isPreviewAllowed) 
	{
	    // Delegates with the title "Help Information" and null size and locale; a null locale
	    // gives the English button labels.
	    this(theOwnerDialog, "Help Information", null, null, theHelpHtmlFile, 
		 isToBeShown, isPreviewAllowed);
	}
    
	public PrintableHelpDisplayDialog(Dialog theOwnerDialog, String theDialogTitle, 
		Dimension theDialogSize, Locale theLocale, String theHelpHtmlFile, 
		boolean isToBeShown, boolean isPreviewAllowed) 
	{
	    // false is passed so the superclass does not show the dialog before initializeContents has
	    // added the toolbar buttons; showing is done below instead.
	    super(theOwnerDialog, theDialogTitle, theDialogSize, theLocale, 
		  theHelpHtmlFile, false);
	    
	    initializeContents(theLocale, isPreviewAllowed);
	    
	    if (isToBeShown)
		show();
	}
	
	public PrintableHelpDisplayDialog(Frame theOwnerFrame, String theHelpHtmlFile, 
	    boolean isToBeShown, boolean isPreviewAllowed) 
	{
	    this(theOwnerFrame, "Help Information", null, null, theHelpHtmlFile, 
		 isToBeShown, isPreviewAllowed);
	}
	
	public PrintableHelpDisplayDialog(Frame theOwnerFrame, String theDialogTitle, 
	    Dimension theDialogSize, Locale theLocale, String theHelpHtmlFile, 
	    boolean isToBeShown, boolean isPreviewAllowed) 
	{
	    // Same order as the Dialog-owner constructor: build hidden, add buttons, then show if
	    // requested.
	    super(theOwnerFrame, theDialogTitle, theDialogSize, theLocale, 
		  theHelpHtmlFile, false);
	    
	    initializeContents(theLocale, isPreviewAllowed);
	    
	    if (isToBeShown)
		show();
	}
    
    
    // Methods From the PrintableHelpDisplayDialog Class.
	/**
	 * This method returns the PrintAttributeSet which is used
	 * in printing this dialog.
	 */
	public static PrintRequestAttributeSet getPrintAttributeSet()
	{
	    return printAttributeSet;
	}
	
	/**
	 * Set the PrintAttributeSet which is used when printing this dialog.
	 */
	public static void setPrintAttributeSet(PrintRequestAttributeSet theAttributeSet)
	{
	    // Because the field is static, the new set applies to every dialog, including ones already
	    // open, on their next print or preview.
	    printAttributeSet = theAttributeSet;
	}
	
    
    // Other Methods.
	private AbstractComponentPrinter createComponentPrinter(PrintRequestAttributeSet
		theAttributeSet)
	{
	    // The printer wraps HTML_VIEWER, so what is printed is the rendered help page, with "Help
	    // Dialog" as its title.
	    return AbstractComponentPrinter.buildComponentPrinter(HTML_VIEWER,
		    "Help Dialog", theAttributeSet);
	}
	
	@Override
	protected void handleException(FileNotFoundException theEx, String theHtmlFile)
	{
	    // Rather than an error, the viewer gets an explanatory page with the expected file name
	    // inserted into it, along with how help file names are formed.
	    String	theHtmlString = "<HTML>" + 
		    "<HEAD>" +
		    "<TITLE> JPDF Help Information </TITLE>" +
		    "</HEAD>" +
		    "<BODY>" +
		    "<FONT FACE='Arial' COLOR='#000000' SIZE='+0'>" +
		    "<CENTER>" +
		    "<TABLE BORDER=2 BGCOLOR='#FFEEDD' WIDTH='98%'>" +
		    "<TR>" +
		    "<TD valign='top'>" +
		    "<FONT SIZE=+0><B>NOTE</B></FONT>" +
		    "</TD>" +
		    "<TD>" + 
		    "<FONT SIZE=+0>The following narrative is being displayed because the Help " +
		    "File for the currently displayed JPDF Dialog was not found.  The JPDF does not " +
		    "provide the Help Files -- these must be provided  by you.  If you want to " +
		    "provide a Help File for this dialog, its name must be: <TT><B>" +
		    theHtmlFile + "</B></TT>." +
		    "</FONT>" +
		    "</TD>" +
		    "</TR>" +
		    "</TABLE>" +
		    "</CENTER>" +
		    "<BR>" +
		    "<TABLE WIDTH='100%'>" +
		    "<TR BGCOLOR='#99EE99'>" +
		    "<TD>" +
		    "<FONT SIZE=+1 COLOR='#046604'> JPDF Dialog Help </FONT>" +
		    "</TD>" +
		    "</TR>" +
		    "<TR>" +
		    "<TD>" +
		    "<FONT SIZE=+0>" +
		    "The JPDF provides a capability which can be used to display help information " +
		    "to end-users " +
		    "of applications which utilize JPDF Dialogs.  You can optionally display a Help " +
		    "Button in the " +
		    "JPDF Dialogs utilized by your application.  When the end-user presses this " +
		    "button the contents " +
		    "of a HTML Help File is displayed in a Help Dialog (just like the dialog you are " +
		    "now looking at). " +
		    "<P>" +
		    "HTML Help Files are not provided as part of the JPDF.  These files must be " +
		    "provided by you " +
		    "(the application developer) if you wish to utilize this help capability " +
		    "(this allows you to " +
		    "provide Help Files which are suitable for your application).  The JPDF allows " +
		    "you to specify the " +
		    "location of your Help Files -- they can be stored in a directory or a JAR " +
		    "file.  The name of " +
		    "the Help File for each dialog is formed by concatenating the name of the " +
		    "dialog's class, " +
		    "'Help', and '.html'.  For example, if the dialog class is 'MyJpdfDialog' " +
		    "then the Help File name " +
		    "is <TT>MyJpdfDialogHelp.html</TT>.  An additional component (the two character " +
		    "country code) is " +
		    "used in the Help File name if the selected language is not English.  " +
		    "This allows for " +
		    "separate Help Files for each language.  In the above example, the Help File " +
		    "name is " +
		    "<TT>MyJpdfDialogHelp_es.html</TT> if Spanish is selected as the language." +
		    "</FONT>" +
		    "<BR>" +
		    "</TD>" +
		    "</TR>" +
		    "</TABLE>" +
		    "</FONT>" +
		    "</BODY>" +
		    "</HTML>";
	    
	    HTML_VIEWER.loadHtml(theHtmlString);
	}
	
	private void initializeContents(Locale theLocale, boolean isPreviewAllowed)
	{
	    // With no locale the buttons use fixed English labels; otherwise the localized
	    // constructors are used. The preview button is added before the print button.
	    if (theLocale == null)
	    {
		if (isPreviewAllowed)
		    addToolBarComponent(new PrintPreviewButton());
		
		addToolBarComponent(new PrintButton());
	    }
	    else
	    {
		if (isPreviewAllowed)
		    addToolBarComponent(new PrintPreviewButton(theLocale));
		
		addToolBarComponent(new PrintButton(theLocale));
	    }
	}
    
	private void printContents()
	{
	    // The shared set is read at click time, so a replacement made after the dialog opened
	    // still takes effect.
	    PrintRequestAttributeSet            thePrintAttributeSet = getPrintAttributeSet();
	    AbstractComponentPrinter            theComponentPrinter = null;

	    // Build ComponentPrinter.
		theComponentPrinter = createComponentPrinter(thePrintAttributeSet);

	    // Print (i.e, the job starts).
		PrintManager.printPrintable(theComponentPrinter, thePrintAttributeSet, false);
	}
	
	private void printPreviewContents()
	{
	    // Builds the same kind of component printer as printContents, so the preview matches the
	    // actual printout.
	    PrintRequestAttributeSet	        thePrintAttributeSet = getPrintAttributeSet();
	    PreviewPrintableDialog              theDialog = null;
	    AbstractComponentPrinter	        theComponentPrinter = null;

	    // Construct The Dialog.
		theComponentPrinter = createComponentPrinter(thePrintAttributeSet);
		// The wait cursor covers only building the preview dialog and is reset before show is
		// called.
		setWaitCursor();
		// The preview has no owner and uses the default locale, not the locale this dialog was
		// built with.
		theDialog = new PreviewPrintableDialog(null, Locale.getDefault(), 
			theComponentPrinter, thePrintAttributeSet, null,  
			DocFlavor.SERVICE_FORMATTED.PRINTABLE);
		// Installs a SetupNoPrintDialogFactory and turns off saving print defaults before the
		// preview is shown.
		theDialog.setDialogFactory(new SetupNoPrintDialogFactory());
		theDialog.setSavingPrintDefaults(false);
		setDefaultCursor();
		theDialog.show();
	    }
    }
