/*
 * Runs one batch creation of elements. It first asks the creation helper whether creation is
 * allowed, then asks the user in a modal option pane how many to create, then sends creation
 * messages through the GUI dispatcher inside one compound edit. The count is stored in
 * _numToCreate when the input is validated on OK, and the send loop reads it later. The Helper
 * supplies the dialog parent and is told when the add starts, and again with the hub's reply once
 * the compound edit completes.
 */
package com.drarator.aurora.util;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.tabulareditor.control.I_ElementCreationHelper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.util.datachange.CompoundEditMessagingHub;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Wrapper for I_ElementCreationHelper that handles user input of how many
 * elements to create, message dispatching, and keeping track of dispatched
 * messages using CompoundEditMessagingHub
 * 
 * An instance of this class is designed to be intended for a single creation
 * operation only
 */
public class BatchOfElementsCreator {
	private Helper _helper;
	/**
	 * Written only by getFirstInputError, and only for a positive count, before the creation
	 * helper's own check runs.
	 */
	private int _numToCreate;

	public BatchOfElementsCreator(Helper helper) {
		_helper = helper;
	}

	public void createElements(I_ElementCreationHelper ech,
			final Integer defaultCount) {
		// A non-null result ends creation: element 0 is shown as the warning text and element 1 as
		// its title.
		String[] result = ech.checkCanCreate();
		if (result != null) {
			JOptionPane.showMessageDialog(_helper.getOptionPaneDialogParent(),
					result[0], result[1], JOptionPane.WARNING_MESSAGE);
			return;
		}

		// False means the dialog did not close with OK, and nothing has been sent yet.
		if (!askUserToFillInOptionsGeneral(ech, defaultCount)) {
			return;
		}

		// The compound edit is opened before any message so that everything sent up to completeAdd
		// is grouped under it.
		startAdd(ech.getPluralFormOfElType());
		sendIfNotNull(ech.buildStartNotificationMsg(_numToCreate));
		ech.prepareToBuildMessages();
		if (!ech.sendsSingleBuildMessage()) {
			for (int i = 0; i < _numToCreate; i++) {
				GuiFacade.getDispatcher().sendMessage(ech.buildMessage());
				// Progress goes out on every tenth message, starting with the first; for 25
				// elements, updates are sent at i = 0, 10 and 20, each with a total of 25.
				if (i % 10 == 0) {
					updateAddProgress(i, _numToCreate);
				}
			}
		} else {
			// One message carries the whole count, so progress is reported once, as 1 of 2.
			GuiFacade.getDispatcher().sendMessage(ech.buildMessage(_numToCreate));
			updateAddProgress(1, 2);
		}
		// The completion notification goes out before the compound edit is closed.
		sendIfNotNull(ech.buildCompleteNotificationMsg(_numToCreate));
		completeAdd();
	}

	private void sendIfNotNull(AuroraMessage msg) {
		if (msg == null) {
			return;
		}
		GuiFacade.getDispatcher().sendMessage(msg);
	}

	/**
	 * Returns true only for an OK result. The click handler answers false to an OK whose input
	 * fails validation, after showing the error over the panel's own window; any other button gets
	 * true.
	 */
	private boolean askUserToFillInOptionsGeneral(final I_ElementCreationHelper ech,
			final Integer defaultCount) {
		Component parentComp = _helper.getOptionPaneDialogParent();
		final OptionsPanel optionsPanel = new OptionsPanel(ech.getPluralFormOfElType());
		// This overwrites the 1 that the panel constructor puts in the field.
		if (defaultCount != null) {
			optionsPanel._numField.setText(defaultCount.toString());
		}
		// The creation helper can change the panel before it is shown.
		ech.adjustOptionsPanel(optionsPanel);
		String title = String.format("%s Creation Options", ech.getSingularFormOfElType());
		JOptionPane optionPane = new JOptionPane(optionsPanel, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION);
		GuiUtil.OptionPaneButtonClickHandler buttonClickHandler = new GuiUtil.OptionPaneButtonClickHandler() {
			public boolean handleButtonClick(int option) {
				if (option == JOptionPane.OK_OPTION) {
					String inputError = getFirstInputError(optionsPanel, ech);
					if (inputError != null) {
						Window parent = SwingUtilities.getWindowAncestor(optionsPanel);
						JOptionPane.showMessageDialog(parent, inputError, "Input Error",
								JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
				return true;
			}
		};
		int result = GuiUtil.showOptionPane(optionPane, parentComp, title, buttonClickHandler);
		if (result == JOptionPane.OK_OPTION) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Null means the input is valid. An empty field gives a null number and the greater-than-zero
	 * message. A positive count is stored before ech.validateInput runs, so a count the helper
	 * rejects stays stored until the user enters another.
	 */
	private String getFirstInputError(OptionsPanel optionsPanel, I_ElementCreationHelper ech) {
		Integer num = null;

		Long l = (Long) optionsPanel._numField.getNumber();
		if (l != null) {
			num = l.intValue();
		}
		// For example, 0 gives the error message, while 5 sets _numToCreate to 5 and returns
		// whatever ech.validateInput(5) reports.
		if ((num != null) && (num > 0)) {
			_numToCreate = num;
			return ech.validateInput(num);
		} else {
			return "The number to create must be a number greater than zero";
		}
	}

	/**
	 * For the plural "rows", the compound edit is labelled "Creating rows".
	 */
	private void startAdd(String elTypePlural) {
		_helper.notifyAddStarting();
		CompoundEditMessagingHub compoundEditHub = GuiFacade.getCompoundEditMessagingHub();
		compoundEditHub.sendStartCompoundEditMessage(String.format("Creating %s", elTypePlural),
				false);
	}

	private void updateAddProgress(int n, int total) {
		CompoundEditMessagingHub compoundEditHub = GuiFacade.getCompoundEditMessagingHub();
		compoundEditHub.sendUpdateCompoundEditMessage(n, total, null, false);
	}

	/**
	 * The hub's reply reaches the helper through the callback, not as a return value.
	 */
	private void completeAdd() {
		CompoundEditMessagingHub compoundEditHub = GuiFacade.getCompoundEditMessagingHub();
		compoundEditHub.sendCompleteCompoundEditMessage(new Callback<AuroraMessage>() {
			public void callback(AuroraMessage reply) {
				_helper.notifyAddComplete(reply);
			}
		});
	}

	/**
	 * Hooks supplied by the caller: the parent for dialogs and notices for the start and end of
	 * the add.
	 */
	public interface Helper {
		public Component getOptionPaneDialogParent();

		public void notifyAddStarting();

		public void notifyAddComplete(AuroraMessage reply);
	}

	/**
	 * Content of the options dialog; _numField is package-visible so the outer class can set and
	 * read the count.
	 */
	static class OptionsPanel extends JPanel {
		private static final long serialVersionUID = -1047630452567698841L;

		final NumberField _numField;

		private OptionsPanel(String elTypePlural) {
			super(new BorderLayout(0, 5));
			JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			String format = "How many %s would you like to create?";
			String labelText = String.format(format, elTypePlural);
			northPanel.add(new JLabel(labelText));
			_numField = new NumberField(5, false, true);
			_numField.setConstraint(true, 0.0, null);
			_numField.setHorizontalAlignment(SwingConstants.LEFT);
			northPanel.add(_numField);
			add(northPanel, BorderLayout.NORTH);

			// The field starts at 1, and its single character is selected below so that typing
			// replaces it.
			_numField.setNumber(1);

			// invokeLater defers the focus request to a later turn of the event queue, after this
			// constructor has returned.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					_numField.requestFocusInWindow();
				}
			});
			_numField.setSelectionStart(0);
			_numField.setSelectionEnd(1);
		}
	}
}
