/*
 * Supplies a help button whose help dialog can print its page and, when allowed, preview the
 * printout. createHelpButton derives the help file base name from the simple class name, an
 * optional suffix and "Help". It then picks the constructor by whether a locale was given. The
 * createHelpDisplayDialog override builds a PrintableHelpDisplayDialog owned by the parent Dialog
 * or Frame and passes it the preview flag fixed at construction. It then loads the help URL into
 * the dialog and shows the dialog only on request.
 */
package jpdf.help;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.net.URL;
import java.util.Locale;

import priritec.help.HelpButton;
import priritec.help.HelpDisplayDialog;

public class PrintableHelpButton extends HelpButton 
{
    // Fields.
        private final boolean	PREVIEW_ALLOWED;     // Cannot be modified after constructed.
    
    
    // Constructors.
        public PrintableHelpButton(String theHelpFileName, String theHelpTitle, 
		    boolean isPreviewAllowed) 
        {
            super(theHelpFileName);
            // Set once here and handed to every dialog this button creates, so it decides whether
            // those dialogs get a preview button.
            PREVIEW_ALLOWED = isPreviewAllowed;
        }
        
        public PrintableHelpButton(String theHelpFileName, Locale theLocale, 
		    boolean isPreviewAllowed) 
        {
            super(theHelpFileName, theLocale);
            PREVIEW_ALLOWED = isPreviewAllowed;
        }
        
        public PrintableHelpButton(String theHelpFileName, Locale theLocale, 
		    String theHelpTitle, boolean isPreviewAllowed) 
        {
            super(theHelpFileName, theLocale, theHelpTitle);
            PREVIEW_ALLOWED = isPreviewAllowed;
        }
    
	public static PrintableHelpButton createHelpButton(Class theClass, String theSuffix,
			Locale theLocale, String theHelpTitle, boolean isPreviewAllowed)
	{
	    PrintableHelpButton     theButton = null;
	    // getName gives the package-qualified name, e.g. "jpdf.gui.MyDialog". Cutting after the
	    // last '.' leaves "MyDialog", and suffix "Setup" then makes "MyDialogSetupHelp". With no
	    // package, lastIndexOf returns -1 and substring(0) keeps the whole name.
	    String		    theClassName = theClass.getName();
	    int 		    theLastPeriodPos = theClassName.lastIndexOf('.');
	    
	    theClassName = theClassName.substring(theLastPeriodPos + 1);
	    
	    // A null locale selects the constructors that take no Locale argument.
	    if (theLocale == null)
	    {
		if (theSuffix != null)
		    theButton = new PrintableHelpButton(theClassName + theSuffix +
				    "Help", theHelpTitle, isPreviewAllowed);
		else
		    theButton = new PrintableHelpButton(theClassName + "Help", 
				    theHelpTitle, isPreviewAllowed);
	    }
	    else
	    {
		if (theSuffix != null)
		    theButton = new PrintableHelpButton(theClassName + theSuffix +
				    "Help", theLocale, theHelpTitle, isPreviewAllowed);
		else
		    theButton = new PrintableHelpButton(theClassName + "Help", theLocale, 
				theHelpTitle, isPreviewAllowed);
	    }
	    
	    return theButton;
	}
    
	@Override
        protected HelpDisplayDialog createHelpDisplayDialog(Window theParentWindow, 
		Locale theLocale, String theDialogTitle, URL theHelpFileUrl, boolean isToBeShown)
        {
	    // The dialog is built with no help file and isToBeShown false, so it is not shown before
	    // loadUrl below fills it.
	    HelpDisplayDialog       theDialog = null;
	    
	    // Create the Dialog.
	    if (theParentWindow instanceof Dialog)
		theDialog = new PrintableHelpDisplayDialog((Dialog)theParentWindow, theDialogTitle,
			    null, theLocale, null, false, PREVIEW_ALLOWED);
	    else if (theParentWindow instanceof Frame)
		theDialog = new PrintableHelpDisplayDialog((Frame)theParentWindow, theDialogTitle,
			    null, theLocale, null, false, PREVIEW_ALLOWED);
	    else
	    {
		// Any other owner, including null (instanceof is false for null), cannot be passed to
		// either dialog constructor, so the call fails here.
		String      theMsg = "The Help Dialog owner window must be a Dialog or Frame.\n"
				    + "Invalid Owner Window: " + theParentWindow;
	    
		throw new IllegalArgumentException(theMsg);
	    }
	    
	    // Set content of the Dialog.
	    theDialog.loadUrl(theHelpFileUrl);
	    
	    if (isToBeShown)
		theDialog.show();
	    
	    return theDialog;
        }
}
