/*
 * Base step that gives no-op navigation hooks and tracks its input status so the observer hears
 * only of real changes. getInitialInputStatus must run before checkForInputStatusChange, because
 * the latter compares against the status the former caches.
 */
package com.drarator.aurora.ui.view.wizard;

public abstract class A_WizardStep implements I_WizardStep {
	public InputObserver _inputObserver;

	private InputObserver.InputStatus _inputStatus;

	@Override
	public void prepareToBecomeCurrentStep(A_WizardTransitionManager.TransitionDirection transDir) {
	}

	@Override
	public boolean userClickedContinueButton() {
		return true;
	}

	@Override
	public void userClickedBackButton() {
	}

	@Override
	public void setInputObserver(InputObserver inputObserver) {
		_inputObserver = inputObserver;
	}

	@Override
	public InputObserver.InputStatus getInitialInputStatus() {
		_inputStatus = determineInputStatus();
		return _inputStatus;
	}

	protected abstract InputObserver.InputStatus determineInputStatus();

	public void checkForInputStatusChange() {
		InputObserver.InputStatus newStatus = determineInputStatus();
		// Equal flags with equal or both-null contexts count as no change, so no notification is
		// sent.
		if (!_inputStatus.equals(newStatus)) {
			_inputStatus = newStatus;
			_inputObserver.notifyInputStatusChanged(this, newStatus);
		}
	}

	@Override
	public String getContinueButtonText() {
		return null;
	}
}
