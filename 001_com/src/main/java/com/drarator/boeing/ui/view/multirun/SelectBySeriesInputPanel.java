/*
 * A Swing panel with two text fields, series length and period, and an Apply action that walks the
 * current firing order definition's steps and takes a run of series-length steps at the start of
 * every period. Pressing Enter in either field or clicking the Apply button runs the same action.
 * The action passes the chosen steps, together with the normalized length and period, to the
 * Customizer's callback.
 */
package com.drarator.boeing.ui.view.multirun;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.text.TextUtils;
import com.drarator.aurora.util.Provider;
import com.drarator.boeing.model.elements.properties.FiringOrderDefinition;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class SelectBySeriesInputPanel<T> extends JPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Supplies the firing order definition to select from and receives the result, with the
	 * selected steps in the definition's step order.
	 */
	public interface Customizer<T> {
		Provider<FiringOrderDefinition> getFiringOrderDefinitionProvider();
		void callback(List<T> selectedSteps, int seriesLength, int period);
	}

	private Customizer _customizer;
	private JTextField _seriesLengthField;
	private JTextField _periodField;
	private ApplyAction _applyAction;
	
	public SelectBySeriesInputPanel(Customizer customizer) {
		this(customizer, null, null);
	}
	
	public SelectBySeriesInputPanel(Customizer customizer, Integer defaultSeriesLength, Integer defaultPeriod) {
		super(new MigLayout("insets 0"));
		
		_customizer = customizer;
		
		int columns = 5;
		_seriesLengthField = new JTextField(columns);
		if (defaultSeriesLength != null) {
			setSeriesLength(defaultSeriesLength);
		}
		_applyAction = new ApplyAction();
		_seriesLengthField.addActionListener(_applyAction);
		_seriesLengthField.setToolTipText("Enter the number indicating how many in a row should be selected. 'All' is valid, as is any number greater than 0.");

		_periodField = new JTextField(columns);
		if (defaultPeriod != null) {
			setPeriod(defaultPeriod);
		}
		_periodField.addActionListener(_applyAction);
		_periodField.setToolTipText("Enter the number indicating the selection period. This indicates how often the series selection should be applied.");
		
		add(new JLabel("Select"));
		add(_seriesLengthField);
		add(new JLabel("for every"));
		add(_periodField);
		add(new JButton(_applyAction));
		
		TextUtils.adjustFontOfPanelChildren(this, true, false);
	}
	
	public ApplyAction getApplyAction() {
		return _applyAction;
	}

	public void setSeriesLength(int seriesLength) {
		// -1 is shown as All, the same text ApplyAction turns back into -1.
		String seriesLengthStr = seriesLength==-1 ? "All" : seriesLength + "";
		_seriesLengthField.setText(seriesLengthStr);
	}
	
	public void setPeriod(int period) {
		_periodField.setText(period + "");
	}

	protected class ApplyAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		private ApplyAction() {
			super("Apply");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			
			Provider<FiringOrderDefinition> firingOrderDefinitionProvider = _customizer.getFiringOrderDefinitionProvider();
			FiringOrderDefinition firingOrderDefinition = firingOrderDefinitionProvider.get();
			// Without a definition there is nothing to select from, so the action returns without
			// any message.
			if (firingOrderDefinition == null) {
				return;
			}
			
			Window window = SwingUtilities.getWindowAncestor(SelectBySeriesInputPanel.this);
			
			String seriesLengthStr = _seriesLengthField.getText();
			if (seriesLengthStr != null && seriesLengthStr.equalsIgnoreCase("all")) {
				seriesLengthStr = "-1";
			}
			// A null result means the input was rejected, and the action stops there.
			Integer seriesLength = GuiUtil.verifyIntegerInput(seriesLengthStr, -1, window, "Series length");
			if (seriesLength != null) {
			
				String periodStr = _periodField.getText();
				Integer period = GuiUtil.verifyIntegerInput(periodStr, 1, window, "Period");
				if (period != null) {
					
					// A period equal to the series length passes and gives back-to-back runs; a
					// shorter period shows the error dialog instead.
					if ((period == -1 || (period >= seriesLength))) {
					
						List<T> steps = firingOrderDefinition.getSteps();
						List<T> toSelect = Lists.newArrayList();
						
						// All selects every step: the length becomes the step count and the period
						// 1. The clamp below then cuts the length to 1, so each step is taken once
						// and the callback receives 1 and 1.
						if (seriesLength == -1) {
							seriesLength = steps.size();
							period = 1;
						}
						
						if (seriesLength > period) {
							seriesLength = period;
						}
						
						// Example: with 12 steps, length 2 and period 5, runs start at indices 0,
						// 5 and 10 and select 0, 1, 5, 6, 10 and 11; the j bound stops the last
						// run at the end of the list.
						for (int i=0; i<steps.size(); i+=period) {
							int j=i;
							for (int k=0; k<seriesLength && j<steps.size(); k++) {
								toSelect.add(steps.get(j++));
							}
						}
						
						_customizer.callback(toSelect, seriesLength, period);
						
					} else {
						String message = "Period must be greater than series length";
						JOptionPane.showMessageDialog(window, message, "Input Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
			
		}
	}
}
