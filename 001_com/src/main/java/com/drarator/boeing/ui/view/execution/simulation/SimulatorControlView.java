/*
 * Dialog that drives an execution simulation through the GUI message dispatcher: each button sends
 * one named message and disables itself, and the inner messenger listens for completion messages
 * that re-enable the other step's button and show results. Only Start Simulation is enabled at
 * first. Simulate Work waits for Simulation_DoneReprioritize and Run Prioritization waits for
 * Simulation_SimulateWorkComplete, so the two steps alternate. A list of property/value pairs that
 * arrives with a completion message replaces the table in the centre panel.
 */
package com.drarator.boeing.ui.view.execution.simulation;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.Pair;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

public class SimulatorControlView extends HighlightedDialog {
	protected JButton _repriotizeButton;
	protected JButton _simulateWorkButton;
	protected JPanel _tablePanel;
	/**
	 * Created during field initialization, before the constructor body runs, so the dialog is
	 * subscribed to the dispatcher as soon as it exists.
	 */
	protected SimulationMessenger _messenger = new SimulationMessenger();

	public SimulatorControlView() {
		super(GuiFacade.getMainWindow(), "Run Execution Simulation", false);
		initGraphics();
	}

	protected void initGraphics() {
		JPanel panel = new JPanel(new BorderLayout());
		_tablePanel = new JPanel(new BorderLayout());
		JPanel buttonPanel = new JPanel();
		JButton button;
		MessageAction action;
		
		action = new MessageAction("Start Simulation", "StartSimulation");
		button = new JButton(action);
		// Each action disables the button held in _client when it fires, so _client must be set
		// right after the button is built.
		action._client = button;
		buttonPanel.add(button);
		
		action = new MessageAction("Run Prioritization", "Simulation_Reprioritize");
		_repriotizeButton = new JButton(action);
		action._client = _repriotizeButton;
		_repriotizeButton.setEnabled(false);
		action = new MessageAction("Simulate Work", "Simulation_SimulateWork");
		_simulateWorkButton = new JButton(action);
		action._client = _simulateWorkButton;
		_simulateWorkButton.setEnabled(false);
		buttonPanel.add(_simulateWorkButton);
		buttonPanel.add(_repriotizeButton);		
		panel.add(_tablePanel, BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(panel);
	}
	
	/**
	 * Each call discards the previous table and packs the dialog to fit the new one.
	 */
	protected void reportResults(List<Pair<String, String>> results) {
		String columnNames[] = {"property", "value"};
		JTable table = new JTable(convertToArray(results), columnNames);
		_tablePanel.removeAll();
		_tablePanel.add(table, BorderLayout.CENTER);
		pack();
		invalidate();
		validate();
		repaint();
	}

	protected Object[][] convertToArray(List<Pair<String, String>> results) {
		// Rows follow list order, with the pair's first value in column 0. For example, two pairs
		// give a 2 by 2 array, and an empty list gives no rows.
		Object[][] array = new Object[results.size()][2];
		int index = 0;
		for (Pair<String, String> result : results) {
			array[index][0] = result.getFirst();
			array[index][1] = result.getSecond();
			index++;
		}
		return array;
	}
	
	
	protected class SimulationMessenger implements Subscriber {
		public SimulationMessenger() {
			subscribe(GuiFacade.getDispatcher());
		}
		
		protected void subscribe(GuiMessageHandler dispatcher) {
			dispatcher.subscribeToMessage("Simulation_DoneReprioritize", this);
			dispatcher.subscribeToMessage("Simulation_SimulateWorkComplete", this);
			dispatcher.subscribeToMessage("SimulationComplete", this);
		}
		
		public void sendMessage(String message) {
			GuiFacade.getDispatcher().sendMessage(new AuroraMessage(message));
		}
		
		/**
		 * The three checks are independent, and the method returns true for every message. The
		 * results field is cast unchecked to a list of string pairs.
		 */
		public boolean receiveMsg(AuroraMessage msg) {
			String msgName = msg.getMsgName();
			if ("Simulation_SimulateWorkComplete".equals(msgName)) {
				_repriotizeButton.setEnabled(true);
				reportResults((List<Pair<String, String>>) msg.getField("results"));
			}
			if ("Simulation_DoneReprioritize".equals(msgName)) {
				_simulateWorkButton.setEnabled(true);
			}
			if ("SimulationComplete".equals(msgName)) {
				reportResults((List<Pair<String, String>>) msg.getField("results"));
			}
			return true;
		}
	}
	
	
	protected class MessageAction extends AbstractAction {
		protected String _message;
		protected JButton _client;
		
		public MessageAction(String text, String message) {
			super(text);
			_message = message;
		}

		public void actionPerformed(ActionEvent event) {
			_messenger.sendMessage(_message);
			_client.setEnabled(false);
		}
	}
}
