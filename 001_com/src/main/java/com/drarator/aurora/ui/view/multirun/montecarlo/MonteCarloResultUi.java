/*
 * Result view for multirun results that gives the flow-time and the lateness distribution panels
 * each a text field for changing their histogram bucket count.
 */
package com.drarator.aurora.ui.view.multirun.montecarlo;

import com.drarator.aurora.functions.multirun.DefaultMultirunResults;
import com.drarator.aurora.functions.multirun.DefaultRunResult;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.multirun.AbstractFlowTimeDistributionPanel.TargetValue;
import com.drarator.aurora.ui.view.multirun.FlowTimeResultUi;
import com.dordelio.swingutils.event.EventListenerUtils;

import java.awt.Window;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * User interface module for examining {@link DefaultMultirunResults}.
 */
public class MonteCarloResultUi extends FlowTimeResultUi<DefaultRunResult> {

	public MonteCarloResultUi(DefaultMultirunResults<DefaultRunResult> monteCarloResults) {
		super(monteCarloResults);
	}
	
	@Override
	protected FlowTimeDistributionPanel createFlowTimeDistributionPanel(DefaultMultirunResults<DefaultRunResult> monteCarloResults, 
			List<JPanel> northPanelContents, TargetValue basis) {
		// One bucket per run up to 50: 20 runs give 20 buckets, 200 runs give 50.
		final int defaultBinCount = Math.min(50, monteCarloResults.getResults().size());
		int columns = 5;
		JTextField bucketCountField = new JTextField(defaultBinCount + "", columns);

		// The listener re-reads the field on each text change and applies it to the panel matching
		// basis.
		EventListenerUtils.addStandardTextInputChangeListeners(bucketCountField,
				() -> maybeChangeBinCount(bucketCountField.getText(), basis));

		JPanel huskPanel = new JPanel();
		String displayText = TargetValue.FLOW_TIME.equals(basis) ? "Flow Time " : "Lateness ";
		huskPanel.add(new JLabel(displayText + "# of buckets:"));
		huskPanel.add(bucketCountField); 
		
		northPanelContents.add(huskPanel);
		
		return new FlowTimeDistributionPanel(this, monteCarloResults, defaultBinCount, basis);
	}

	private void maybeChangeBinCount(String binCountStr, TargetValue target) {
		Window window = SwingUtilities.getWindowAncestor(this);

		Integer newBinCount = GuiUtil.verifyIntegerInput(binCountStr, 1, window, "Bucket count");
		// A null from the check means the text was not accepted, and the bin count stays as it is.
		if (newBinCount != null) {
		    // A flow-time target updates the flow-time panel; any other target updates the
		    // lateness panel.
		    if (TargetValue.FLOW_TIME.equals(target)) {
			    ((FlowTimeDistributionPanel) _flowTimeDistributionPanel).setBinCount(newBinCount);
		    } else {
			    ((FlowTimeDistributionPanel) _latenessDistributionPanel).setBinCount(newBinCount);
		    }
		}
	}

}
