/*
 * Gathers global print-dialog and preview settings behind one set of static calls, each forwarding
 * its argument unchanged to static setters on the dialog, controller-panel and preview classes. It
 * keeps no state of its own; where the same option lives in several window classes, one call sets
 * it on each of them. Which windows pick up a change, and when, is decided by the receiving
 * classes.
 */
package jpdf.gui;

import jpdf.ability.AttributeSetUpdateObserver;
import jpdf.gui.controller.PageMarginsPanel;
import jpdf.gui.controller.PageOrientationPanel;
import jpdf.gui.controller.PageSizePanel;
import jpdf.gui.dialog.AbstractPrintDialog;
import jpdf.gui.dialog.PrintDialogPreferences;
import jpdf.gui.preview.AbstractOverviewControlPanel;
import jpdf.gui.preview.AbstractOverviewPanel;
import jpdf.gui.preview.AbstractPreviewControlPanel;
import jpdf.gui.preview.AbstractViewControlPanel;
import jpdf.gui.preview.AbstractViewDialog;
import jpdf.gui.preview.AbstractViewFrame;
import jpdf.gui.preview.OverviewPageableDialog;
import jpdf.gui.preview.OverviewPageableFrame;
import jpdf.gui.preview.OverviewPrintableDialog;
import jpdf.gui.preview.OverviewPrintableFrame;
import jpdf.gui.preview.PreviewPageableDialog;
import jpdf.gui.preview.PreviewPageableFrame;
import jpdf.gui.preview.PreviewPrintableDialog;
import jpdf.gui.preview.PreviewPrintableFrame;
import jpdf.gui.preview.ViewWindowAdministrator;
import jpdf.help.PrintableHelpButton;

public final class GuiCustomizationFacade {
	
	/**
	 * The observer goes to both the print dialogs and the view-window administrator, so both kinds
	 * of window report to it.
	 */
	public static void setAttributeSetUpdateObserver(
													AttributeSetUpdateObserver theObserver) {
		AbstractPrintDialog.setAttributeSetUpdateObserver(theObserver);
		ViewWindowAdministrator.setAttributeSetUpdateObserver(theObserver);
	}
	
	/**
	 * Same fan-out as the observer: print dialogs and view windows each receive the flag.
	 */
	public static void setDialogHelpButtonDisplayed(boolean isDisplayed) {
		AbstractPrintDialog.setToDisplayHelpButton(isDisplayed);
		ViewWindowAdministrator.setToDisplayHelpButton(isDisplayed);
	}
	
	public static void setDialogHelpUrlPrefix(String thePrefix) {
		PrintableHelpButton.setHelpFileUrlPrefix(thePrefix);
	}
	
	public static void setDialogToAllowReverseOrientations(
													boolean isReverseAllowed) {
		PrintDialogPreferences.setToAllowReverseOrientations(isReverseAllowed);
	}
	
	public static void setDialogToUsePrintServiceSelectionIcons(
												boolean isToUseIcons) {
		PrintDialogPreferences.setToUsePrintServiceSelectionIcons(isToUseIcons);
	}
	
	
	
	/**
	 * Inch and millimetre increments are separate settings, the inch one fractional and the
	 * millimetre one a whole number.
	 */
	public static void setMarginSpinnerIncrementInch(float theIncrement) {
		PageMarginsPanel.setSpinnerIncrementInch(theIncrement);
	}
	
	public static void setMarginSpinnerIncrementMillimeter(
												int theIncrement) {
		PageMarginsPanel.setSpinnerIncrementMillimeter(theIncrement);
	}
	
	
	public static void setMediaListDisplayedWithDimensions(
													boolean isWithDimensions) {
		PageSizePanel.setDisplayedWithDimensions(isWithDimensions);
	}
	
	
	
	public static void setOverviewToDisplayPleaseWaitMessage(
													boolean isToDisplay) {
		AbstractOverviewPanel.setToDisplayPleaseWaitMessage(isToDisplay);
	}
	
	/**
	 * The four initial-selection setters each send a different fixed code, 0 to 3, to the same
	 * AbstractOverviewControlPanel setter; only that code differs between them.
	 */
	public static void setOverviewToInitiallySelectAllPages() {
		int theSelectionMode = 2;
		
		AbstractOverviewControlPanel.setInitialSelectionMode(theSelectionMode);
	}
	
	public static void setOverviewToInitiallySelectDefaultPages() {
		int theSelectionMode = 3;
		
		AbstractOverviewControlPanel.setInitialSelectionMode(theSelectionMode);
	}
	
	public static void setOverviewToInitiallySelectFirstPage() {
		int theSelectionMode = 0;
		
		AbstractOverviewControlPanel.setInitialSelectionMode(theSelectionMode);
	}
	
	public static void setOverviewToInitiallySelectFirstRowOfPages() {
		int theSelectionMode = 1;
		
		AbstractOverviewControlPanel.setInitialSelectionMode(theSelectionMode);
	}
	
	/**
	 * Set on all four overview window classes, printable and pageable in both dialog and frame
	 * form, so every overview window gets the same column count.
	 */
	public static void setOverviewWindowFixedColumnCount(int theFixedColCount) {
		OverviewPrintableDialog.setFixedColumnCount(theFixedColCount);
		OverviewPageableDialog.setFixedColumnCount(theFixedColCount);
		OverviewPrintableFrame.setFixedColumnCount(theFixedColCount);
		OverviewPageableFrame.setFixedColumnCount(theFixedColCount);
	}
	
	
	public static void setPageNavigationAudible(boolean isAudible) {
		AbstractViewControlPanel.setPageNavigationAudible(isAudible);
	}
	
	
	/**
	 * Only the dialog form of the view window receives this flag; no frame counterpart is set
	 * here.
	 */
	public static void setPreviewDialogToCloseAfterPrint(boolean isToClose) {
		AbstractViewDialog.setToCloseAfterPrint(isToClose);
	}
	
	
	public static void setPreviewMaximumFitZoomFactor(
												float theMaxZoomFactor) {
		AbstractPreviewControlPanel.setMaximumFitZoomFactor(theMaxZoomFactor);
	}
	
	/**
	 * Zoom factor here and zoom-to-fit below are each set on all four preview window classes; the
	 * receiving classes decide how a fixed factor and fit mode interact.
	 */
	public static void setPreviewWindowZoomFactor(float theZoomFactor) {
		PreviewPrintableDialog.setZoomFactor(theZoomFactor);
		PreviewPageableDialog.setZoomFactor(theZoomFactor);
		PreviewPrintableFrame.setZoomFactor(theZoomFactor);
		PreviewPageableFrame.setZoomFactor(theZoomFactor);
	}
	
	public static void setPreviewWindowZoomToFit(boolean isToZoomFit) {
		PreviewPrintableDialog.setZoomToFit(isToZoomFit);
		PreviewPageableDialog.setZoomToFit(isToZoomFit);
		PreviewPrintableFrame.setZoomToFit(isToZoomFit);
		PreviewPageableFrame.setZoomToFit(isToZoomFit);
	}
	
	
	/**
	 * Minimum margins and uniform margins are separate PageMarginsPanel switches, set
	 * independently.
	 */
	public static void setToAllowMinimumMargins(boolean isToAllow) {
		PageMarginsPanel.setToAllowMinimumMargins(isToAllow);
	}
	
	public static void setToAllowUniformMargins(boolean isToAllow) {
		PageMarginsPanel.setToAllowUniformMargins(isToAllow);
	}
	
	
	public static void setToDisplayPrintDialogsCenteredOnScreen(
													boolean isToCenterOnScreen) {
		AbstractPrintDialog.setToCenterOnScreen(isToCenterOnScreen);
	}
	
	
	
	public static void setToUseReverseForLandscape(boolean isLandscapeReversed) {
		PageOrientationPanel.setToUseReverseForLandscape(isLandscapeReversed);
	}
	
	
	/**
	 * Both the dialog and frame forms of view windows receive the flag.
	 */
	public static void setViewWindowToUsePreviousSizeLocation(
													boolean isToUsePrevious) {
		AbstractViewDialog.setToUsePreviousSizeLocation(isToUsePrevious);
		AbstractViewFrame.setToUsePreviousSizeLocation(isToUsePrevious);
	}
}
