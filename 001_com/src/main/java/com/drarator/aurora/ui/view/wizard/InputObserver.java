/*
 * Relays a step's input status changes to the wizard panel, and defines that status: whether
 * Continue may be pressed, plus optional warning text shown to the user.
 */
package com.drarator.aurora.ui.view.wizard;

public class InputObserver {
	private final WizardPanel _wizardPanel;

	public InputObserver(WizardPanel wizardPanel)
	{
		_wizardPanel = wizardPanel;
	}

	public void notifyInputStatusChanged(I_WizardStep step, InputStatus inputStatus) {
		_wizardPanel.notifyInputStatusChanged(step, inputStatus);
	}

	public static class InputStatus {
		public boolean _canContinue;
		public String _context;

		public InputStatus(boolean canContinue, String context) {
			_canContinue = canContinue;
			_context = context;
		}

		/**
		 * Two statuses match when the flags agree and the contexts are both null or equal strings.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof InputStatus) {
				InputStatus inputStatus = (InputStatus) obj;
				if (inputStatus._canContinue == _canContinue) {
					if (inputStatus._context != null && _context != null && inputStatus._context.equals(_context))
						return true;
					else if (inputStatus._context == null && _context == null)
						return true;
				}
			}
			return false;
		}
	}
}
