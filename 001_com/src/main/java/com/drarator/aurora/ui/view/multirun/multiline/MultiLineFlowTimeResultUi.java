/*
 * Supplies the per-line view of multirun flow-time results: the constructor passes the results up
 * to FlowTimeResultUi, and the overridden factory returns a FlowTimeByLineDistributionPanel built
 * from this UI, the results and the chosen target value, without using the north-panel contents
 * list.
 */
package com.drarator.aurora.ui.view.multirun.multiline;

import com.drarator.aurora.functions.multirun.DefaultMultirunResults;
import com.drarator.aurora.functions.multirun.multiline.MultiLineMultirunResults.MultiLineRunResult;
import com.drarator.aurora.ui.view.multirun.AbstractFlowTimeDistributionPanel;
import com.drarator.aurora.ui.view.multirun.FlowTimeResultUi;

import java.util.List;

import javax.swing.JPanel;

/**
 * UI element that displays a monte-carlo result, using a
 * FlowTimeByLineDistributionPanel as its distribution panel.
 *
 */
public class MultiLineFlowTimeResultUi extends FlowTimeResultUi<MultiLineRunResult>{
    public MultiLineFlowTimeResultUi(DefaultMultirunResults<MultiLineRunResult> monteCarloResults){
        super(monteCarloResults);
    }

    @Override
    protected FlowTimeByLineDistributionPanel createFlowTimeDistributionPanel(
            DefaultMultirunResults<MultiLineRunResult> monteCarloResults, List<JPanel> northPanelContents,
            AbstractFlowTimeDistributionPanel.TargetValue basis){
        return new FlowTimeByLineDistributionPanel(this, monteCarloResults, basis);
    }
}
