package priritec.system.manage;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

import priritec.system.constant.SystemConstant;
import priritec.system.utility.SystemUtility;

/**
 * The Basic Resource Manager contains basic utility methods that allow the retrieval of application
 * resources such as images and sounds.  You should be able to easily customize the class
 * by replacing the resource files to provide for another application.
 */
public class BasicResourceManager {

	/** The prefix for the URL to get resources. */
	public static final String RESOURCE_URL_PREFIX;

	/** PDF icon image. */
	private static final Image ICON_IMAGE;

	/** PDF icon. */
	private static final ImageIcon ICON;

	/** Question icon. */
	private static final Icon QUESTION_ICON = BasicResourceManager.getLookAndFeelIcon("OptionPane.questionIcon");

	/** Sound clip that plays "baap". */
	private static AudioClip baapClip = null;

	/** Sound clip that plays "boop". */
	private static AudioClip boopClip = null;

	/** Sound clip that plays "click". */
	private static AudioClip clickClip = null;

	/** Sound clip that plays a page turn sound clip. */
	private static AudioClip pageTurnClip = null;


	static {
		// The icon file path doubles as the probe that locates the resource directory, so it must
		// exist on the class path before anything else here can load.
		String theResourceFile  = "priritec/resources/icon.gif";
		String theMsg           = null;

		// Every resource URL in this class is built by appending a file name to this prefix, so a
		// null prefix would make each later lookup build a URL from the text "null".
		RESOURCE_URL_PREFIX = SystemUtility.getResourceUrlPrefix(theResourceFile);
		if (RESOURCE_URL_PREFIX == null) {
			theMsg = "The Icon Resource File (" + theResourceFile   + ") could not be found.\n" +
					 "This may indicate that the CLASSPATH is not correct.";
			// Startup is aborted here; the icon fields below still get assigned because a static
			// final field must be set on every path through the initializer.
			BasicApplicationManager.abortStart("BasicResourceManager", new Exception(theMsg));
		} /* if()
           */

		ICON_IMAGE = BasicResourceManager.getImageResource("icon.gif");
		// ICON depends on ICON_IMAGE, so this order must be kept; if the image lookup returned
		// null the ImageIcon constructor would be handed null.
		ICON       = new ImageIcon(ICON_IMAGE);
	} /* static()
	   */


	/**
	 * Plays the "baap" (negative) audio clip.
	 */
	public static void baap() {
		// The clips stay null until initialize() runs, so these play methods are silent rather
		// than failing before then.
		if (baapClip != null) baapClip.play();
	} /* baap()
	   */


	/**
	 * Sounds the system beep.
	 */
	public static void beep() {
		Toolkit.getDefaultToolkit().beep();
	} /* beep()
	   */


	/**
	 * Plays the "boop" (alert) audio clip.
	 */
	public static void boop() {
		if (boopClip != null) boopClip.play();
	} /* boop()
	   */


	/**
	 * Plays the "click" (I'm here) audio clip.
	 */
	public static void click() {
		if (clickClip != null) clickClip.play();
	} /* click()
	   */


	/**
	 * Creates the cursor for draggable items.
	 *
	 * @return  The new draggable cursor.
	 */
	public static Cursor createDraggableCursor() {
		// The hot spot (8, 8) is the centre of a 16 by 16 cursor image; changing the image size
		// means moving this point too.
		return Toolkit.getDefaultToolkit().createCustomCursor(
							BasicResourceManager.getImageResource("cursorHandOpen.gif"),
							new Point(8, 8), "DragableCursor");
	} /* createDraggableCursor()
	   */


	/**
	 * Creates the cursor for items that are being dragged.
	 *
	 * @return  The new dragging cursor.
	 */
	public static Cursor createDraggingCursor() {
		return Toolkit.getDefaultToolkit().createCustomCursor(
							BasicResourceManager.getImageResource("cursorHandClosed.gif"),
							new Point(8, 8), "DragingCursor");
	} /* createDraggingCursor()
	   */


	/**
	 * Gets the application icon from the resource.
	 */
	public static ImageIcon getApplicationIcon() {
		return ICON;
	} /* getApplicationIcon()
	   */


	/**
	 * Gets the application icon image from the resource.
	 */
	public static Image getApplicationIconImage() {
		return ICON_IMAGE;
	} /* getApplicationIconImage()
	   */


	/**
	 * Gets an Image Icon from a resource file
	 *
	 * @param theFileName  The image file that is to be retrieved and converted to an Image Icon.
	 *
	 * @return  The requested image icon or <b>null</b> if an error occurs.
	 */
	public static ImageIcon getIconFromFile(String theFileName) {
		ImageIcon theIcon = null;
		
		try {
			// This constructor reads from the file system path, not the class path, so it does not
			// use the resource prefix.
			theIcon = new ImageIcon(theFileName);
		} /* trys()
		   */
		catch (Exception theEx) {
			BasicApplicationManager.handleError(theEx);
		} /* catch()
		   */

		return theIcon;
	} /* getIconFromFile()
	   */


	/**
	 * Gets an Image Icon from a URL.
	 *
	 * @param theUrl  The URL of the image file that is to be retrieved and converted to an Image Icon.
	 *
	 * @return  The requested image icon or <b>null</b> if an error occurs.
	 */
	public static ImageIcon getIconFromUrl(URL theUrl) {
		ImageIcon theIcon = null;

		try {
			theIcon = new ImageIcon(theUrl);
		} /* trys()
		   */
		catch (Exception theEx) {
			BasicApplicationManager.handleError(theEx);
		} /* catch()
		   */

		return theIcon;
	} /* getIconFromUrl()
	   */


	/**
	 * Gets an Image Icon from the resource.
	 *
	 * @param theFileName  The image file that is to be retrieved and converted to an Image Icon.
	 *
	 * @return  The requested image icon or <b>null</b> if an error occurs.
	 *
	 * @see  #getIconFromUrl(URL)
	 */
	public static ImageIcon getIconResource(String theFileName) {
		try {
			// A malformed URL is reported through the error handler and null is returned, so
			// callers must accept a null icon.
			return BasicResourceManager.getIconFromUrl(new URL(RESOURCE_URL_PREFIX + theFileName));
		} /* trys()
		   */
		catch (Exception theEx) {
			BasicApplicationManager.handleError(theEx);
			return null;  // The compiler gets mad about no return
		} /* catch()
		   */
	} /* getIconResource()
	   */


	/**
	 * Gets an Image from a resource file
	 *
	 * @param theFileName  The image file that is to be retrieved and converted to an Image.
	 *
	 * @return  The requested image icon or <b>null</b> if an error occurs.
	 *
	 * @see #getImageFromUrl(URL)
	 */
	public static Image getImageFromFile(String theFileName) {
		Image theImage = null;
		
		try {
			// Toolkit image creation is lazy; a missing file is usually not seen here as an
			// exception but only when the image is drawn.
			theImage = Toolkit.getDefaultToolkit().createImage(theFileName);
		} /* trys()
		   */
		catch (Exception theEx) {
			BasicApplicationManager.handleError(theEx);
		} /* catch()
		   */

		return theImage;
	} /* getImageFromFile()
	   */


	/**
	 * Gets an Image from a URL.
	 *
	 * @param theUrl  The URL of the image file that is to be retrieved and converted to an Image Icon.
	 *
	 * @return  The requested image or <b>null</b> if an error occurs.
	 */
	public static Image getImageFromUrl(URL theUrl) {
		Image theImage = null;

		try {
			theImage = Toolkit.getDefaultToolkit().createImage(theUrl);
		} /* trys()
		   */
		catch (Exception theEx) {
			BasicApplicationManager.handleError(theEx);
		} /* catch()
		   */

		return theImage;
	} /* getImageFromUrl()
	   */


	/**
	 * Gets an Image from the resource.
	 *
	 * @param theFileName  The image file that is to be retrieved and converted to an Image.
	 *
	 * @return  The requested image icon or <b>null</b> if an error occurs.
	 *
	 * @see  #getImageFromUrl(URL)
	 */
	public static Image getImageResource(String theFileName) {
		try {
			return BasicResourceManager.getImageFromUrl(new URL(RESOURCE_URL_PREFIX + theFileName));
		} /* trys()
		   */
		catch (Exception theEx) {
			BasicApplicationManager.handleError(theEx);
			return null;
		} /* catch()
		   */
	} /* getImageResource()
	   */


	/**
	 * Gets the specified icon that the look and feel uses.
	 */
	public static Icon getLookAndFeelIcon(Object theIconKey) {
		// The icon comes from the look and feel active at call time; QUESTION_ICON is fetched once
		// during class loading, so a later look and feel change does not update it.
		return UIManager.getIcon(theIconKey);
	} /* getLookAndFeelIcon()
	   */


	/**
	 * Gets the question icon that the look and feel uses.
	 */
	public static Icon getQuestionIcon() {
		return QUESTION_ICON;
	} /* getQuestionIcon()
	   */


	/**
	 * Initializes the audio clip resources.
	 */
	public static void initialize() {
		baapClip = Applet.newAudioClip(BasicResourceManager.getResourceURL("baap.au"));
		boopClip = Applet.newAudioClip(BasicResourceManager.getResourceURL("boop.au"));

		// Windows outside the 1.4 VM gets the "_lower" click and page turn clips; all other cases
		// get the standard files.
		if (SystemConstant.RUNNING_ON_WINDOWS && !SystemConstant.RUNNING_VM_1_4) {
			clickClip    = Applet.newAudioClip(BasicResourceManager.getResourceURL("linkClick_lower.au"));
			pageTurnClip = Applet.newAudioClip(BasicResourceManager.getResourceURL("pageTurn_lower.au"));
		} /* if()
		   */
		else {
			clickClip    = Applet.newAudioClip(BasicResourceManager.getResourceURL("linkClick.au"));
			pageTurnClip = Applet.newAudioClip(BasicResourceManager.getResourceURL("pageTurn.au"));
		} /* else()
		   */
	} /* initialize()
	   */


	/**
	 * Fires off the "page turn" sound clip.
	 */
	public static void playPageTurn() {
		// Unlike the other play methods this one has no null guard, so initialize() must run
		// before a page turn sound is requested.
		pageTurnClip.play();
	} /* playPageTurn()
	   */


	/**
	 * Gets the URL of the specified resource file.
	 */
	private static URL getResourceURL(String theFileName) {
		URL theUrl = null;

		try {
			// Returns null after reporting when the URL is malformed, and that null is then passed
			// on to Applet.newAudioClip by initialize().
			theUrl = new URL(RESOURCE_URL_PREFIX + theFileName);
		} /* trys()
		   */
		catch (Exception theEx) {
			BasicApplicationManager.handleError(theEx);
		} /* catch()
		   */

		return theUrl;
	} /* getResourceURL()
	   */

} /* BasicResourceManager
   */
