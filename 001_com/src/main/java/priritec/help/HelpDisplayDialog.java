package priritec.help;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.util.Locale;

import priritec.gui.component.html.HtmlBrowserDialog;
import priritec.gui.utility.WindowUtility;

/**
 * The HelpDisplayDialog class is a specialized non-modal dialog for displaying 
 * help information in an internal browser window.
 */
public class HelpDisplayDialog extends HtmlBrowserDialog {		
	
	/**
	 * Constructs a HelpDisplayDialog with title "Help Information"
	 * owned by the dialog theOwnerDialog, not visible, and containing
	 * no URL.
	 *
	 * @param theOwnerDialog the dialog that owns the new dialog
	 */
	public HelpDisplayDialog (Dialog theOwnerDialog) {
		
		this (theOwnerDialog, "Help Information", (Dimension)null,
					(Locale)null, (String)null, false);}
	
	
	/**
	 * Constructs a HelpDisplayDialog with title "Help Information"
	 * owned by the dialog theOwnerDialog.
	 *
	 * @param theOwnerDialog the dialog that owns the new dialog
	 * @param theHelpHtmlFile the html file describing the help topic
	 * @param isToBeShown display dialog immediately?
	 */
	public HelpDisplayDialog (Dialog theOwnerDialog,
			String theHelpHtmlFile, boolean isToBeShown) {			
		
		this (theOwnerDialog, "Help Information", (Dimension)null,
				(Locale)null, theHelpHtmlFile, isToBeShown);}
	
	
	/**
	 * Constructs a HelpDisplayDialog with title theDialogTitle
	 * owned by the dialog theOwnerDialog.
	 *
	 * @param theOwnerDialog the dialog that owns the new dialog
	 * @param theDialogTitle the title of the new dialog
	 * @param theDialogSize the dialog's preferred size (null for default)
	 * @param theLocale the dialog locale (null for default)
	 * @param theHelpHtmlFile the html file describing the help topic
	 * @param isToBeShown display dialog immediately?
	 */		
	public HelpDisplayDialog (Dialog theOwnerDialog,	String theDialogTitle,
			Dimension theDialogSize, Locale theLocale,
			String theHelpHtmlFile, boolean isToBeShown)	{
		
		// The parent is always passed false for showing, so the dialog is placed before it can
		// become visible. Passing isToBeShown on would show it at its default location first.
		super (theOwnerDialog,	theDialogTitle, theDialogSize, theLocale,
				theHelpHtmlFile, false);
		
		initializeContents (theOwnerDialog);
		
		if (isToBeShown)	{
			
			setVisible (true);}}
	
	
	/**
	 * Constructs a HelpDisplayDialog with title "Help Information"
	 * owned by the frame theOwnerFrame, not visible, and containing
	 * no URL.
	 *
	 * @param theOwnerFrame the frame that owns the new dialog
	 */
	public HelpDisplayDialog (Frame theOwnerFrame) {
		
		this (theOwnerFrame, "Help Information", (Dimension)null,
					(Locale)null, (String)null, false);}		
	
	
	/**
	 * Constructs a HelpDisplayDialog with title "Help Information"
	 * owned by the frame theOwnerFrame.
	 *
	 * @param theOwnerFrame the frame that owns the new dialog
	 * @param theHelpHtmlFile the html file describing the help topic
	 * @param isToBeShown display dialog immediately?
	 */
	public HelpDisplayDialog (Frame theOwnerFrame,
			String theHelpHtmlFile, boolean isToBeShown) {			
		
		this (theOwnerFrame, "Help Information", (Dimension)null,
				(Locale)null, theHelpHtmlFile, isToBeShown);}


	/**
	 * Constructs a HelpDisplayDialog with title theDialogTitle
	 * owned by the frame theOwnerFrame.
	 *
	 * @param theOwnerFrame the frame that owns the new dialog
	 * @param theDialogTitle the title of the new dialog
	 * @param theDialogSize the dialog's preferred size (null for default)
	 * @param theLocale the dialog locale (null for default)
	 * @param theHelpHtmlFile the html file describing the help topic
	 * @param isToBeShown display dialog immediately?
	 */		
	public HelpDisplayDialog (Frame theOwnerFrame,	String theDialogTitle,
			Dimension theDialogSize, Locale theLocale,
			String theHelpHtmlFile, boolean isToBeShown)	{
		
		// The Frame path keeps the same order as the Dialog path: construct hidden, position, then
		// optionally show.
		super (theOwnerFrame,	theDialogTitle, theDialogSize, theLocale,
				theHelpHtmlFile, false);
		
		initializeContents (theOwnerFrame);
		
		if (isToBeShown)	{
			
			setVisible (true);}}	
			

	// Initialization Methods
	
    /**
     * Initializes the help display dialog.
     * 
     * @param theParentWindow the creating frame, dialog or window
     */
	private void initializeContents (Window theParentWindow) {
		
		// Only the vertical position changes. The dialog keeps the x position it was given by the
		// parent class.
		Point theLocation = getLocation ();	
		
		// The top edge is put 40 pixels above the owner's bottom edge. For example, an owner at
		// y=100 with height 500 puts the dialog at y=560. That can push it off screen, which the
		// next step corrects.
		theLocation.y = (theParentWindow.getY () + theParentWindow.getHeight ()) - 40;		
		setLocation (theLocation);		
		WindowUtility.moveWindowOntoScreen (this);}}
