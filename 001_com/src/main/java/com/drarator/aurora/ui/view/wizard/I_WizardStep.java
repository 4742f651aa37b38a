/*
 * Contract a wizard step meets: it builds its content panel, reacts to navigation, names itself
 * and its successor by ID, and reports input status through an observer.
 */
package com.drarator.aurora.ui.view.wizard;

import javax.swing.JComponent;

public interface I_WizardStep {
	
	public JComponent initContentPanel();

	public void prepareToBecomeCurrentStep(A_WizardTransitionManager.TransitionDirection transDir);

	public boolean userClickedContinueButton();

	public void userClickedBackButton();

	public String getContinueButtonText();

	public String getId();

	public String getIdOfNextStep();

	public void setInputObserver(InputObserver inputObserver);

	public InputObserver.InputStatus getInitialInputStatus();

	public String getHeaderLabelHtml();

	public String getHeaderLabelText();
}
