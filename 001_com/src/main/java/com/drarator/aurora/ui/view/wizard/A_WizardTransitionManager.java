/*
 * Holds a wizard's steps keyed by ID in initSteps order and drives navigation over them for a
 * WizardPanel. The constructor fills the map, the panel registers itself through setWizardPanel,
 * and startWizard pushes the first step. proceed and goBack push and pop a history stack, so Back
 * returns along the path actually taken. Listeners are told of completion when proceed gets a null
 * next ID, and of cancellation.
 */
package com.drarator.aurora.ui.view.wizard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public abstract class A_WizardTransitionManager {
	public interface I_WizardListener {
		public void wizardComplete();

		public void wizardCancelled();
	}


	public enum TransitionDirection {
		FORWARD, BACK
	}


	/**
	 * Insertion order is kept, so the first step from initSteps becomes the wizard's first step; a
	 * duplicate ID replaces the earlier step.
	 */
	private final Map<String, I_WizardStep> _idToStepMap = new LinkedHashMap<>();

	private WizardPanel _wizardPanel;

	private final Stack<I_WizardStep> _stepStack;

	private final List<I_WizardListener> _wizardListeners;


	public A_WizardTransitionManager() {
		List<? extends I_WizardStep> stepList;
		
		// Runs from this constructor, so a subclass's own field initializers and constructor body
		// have not yet run when initSteps is called.
		stepList = initSteps();
		for (I_WizardStep step : stepList) {
			_idToStepMap.put(step.getId(), step);
		}

		_stepStack = new Stack<>();
		_wizardListeners = new ArrayList<>();
	}

	public void addWizardListener(I_WizardListener listener) {
		_wizardListeners.add(listener);
	}

	public void startWizard() {
		I_WizardStep firstStep;
		
		firstStep = getFirstStep();
		_stepStack.push(firstStep);
		_wizardPanel.loadStep(firstStep, TransitionDirection.FORWARD);
	}

	public abstract Object getWizardState();

	protected void setWizardPanel(WizardPanel wizardPanel) {
		InputObserver inputObserver;
		
		_wizardPanel = wizardPanel;
		inputObserver = new InputObserver(wizardPanel);
		for (I_WizardStep step : getSteps()) {
			step.setInputObserver(inputObserver);
		}
	}

	protected void goBack() {
		I_WizardStep prevStep;
		
		// The current step is on top; popping it leaves the previous step on top, and peek reads
		// it without removing it.
		_stepStack.pop();
		prevStep = _stepStack.peek();
		_wizardPanel.loadStep(prevStep, TransitionDirection.BACK);
	}

	protected void proceed(String idOfNextStep) {
		I_WizardStep nextStep;
		
		// A null next ID means the wizard is finished: nothing is pushed and the panel stays on
		// the current step.
		if (idOfNextStep == null) {
			for (I_WizardListener listener : _wizardListeners) {
				listener.wizardComplete();
			}
		} else {
			if (!_idToStepMap.containsKey(idOfNextStep)) {
				String format = "Step with ID=%s was not added to the list of steps in initSteps";
				String msg = String.format(format, idOfNextStep);
				throw new RuntimeException(msg);
			}
			nextStep = _idToStepMap.get(idOfNextStep);
			_stepStack.push(nextStep);
			_wizardPanel.loadStep(nextStep, TransitionDirection.FORWARD);
		}
	}

	protected boolean isFirstStep(I_WizardStep step) {
		if (step == getFirstStep())
			return true;
		else
			return false;
	}

	protected boolean isLastStep(I_WizardStep step) {
		if (step.getIdOfNextStep() == null)
			return true;
		else
			return false;
	}

	protected void cancelWizard() {
		for (I_WizardListener listener : _wizardListeners) {
			listener.wizardCancelled();
		}
	}
	
	protected abstract List<? extends I_WizardStep> initSteps();
	
	private List<I_WizardStep> getSteps() {
		Collection<I_WizardStep> c = _idToStepMap.values();
		List<I_WizardStep> steps = new ArrayList<I_WizardStep>(c);
		return steps;
	}

	protected I_WizardStep getFirstStep()
	{
		return getSteps().get(0);
	}
}
