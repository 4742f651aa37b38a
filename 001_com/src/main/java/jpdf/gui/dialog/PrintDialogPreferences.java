package jpdf.gui.dialog;

import jpdf.gui.controller.AbstractPrintServiceSelectorPanel;
import jpdf.manage.PrintServiceRegistry;

/********************************************************************************************************************************
 * Preferences for configuring print and print setup dialogs
 * @see PrintServiceSelectorDialog
 */
public class PrintDialogPreferences {

	/**
	 * Minimum number of print services to use small icons in the main print dialog.
	 * @see General_2i_ContainerPanel
	 */
	private static int smallIconPrintServiceCount = 7;

	/**
	 * Is the {@linkplain PageSetup_4_ContainerPanel} "Reverse orientation" controls to be included
	 * @see PageSetup_4_ContainerPanel
	 */
	private static boolean toAllowReverseOrientations = false;

	/**
	 * Use graphics print service selection panels {@linkplain AbstractPrintServiceSelectionPanel} instead of
	 * {@linkplain General_2_ContainerPanel}
	 * @see General_2_ContainerPanel
	 * @see AbstractPrintServiceSelectionPanel
	 */
	private static boolean toUsePrintServiceSelectionIcons = false;

	/**
	 * Use {@linkplain TextPaneSideHeadersFooters} to setup the text wrapping header and footer; otherwise
	 * {@linkplain SideHeadersFootersController} is used.
	 */
	private static boolean toUseTextPaneHeadersFooters = false;

	/**
	 * Is the {@linkplain BannerPage_1_ContainerPanel} included
	 * @see BannerPage_1_ContainerPanel
	 */
	private static boolean toIncludeBannerPageController = true;

	/**
	 * Display the print service name in the title bar
	 */
	private static boolean toDisplayPrintServiceInTitleBar = false;

	/**
	 * Display the button to show the printer properties
	 */
	private static boolean toDisplayPrintServicePropertiesButton = true;
	/**
	 * Get the minimum number of print services to use small icons in the main print dialog.
	 * @return the minimum number of print services to use small icons in the main print dialog
	 */
	public static int getSmallIconPrintServiceCount() {

		// Compared with the print service count by isToUseSmallPrintServiceIcons.
		return smallIconPrintServiceCount;
	}
	/**
	 * Get whether reverse orientation options are to be included
	 */
	public static boolean isToAllowReverseOrientations() {
	
		return toAllowReverseOrientations;
	}
	/**
	 * Get whether the print service name is to displayed in the title bar
	 */
	public static boolean isToDisplayPrintServiceInTitleBar() {
	
		return toDisplayPrintServiceInTitleBar;
	}
	/**
	 * Get whether the button to show the printer properties is displayed
	 */
	public static boolean isToDisplayPrintServicePropertiesButton() {
	
		return toDisplayPrintServicePropertiesButton;
	}
	/**
	 * Get whether the {@linkplain BannerPage_1_ContainerPanel} is included
	 * @return whether the {@linkplain BannerPage_1_ContainerPanel} is included
	 */
	public static boolean isToIncludeBannerPageController() {

		return toIncludeBannerPageController;
	}
	/**
	 * Get whether graphics print service selection panels {@linkplain AbstractPrintServiceSelectionPanel} are used
	 *    instead of {@linkplain General_2_ContainerPanel}
	 * @see General_2_ContainerPanel
	 * @see AbstractPrintServiceSelectionPanel
	 */
	public static boolean isToUsePrintServiceSelectionIcons() {
	
		return toUsePrintServiceSelectionIcons;
	}
	/**
	 * Get whether small icons are used for print service slection<br>
	 * The count of available print services must be at least the threshold
	 * @return whether to use small icons
	 * @see #getSmallIconPrintServiceCount() getSmallIconPrintServiceCount()
	 */
	public static boolean isToUseSmallPrintServiceIcons() {

		// Evaluated on every call against the current registry count, so the result can change as
		// services are added or removed; a threshold of 0 or less always yields true.
		if (PrintServiceRegistry.getPrintServiceCount() >= getSmallIconPrintServiceCount()) {
			return true;
		}
		return false;
	}
	/**
	 * Is the {@linkplain TextPaneSideHeadersFooters} to be used
	 * @see PageSetup_4_ContainerPanel
	 */
	public static boolean isToUseTextPaneHeadersFooters() {
	
		return toUseTextPaneHeadersFooters;
	}
	/**
	 * Set the minimum number of print services to use small icons in the main print dialog.
	 * @param theCount the minimum number of print services to use small icons in the main print dialog
	 */
	public static void setSmallIconPrintServiceCount(int theCount) {

		// Not range checked; any int is stored as given.
		smallIconPrintServiceCount = theCount;
	}
	/**
	 * Set whether reverse orientation options are to be included
	 * @param isToAllowReverse whether reverse orientation options are to be included
	 */
	public static void setToAllowReverseOrientations(boolean isToAllowReverse) {
	
		toAllowReverseOrientations = isToAllowReverse;
	}
	/**
	 * Set whether the print service name is to displayed in the title bar
	 * @param isToDisplay whether to display in the title bar
	 */
	public static void setToDisplayPrintServiceInTitleBar(boolean isToDisplay) {
	
		toDisplayPrintServiceInTitleBar = isToDisplay;
	}
	/**
	 * Set whether the button to show the printer properties is displayed
	 * @param isToDisplay whether to display the button
	 */
	public static void setToDisplayPrintServicePropertiesButton(boolean isToDisplay) {
	
		toDisplayPrintServicePropertiesButton = isToDisplay;
	}
	/**
	 * Set whether the {@linkplain BannerPage_1_ContainerPanel} is included
	 * @param isToInclude whether the {@linkplain BannerPage_1_ContainerPanel} is included
	 */
	public static void setToIncludeBannerPageController(boolean isToInclude) {

		toIncludeBannerPageController = isToInclude;
	}
	/**
	 * Set whether the native printer properties dialog is to be used when the user clicks on the due properties button
	 * @param isToShowNative whether the native printer properties dialog is to be used
	 * @see AbstractPrintServiceSelectorPanel#setToShowNativePropertiesDialog(boolean) AbstractPrintServiceSelectorPanel.setToShowNativePropertiesDialog(boolean)
	 */
	public static void setToShowNativePrinterPropertiesDialog(boolean isToShowNative) {
	
		// Stores nothing here; the setting is passed to AbstractPrintServiceSelectorPanel, so
		// there is no matching getter in this class.
		AbstractPrintServiceSelectorPanel.setToShowNativePropertiesDialog(isToShowNative);
	}
	/**
	 * Set whether graphics print service selection panels {@linkplain AbstractPrintServiceSelectionPanel} are to be
	 *    used instead of {@linkplain General_2_ContainerPanel}
	 * @see General_2_ContainerPanel
	 * @see AbstractPrintServiceSelectionPanel
	 */
	public static void setToUsePrintServiceSelectionIcons(boolean isToUseIcons) {
	
		toUsePrintServiceSelectionIcons = isToUseIcons;
	}
	/**
	 * Set whether to use {@linkplain TextPaneSideHeadersFooters} instead of {@linkplain SideHeadersFootersController}
	 * @see PageSetup_4_ContainerPanel
	 * @see TextPaneSideHeadersFooters
	 */
	public static void setToUseTextPaneHeadersFooters(boolean isToUseTextPane) {
	
		toUseTextPaneHeadersFooters = isToUseTextPane;
	}
}
