package com.drarator.aurora.ui.view.buttons;

/**
 * Provides information and methods for choosing relevant buttons for a
 * dialog panel. Also allows for a functionality to be performed when the
 * OK button is clicked, and allows the implementing object to prevent the
 * dialog-containing window from closing when the OK button is clicked.
 */
public interface ButtonsHelper  {
	/**
	 * Returns the text on the OK button.
	 */
	public String getOkButtonText();
	/**
	 * Returns true if a cancel button should be added, false otherwise.
	 */
	public boolean shouldIncludeCancelButton();
	/**
	 * Returns the text of the cancel button.
	 */
	public String getCancelButtonText();
	
	/**
	 * Called when the OK button is clicked. Can be used to perform last 
	 * checks and conversions
	 */
	public void okButtonClicked();
	
	/**
	 * Called after the OK button is clicked. If this 
	 * method returns true, the hosting dialog will be closed. If it returns 
	 * false, the dialog will remain open.
	 */
	public boolean shouldCloseDialogOnOkClick();
}
