/*
 * Swing container that shows one wizard step at a time. A header holds instruction and warning
 * text, a card deck holds the step panels, and Back, Continue and Cancel buttons sit below. The
 * transition manager calls loadStep on each move, and the buttons call back into the current step
 * and the manager. Step panels are built on first visit and cached. Status updates arrive through
 * InputObserver.
 */
package com.drarator.aurora.ui.view.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

public class WizardPanel extends JPanel {

	private static final long serialVersionUID = 1L;


	private final A_WizardTransitionManager _wtm;

	private final JPanel _instructionsPanel;
	private final JLabel _instructionLabel;
	private final JLabel _warningLabel;

	private final JPanel _stepPanelDeck;

	private JButton _backBtn;
	private JButton _continueBtn;

	private I_WizardStep _currentStep;

	private final Map<I_WizardStep, JComponent> _stepPanelCache;


	public WizardPanel(A_WizardTransitionManager wtm) {
		super(new BorderLayout(2, 2));
		_wtm = wtm;
		// startWizard must wait until this constructor returns, because loadStep uses the labels,
		// deck and buttons that are built below.
		_wtm.setWizardPanel(this);

		_instructionLabel = new JLabel();
		_warningLabel = new JLabel();
		_warningLabel.setForeground(Color.red);
		_instructionsPanel = new JPanel(new BorderLayout());
		_instructionsPanel.add(_instructionLabel);
		_instructionsPanel.add(_warningLabel, BorderLayout.SOUTH);
		Border outside = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray);
		Border inside = BorderFactory.createEmptyBorder(0, 5, 0, 5);
		Border border = BorderFactory.createCompoundBorder(outside, inside);
		_instructionsPanel.setBorder(border);
		add(_instructionsPanel, BorderLayout.NORTH);

		_stepPanelDeck = new JPanel(new CardLayout());
		add(_stepPanelDeck, BorderLayout.CENTER);

		addButtonPanel();

		_stepPanelCache = new HashMap<I_WizardStep, JComponent>();
	}

	public void focusContinueButton() {
		_continueBtn.requestFocusInWindow();
	}

	public void overrideInstructionLabel(String html) {
		_instructionLabel.setText(html);
	}

	void loadStep(I_WizardStep step, A_WizardTransitionManager.TransitionDirection transDir) {
		JComponent stepPanel;
		InputObserver.InputStatus inputStatus;
		
		// initContentPanel runs only on a step's first visit; later visits reuse the cached panel
		// along with its component state.
		stepPanel = _stepPanelCache.get(step);
		if (stepPanel == null) {
			stepPanel = step.initContentPanel();
			_stepPanelDeck.add(stepPanel, step.getId());
			_stepPanelCache.put(step, stepPanel);
		}
		step.prepareToBecomeCurrentStep(transDir);
		updateInstructionLabel(step);
		inputStatus = step.getInitialInputStatus();
		updateWarningLabel(inputStatus);

		updateStepPanelDeck(step);

		updateButtonsForStepChange(step, inputStatus);

		// Set last, so status notifications that the incoming step raises while it is being
		// prepared are dropped by notifyInputStatusChanged.
		_currentStep = step;
	}

	void notifyInputStatusChanged(I_WizardStep step, InputObserver.InputStatus inputStatus) {
		// A step that is not on screen may still report changes; ignoring them keeps the buttons
		// tied to the visible step, which rereads its status when loaded again.
		if (_currentStep != step)
			return;
		updateWarningLabel(inputStatus);
		updateContinueButtonForInputStatusChange(step, inputStatus);
	}

	private void addButtonPanel() {
		JPanel buttonPanel, subpanel;
		
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.lightGray));
		subpanel = new JPanel(new java.awt.GridLayout(1, 3));

		_backBtn = new JButton("Back", new ImageIcon(getClass().getResource("navigate_left.png")));
		_backBtn.addActionListener(new BackClickListener());
		_backBtn.setPreferredSize(_backBtn.getPreferredSize());
		subpanel.add(_backBtn);

		_continueBtn = new JButton("Finish", new ImageIcon(getClass().getResource("navigate_right.png")));
		_continueBtn.setHorizontalTextPosition(JButton.LEADING);
		_continueBtn.addActionListener(new ContinueClickListener());
		// Pins the size measured with the Finish label, so later text changes to Next or a step's
		// own label do not resize the button.
		_continueBtn.setPreferredSize(_continueBtn.getPreferredSize());
		InputMap inputMap = _continueBtn.getInputMap(JLabel.WHEN_FOCUSED);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "doClick");
		_continueBtn.getActionMap().put("doClick", new AbstractAction() {

			private static final long serialVersionUID = -1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				_continueBtn.doClick();
			}
		});
		subpanel.add(_continueBtn);

		JButton cancelBtn = new JButton("Cancel");
		cancelBtn.addActionListener(new CancelClickListener());
		subpanel.add(cancelBtn);

		buttonPanel.add(subpanel);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	private void updateInstructionLabel(I_WizardStep step) {
		String html;
		
		html = step.getHeaderLabelHtml();
		if (html == null)
			html = String.format("<html><h3>%s</h3></html>", step.getHeaderLabelText());
		_instructionLabel.setText(html);
	}

	private void updateStepPanelDeck(I_WizardStep step) {
		CardLayout cardLayout = (CardLayout) _stepPanelDeck.getLayout();
		cardLayout.show(_stepPanelDeck, step.getId());
	}

	private void updateButtonsForStepChange(I_WizardStep step, InputObserver.InputStatus inputStatus) {
		// Back is disabled only on the first step, compared by identity with the manager's first
		// step.
		_backBtn.setEnabled(!_wtm.isFirstStep(step));
		_continueBtn.setText(getContinueButtonText(step));
		_continueBtn.setEnabled(inputStatus._canContinue);
		if (_continueBtn.isEnabled()) {
			_continueBtn.requestFocusInWindow();
		}
	}

	private void updateWarningLabel(InputObserver.InputStatus inputStatus) {
		if (inputStatus._context != null) {
			String warning = inputStatus._context;
			_warningLabel.setText(String.format("<html>%s</html>", warning));
		} else {
			// A single space rather than empty text keeps the label's height, so the layout does
			// not shift when a warning appears.
			_warningLabel.setText(" ");
		}
	}

	private void updateContinueButtonForInputStatusChange(I_WizardStep step, InputObserver.InputStatus inputStatus) {
		_continueBtn.setText(getContinueButtonText(step));
		_continueBtn.setEnabled(inputStatus._canContinue);
	}

	private String getContinueButtonText(I_WizardStep step) {
		String text;
		
		text = step.getContinueButtonText();
		if (text != null)
			return text;
		// A step's own text wins; otherwise a step whose next ID is null reads Finish, and any
		// other step reads Next.
		return _wtm.isLastStep(step) ? "Finish" : "Next";
	}

	private class BackClickListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The step is told before the manager pops it, while it is still the current step.
			_currentStep.userClickedBackButton();
			_wtm.goBack();
		}
	}

	private class ContinueClickListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			boolean success;
			
			success = _currentStep.userClickedContinueButton();
			// A false return keeps the wizard on this step; true asks the manager for the next
			// step or, for a null ID, completion.
			if (success)
				_wtm.proceed(_currentStep.getIdOfNextStep());
		}
	}

	private class CancelClickListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			_wtm.cancelWizard();
		}
	}
}
