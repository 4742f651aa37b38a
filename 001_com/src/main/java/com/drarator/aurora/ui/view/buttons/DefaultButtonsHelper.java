package com.drarator.aurora.ui.view.buttons;

/**
 * A default implementation of the ButtonsHelper interface. This 
 * implementation achieves the following:<br>
 * <ul>
 * <li> Adds an 'OK' button.
 * <li> Optionally adds a 'Cancel' button. The implementing object should
 * supply this value in the constructor.
 * <li> On OK button click, does nothing. (override if you want to do otherwise).
 * </ul>
 */
public class DefaultButtonsHelper implements ButtonsHelper {

	/** Whether the cancel button should also be shown. */
	private boolean _showCancel;
	
	/**
	 * Creates a new basic buttons helper. The provided boolean states 
	 * whether this buttons helper should also add a cancel button.
	 */
	public DefaultButtonsHelper(boolean showCancelButton) {
		// Fixed at construction; it cannot be changed afterwards.
		_showCancel = showCancelButton;
	}
	
	@Override
	public String getOkButtonText() {
		// The button labels are fixed and are not localized.
		return "OK";
	}

	@Override
	public boolean shouldIncludeCancelButton() {
		return _showCancel;
	}

	@Override
	public String getCancelButtonText() {
		return "Cancel";
	}

	@Override
	public void okButtonClicked() {
		// Do nothing.
		
	}

	@Override
	public boolean shouldCloseDialogOnOkClick() {
		// The dialog always closes on OK. Subclasses can override this to keep it open, for
		// example after failed validation.
		return true;
	}

	
}
