package priritec.help;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import priritec.gui.constant.ButtonConstant;
import priritec.system.manage.BasicApplicationManager;
import priritec.system.manage.BasicLocalizationManager;
import priritec.system.manage.BasicResourceManager;
import priritec.system.manage.IconRetriever;

/**
 * The HelpButton class implements a generic button which launches
 * the help display dialog when clicked.
 */
public class HelpButton extends JButton
	implements ActionListener {
	
	/* 
	 * Inner Class to Forget the Dialog When Closed.
	 */
	private class HelpCloseWindowListener extends WindowAdapter {

		/**
		 * Only the window-closing event clears the cached dialog. A dialog hidden in another way
		 * stays cached and is reused on the next click.
		 */
		@Override
		public void windowClosing (WindowEvent theEvent) {
			
			// Clearing the field makes the next click build a new dialog instead of reloading a
			// closed one.
			HelpButton.this.setHelpDisplayDialog (null);}}
	
	// Constants.
	
    /** Help topic icon. */
	private static final Icon ICON = IconRetriever.getHelpTopicIcon ();
	
	/** Preferred help button size. */
	private static final Dimension PREFERRED_SIZE =
			new Dimension (18 + ButtonConstant.PLAF_ADJUST_X, 19 + ButtonConstant.PLAF_ADJUST_Y);
	
	// Class Variables.
	
	/** Default button tooltip. */
	private static String defaultTooltip = "Display Help Information";

	/** Help file URL prefix. */
	private static String helpFileUrlPrefix = BasicResourceManager.RESOURCE_URL_PREFIX;
	
	// Instance Variables.
	
	/** Help file title. */
	private final String HELP_TITLE;
	
	/** Help file name. */
	private final String HELP_FILE_NAME;
	
	/** Help file locale. */
	private final Locale LOCALE;
	
	/** Help Display Dialog. */
	private HelpDisplayDialog helpDisplayDialog = null;			// Modifies state.
		

	/**
	 * Constructs a HelpButton instance.
	 *
	 * @param theHelpFileName the base name of the help file to display (without locale or .html info)
	 */
	public HelpButton (String theHelpFileName) {
		
		// Unlike the other constructors, this one uses the static default tooltip, not the
		// localized "displayHelp" string. Changing the default takes effect only for buttons built
		// afterwards.
		this (theHelpFileName, null, null, getDefaultTooltip());}
	

	/**
	 * Constructs a HelpButton instance.
	 *
	 * @param theHelpFileName the base name of the help file to display (without locale or .html info)
	 * @param theLocale the locale for the help file (null for English)
	 */
	public HelpButton (String theHelpFileName, Locale theLocale) {
		
		this (theHelpFileName, theLocale, null,
				BasicLocalizationManager.getLocalizedString ("displayHelp"));}
	
	
	/**
	 * Constructs a HelpButton instance.
	 *
	 * @param theHelpFileName the base name of the help file to display (without locale or .html info)
	 * @param theLocale the locale for the help file (null for English)
	 * @param theHelpTitle the title of the help file (null for default)
	 */
	public HelpButton (String theHelpFileName, Locale theLocale,
			String theHelpTitle) {
		
		this (theHelpFileName, theLocale, theHelpTitle,
				BasicLocalizationManager.getLocalizedString ("displayHelp"));}
	
	
	/**
	 * Constructs a HelpButton instance.
	 *
	 * @param theHelpFileName the base name of the help file to display (without locale or .html info)
	 * @param theLocale the locale for the help file (null for English)
	 * @param theHelpTitle the title of the help file (null for default)
	 * @param theToolTip the button tooltip
	 */
	public HelpButton (String theHelpFileName, Locale theLocale,
			String theHelpTitle, String theToolTip) {
		
		// The file name is fixed here, once. With a null locale the name gets no language suffix,
		// e.g. "intro" becomes "intro.html".
		super (ICON);
		
		if (theLocale == null) {

			HELP_FILE_NAME = theHelpFileName + ".html";}
		else {			
			
			// A French locale gives "intro_fr.html". An English locale, or one with an empty
			// language, gives "intro.html", the same as a null locale.
			HELP_FILE_NAME = theHelpFileName + getFileNameSuffix (theLocale) + ".html";}
		
		LOCALE = theLocale;
		
		if (theHelpTitle == null) {			
			
			HELP_TITLE = "Help Information";}
		else {
			
			HELP_TITLE = theHelpTitle;}
		
		initializeContents (theToolTip);}
	
	
	// Interface Methods - ActionListener
	
	/**
	 * Listens to the help button.
	 * 
	 * @param theEvent the action event
	 */
	@Override
	public void actionPerformed (ActionEvent theEvent) {		
		
		// If the URL cannot be built, the error is reported and theHelpFileUrl stays null. The
		// dialog is still created or reloaded with that null URL.
		String theHelpFileUrlPrefix = null;
		URL theHelpFileUrl = null;
		HelpDisplayDialog theHelpDialog = null;
		Window theContainingWindow = SwingUtilities.windowForComponent (this);		
		
		theHelpFileUrlPrefix = getHelpFileUrlPrefix ();	
		
		try	{
			
			if (theHelpFileUrlPrefix != null)	{
				
				// The prefix is read on every click, so a setHelpFileUrlPrefix call after
				// construction still affects existing buttons.
				theHelpFileUrl = new URL (theHelpFileUrlPrefix + HELP_FILE_NAME);}									
			else	{
				
				// A null prefix requires HELP_FILE_NAME to be a complete URL by itself. A bare
				// name such as "intro.html" has no protocol and makes the URL constructor throw.
				theHelpFileUrl = new URL (HELP_FILE_NAME);}}
		
		catch (Exception theEx) {
			
			BasicApplicationManager.handleError (theEx);}		
		
		theHelpDialog = getHelpDisplayDialog ();		
		
		// Each button keeps at most one help dialog. Later clicks reuse it and load the URL again
		// rather than opening a second window.
		if (theHelpDialog == null)	{
			
			theHelpDialog = createHelpDisplayDialog (
					theContainingWindow, LOCALE, HELP_TITLE, theHelpFileUrl, true);						
			// The listener must be attached before the dialog is cached, so that closing it always
			// clears the cache.
			theHelpDialog.addWindowListener (new HelpCloseWindowListener ());			
			setHelpDisplayDialog (theHelpDialog);}
		
		else	{
			
			theHelpDialog.loadUrl (theHelpFileUrl);								
			theHelpDialog.toFront ();}}	
	
			
	// Accessing Methods - Static
	
	/**
	 * Returns the default tooltip.
	 * 
	 * @return the default tooltip
	 */
	public static String getDefaultTooltip () {
		
		return (defaultTooltip);}
	
	
	/**
	 * Returns the help file URL prefix.
	 * 
	 * @return the help file URL prefix
	 */
	public static String getHelpFileUrlPrefix () {
		
		return (helpFileUrlPrefix);}
	
	
	// Accessing Methods - Instance
	
	/**
	 * Returns the preferred help button size.
	 * 
	 * @return the preferred help button size
	 */
	@Override
	public Dimension getPreferredSize () {
		
		return (PREFERRED_SIZE);}
	
	
	/**
	 * Sets the default tooltip.
	 * 
	 * @param theTooltip the default tooltip
	 */
	public static void setDefaultTooltip (String theTooltip) {
		
		defaultTooltip = theTooltip;}
	
	
	/**
	 * Sets the help file URL prefix.
	 * 
	 * @param theUrlPrefix the help file URL prefix
	 */
	public static void setHelpFileUrlPrefix (String theUrlPrefix) {
		
		helpFileUrlPrefix = theUrlPrefix;}
		
	
	// Other Methods
	
	/**
	 * Creates the Help Display Dialog.
	 * 
	 * @param theParentWindow the parent dialog or frame
	 * @param theLocale the locale of the text display
	 * @param theDialogTitle the dialog title
	 * @param theHelpFileUrl the URL of the help file to display
	 * @param isToBeShown display dialog immediately?
	 *
	 * @return the help display dialog
	 */
	protected HelpDisplayDialog createHelpDisplayDialog (
			Window theParentWindow, Locale theLocale,
			String theDialogTitle, URL theHelpFileUrl,
			boolean isToBeShown) {
		
		HelpDisplayDialog theDialog = null;		
		
		// The dialog is built hidden and shown only after loadUrl, so it never appears empty. Its
		// location is set in the HelpDisplayDialog constructor.
		if (theParentWindow instanceof Dialog)	{
			
			theDialog = new HelpDisplayDialog (
					(Dialog)theParentWindow, theDialogTitle, (Dimension)null,
					theLocale, (String)null, false);}	
		
		else if (theParentWindow instanceof Frame)	{
			
			theDialog = new HelpDisplayDialog (
					(Frame)theParentWindow, theDialogTitle, (Dimension)null, 
					theLocale, (String)null, false);}
		
		else	{
			
			// A button that is not inside a window, or whose window is neither a Dialog nor a
			// Frame, makes the click throw here.
			final String theMsg =
					"The Help Dialog Owner window must be a Dialog or Frame.\n" +
					"Invalid Parent Window: " + theParentWindow;			
			throw (new IllegalArgumentException (theMsg));}
		
		theDialog.loadUrl (theHelpFileUrl);
		
		if (isToBeShown)	{
			
			theDialog.setVisible (true);}
		
		return (theDialog);}
	
	
	// Other Methods - Static
	
	/**
	 * Returns the file name suffix for the specified locale.
	 * 
	 * @param theLocale the locale for the help file
	 * 
	 * @return the file name suffix
	 */
	private static String getFileNameSuffix (Locale theLocale) {
		
		String theLanguage = theLocale.getLanguage ();
		String theSuffix = null;
		
		// Only the language part of the locale is used. Country and variant are ignored, so en_US
		// and en_GB both map to the unsuffixed file.
		if ((theLanguage.length () > 0) &&
				(! theLanguage.equals (Locale.ENGLISH.getLanguage ())))	{
			
			theSuffix = "_" + theLanguage;}
		else	{
			
			theSuffix = "";}
		
		return (theSuffix);}
	
	
	// Accessing Methods
	
	/** 
	 * Returns the Help Display Dialog.
	 * 
	 * @return the Help Display Dialog
	 */
	private HelpDisplayDialog getHelpDisplayDialog () {
		
		return (helpDisplayDialog);}		
	
	
	// Initialization Methods
	
	/**
     * Initializes the help button.
     * 
     * @param theToolTip the button's tooltip
     */
	private void initializeContents (String theToolTip) {
		
		setToolTipText (theToolTip);
		// Keeping the button out of the focus cycle means a click does not take focus from the
		// field being edited.
		setFocusable (false);			
		addActionListener (this);}
	
	
	// Housekeeping Methods - State Modification
	
	/** 
	 * Sets the current Help Display Dialog.
	 * 
	 * @param theDialog the Help Display Dialog to set
	 */
	private void setHelpDisplayDialog (HelpDisplayDialog theDialog) {
		
		helpDisplayDialog = theDialog;}}
