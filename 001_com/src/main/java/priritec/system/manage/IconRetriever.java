package priritec.system.manage;

import javax.swing.ImageIcon;

/**
 * The Icon Retriever contains a set of methods that wrap requests for private application icons.
 * This is used to provide greater flexibility to modify and install different sets of icons.
 * The <code>getNullIcon</code> is supposed to return a blank icon.
 */
public class IconRetriever extends BasicResourceManager {

	/**
	 * Gets the "Arrow Left" icon.
	 */
	public static ImageIcon getArrowLeftIcon() {
		// Each icon here is loaded fresh from the resource prefix on every call; nothing is
		// cached, so callers that need the same icon repeatedly should hold on to it.
		return getIconResource("arrowLeft.gif");
	} /* getArrowLeftIcon()
	   */


	/**
	 * Gets the "Arrow Left Stop" icon.
	 */
	public static ImageIcon getArrowLeftStopIcon() {
		return getIconResource("arrowLeftStop.gif");
	} /* getArrowLeftStopIcon()
	   */


	/**
	 * Gets the "Arrow Right" icon.
	 */
	public static ImageIcon getArrowRightIcon() {
		return getIconResource("arrowRight.gif");
	} /* getArrowRightIcon()
	   */


	/**
	 * Gets the "Arrow Right Stop" icon.
	 */
	public static ImageIcon getArrowRightStopIcon() {
		return getIconResource("arrowRightStop.gif");
	} /* getArrowRightStopIcon()
	   */


	/**
	 * Gets the "Background Colour" icon.
	 */
	public static ImageIcon getBackgroundColorIcon() {
		return getIconResource("colorBackground.gif");
	} /* getBackgroundColorIcon()
	   */


	/**
	 * Gets the "Collate Off" icon.
	 */
	public static ImageIcon getCollateOffIcon() {
		// Collate off has no artwork of its own and shares the blank null.gif image; giving it its
		// own icon means changing only this method.
		return getNullIcon();
	} /* getCollateOffIcon()
	   */


	/**
	 * Gets the "Collate On" icon.
	 */
	public static ImageIcon getCollateOnIcon() {
		// Collate on also maps to the blank icon, so the on and off states currently look the
		// same.
		return getNullIcon();
	} /* getCollateOnIcon()
	   */


	/**
	 * Gets the "Foreground Colour" icon.
	 */
	public static ImageIcon getForegroundColorIcon() {
		return getIconResource("colorForeground.gif");
	} /* getForegroundColorIcon()
	   */


	/**
	 * Gets the "Execute" icon.
	 */
	public static ImageIcon getExecuteIcon() {
		return getIconResource("execute.gif");
	} /* getExecuteIcon()
	   */


	/**
	 * Gets the "File Close" icon.
	 */
	public static ImageIcon getFileCloseIcon() {
		return getIconResource("fileClose.gif");
	} /* getFileCloseIcon()
	   */


	/**
	 * Gets the "File Flush" icon.
	 */
	public static ImageIcon getFileFlushIcon() {
		return getIconResource("fileFlush.gif");
	} /* getFileFlushIcon()
	   */


	/**
	 * Gets the "File New" icon.
	 */
	public static ImageIcon getFileNewIcon() {
		return getIconResource("fileNew.gif");
	} /* getFileNewIcon()
	   */


	/**
	 * Gets the "File Open" icon.
	 */
	public static ImageIcon getFileOpenIcon() {
		return getIconResource("fileOpen.gif");
	} /* getFileOpenIcon()
	   */


	/**
	 * Gets the "File Save" icon.
	 */
	public static ImageIcon getFileSaveIcon() {
		return getIconResource("fileSave.gif");
	} /* getFileSaveIcon()
	   */


	/**
	 * Gets the "Font Bigger" icon.
	 */
	public static ImageIcon getFontBiggerIcon() {
		return getIconResource("fontBigger.gif");
	} /* getFontBiggerIcon()
	   */


	/**
	 * Gets the "Font Smaller" icon.
	 */
	public static ImageIcon getFontSmallerIcon() {
		return getIconResource("fontSmaller.gif");
	} /* getFontSmallerIcon()
	   */


	/**
	 * Gets the "Help Topic" icon.
	 */
	public static ImageIcon getHelpTopicIcon() {
		return getIconResource("helpTopic.gif");
	} /* getHelpTopicIcon()
	   */


	/**
	 * Gets the "Null Icon".
	 */
	public static ImageIcon getNullIcon() {
		// Every placeholder getter in this class routes through here, so replacing null.gif
		// changes all of them at once.
		return getIconResource("null.gif");
	} /* getNullIcon()
	   */


	/**
	 * Gets the "Print" icon.
	 */
	public static ImageIcon getPrintIcon() {
		return getIconResource("print.gif");
	} /* getPrintIcon()
	   */


	/**
	 * Gets the "Printer" icon.
	 */
	public static ImageIcon getPrinterIcon() {
		return getIconResource("printer.gif");
	} /* getPrinterIcon()
	   */


	/**
	 * Gets the "Small Printer" icon.
	 */
	public static ImageIcon getPrinterSmallIcon() {
		return getIconResource("printerSmall.gif");
	} /* getPrinterSmallIcon()
	   */


	/**
	 * Gets the "Print Landscape" icon.
	 */
	public static ImageIcon getPrintLandscapeIcon() {
		// Landscape and portrait both fall back to the blank icon, so a real icon for one does not
		// affect the other.
		return getNullIcon();
	} /* getPrintLandscapeIcon()
	   */


	/**
	 * Gets the "Print Portrait" icon.
	 */
	public static ImageIcon getPrintPortraitIcon() {
		return getNullIcon();
	} /* getPrintPortraitIcon()
	   */


	/**
	 * Gets the "Print Preview" icon.
	 */
	public static ImageIcon getPrintPreviewIcon() {
		return getIconResource("printPreview.gif");
	} /* getPrintPreviewIcon()
	   */


	/**
	 * Gets the "Refresh" icon.
	 */
	public static ImageIcon getRefreshIcon() {
		return getIconResource("refresh.gif");
	} /* getRefreshIcon()
	   */


	/**
	 * Gets the "Remove" icon.
	 */
	public static ImageIcon getRemoveIcon() {
		return getIconResource("remove.gif");
	} /* getRemoveIcon()
	   */


	/**
	 * Gets the "Remove Button" icon.
	 */
	public static ImageIcon getRemoveButtonIcon() {
		return getIconResource("removeButton.gif");
	} /* getRemoveButtonIcon()
	   */


	/**
	 * Gets the "Window Maximize" icon.
	 */
	public static ImageIcon getWindowMaximizeIcon() {
		return getIconResource("windowMaximize.gif");
	} /* getWindowMaximizeIcon()
	   */


	/**
	 * Gets the "Window Minimize" icon.
	 */
	public static ImageIcon getWindowMinimizeIcon() {
		return getIconResource("windowMinimize.gif");
	} /* getWindowMinimizeIcon()
	   */

} /* IconRetriever
   */
