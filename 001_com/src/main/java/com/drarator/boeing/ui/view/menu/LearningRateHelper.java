/*
 * Handles duration recalculation from the learning curve. It subscribes to the recalculation query
 * message and shows that message with three choices; its menu action skips that question. Yes and
 * the menu action both ask which property to use as the steady-state duration and send an update
 * message carrying it. The third choice sends a message clearing the out-of-date marker, and the
 * middle choice does nothing.
 */
package com.drarator.boeing.ui.view.menu;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LearningRateHelper implements Subscriber, ActionListener
{
	public static final String	DURATION_RECALC_QUERY	= "RecalculateDurationQueryMsg";
	public static final String	MSG_PARAM	= "message";
	public static final String	FLOWS		= "flows";
	
	public LearningRateHelper()
	{
		GuiFacade.getDispatcher().subscribeToMessage(DURATION_RECALC_QUERY, this);
	}
	
	public boolean receiveMsg(final AuroraMessage msg)
	{
		final String query = (String) msg.getField(MSG_PARAM);
		queryDurationUpdate(query);
		
		return true;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		verifyDurationParam();
	}

	public void queryDurationUpdate(
			final String message)
	{
		// showOptionDialog returns the chosen button's index, so the buttons map to YES_OPTION
		// (0), NO_OPTION (1) and CANCEL_OPTION (2). Closing the window returns CLOSED_OPTION (-1),
		// which matches neither branch.
		final String[] buttons = {"Yes", "Not Right Now", "Reset Change Marker"};
		final int result = JOptionPane.showOptionDialog(GuiFacade.getMainWindow(),
				message + "\n\n" +
				"If you 'Reset Change Marker,' then the durations will not update, and you will not be queried again\n" +
				"until there is another change.", 
				"Recalculate Durations?",
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.ERROR_MESSAGE,
				null,
				buttons,
				buttons[0]);
		if (result == JOptionPane.YES_OPTION) {
			verifyDurationParam();
		}
		else if (result == JOptionPane.CANCEL_OPTION) {
			resetChangeMaker();
		}
	}

	protected void resetChangeMaker()
	{
		final AuroraMessage resetMsg = new AuroraMessage("SetDurationsOutOfDateMarker");
		resetMsg.setField("value", Boolean.FALSE);
		GuiFacade.getDispatcher().sendMessage(resetMsg);
	}
	
	public void verifyDurationParam()
	{
		final String durationBasis = getDurationBasisProperty();
		if (durationBasis != null) {
			final AuroraMessage recalcMsg =
				new AuroraMessage("UpdateDurationsBasedOnLearningCurveMsg");
			recalcMsg.setField("duration source", durationBasis);
			GuiFacade.getDispatcher().sendMessage(recalcMsg);
		}
	}

	/**
	 * Reads whatever the combo box holds once the dialog closes, preselected from the "learned
	 * duration basis property" global. A null selection makes verifyDurationParam send nothing.
	 */
	protected String getDurationBasisProperty()
	{
		final String[] durationBasisOptions = new String[3];
		durationBasisOptions[1] = "duration standard";
		durationBasisOptions[2] = "normal duration";
		
		final JPanel panel = new JPanel();
		panel.add(new JLabel("Which property should be used as the steady state duration?"));
		
		final JComboBox<String> durationSelector = new JComboBox<>(durationBasisOptions);
		panel.add(durationSelector);
		
		durationSelector.setSelectedItem(
				GuiFacade.getGuiDataModel().getGlobal(
						"learned duration basis property"));
		
		JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), panel, "Duration Basis Property",
				JOptionPane.QUESTION_MESSAGE);
		
		return (String) durationSelector.getSelectedItem();
	}
}
