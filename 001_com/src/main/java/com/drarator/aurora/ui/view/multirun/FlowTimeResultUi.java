/*
 * Builds the result view for a multirun: a vertical split with the flow time histogram on top and
 * the critical chain occurrences and summary panels below. When any run has lateness, a lateness
 * histogram is added in a tab beside the flow time one, along with a lateness summary. Subclasses
 * supply the histogram panels through createFlowTimeDistributionPanel. Each histogram calls
 * setSelectedResults on this UI when its bin selection changes, and that list is forwarded to
 * every summary panel. The north bar is assembled from sub-panels that the create methods append
 * to a shared list.
 */
package com.drarator.aurora.ui.view.multirun;

import com.drarator.aurora.functions.multirun.DefaultMultirunResults;
import com.drarator.aurora.functions.multirun.DefaultRunResult;
import com.drarator.aurora.ui.util.SplitPaneUtils;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.multirun.montecarlo.CriticalChainOccurrencesPanel;
import com.drarator.aurora.ui.view.multirun.montecarlo.HighLevelSummaryPanel;
import com.drarator.aurora.ui.view.multirun.montecarlo.LatenessSummaryPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public abstract class FlowTimeResultUi<T extends DefaultRunResult> extends JPanel {

    public static final Font TICK_LABEL_FONT = new Font("Tahoma", Font.BOLD, 12);
    /**
     * Shared by all instances and limited to one fraction digit, so 0.1234 formats as 12.3%.
     */
    public static final NumberFormat PERCENT_FORMAT = NumberFormat.getPercentInstance();
    static {
        PERCENT_FORMAT.setMaximumFractionDigits(1);
    }
    public static final String SIGMA_STR = "\u03c3";
    
    // UI
    JSplitPane _splitPane;
    protected AbstractFlowTimeDistributionPanel<T> _flowTimeDistributionPanel;
    protected AbstractFlowTimeDistributionPanel<T> _latenessDistributionPanel;
    protected CriticalChainOccurrencesPanel _criticalChainOccurrencesPanel;
    protected HighLevelSummaryPanel _highLevelSummaryPanel;
    protected LatenessSummaryPanel _latenessSummaryPanel;

    public FlowTimeResultUi(final DefaultMultirunResults<T> monteCarloResults) {
        super(new BorderLayout());
        
        initGraphics(monteCarloResults);
    }

    /**
     * The order matters: all summary panels must exist before the final setSelectedResults call,
     * which shows every result as the initial state. The cutoff control is appended to
     * northPanelContents first, so it leads the north bar, followed by anything the histogram
     * factories add.
     */
    protected void initGraphics(final DefaultMultirunResults<T> monteCarloResults) {

        // add buttons that operate on the display area
        List<JPanel> northPanelContents = new ArrayList<JPanel>();
        
        _splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        
        // When false, _latenessSummaryPanel is never created and stays null, which
        // setSelectedResults relies on.
        boolean hasLateness = hasLatenessInfo(monteCarloResults);
        
        _criticalChainOccurrencesPanel = createCriticalChainOccurrencesPanel(monteCarloResults, northPanelContents);
        _highLevelSummaryPanel = new HighLevelSummaryPanel();
        
        JPanel resultDetailPanel = new JPanel(new BorderLayout(5, 0));
        resultDetailPanel.setBackground(Color.white);
        resultDetailPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        resultDetailPanel.add(_criticalChainOccurrencesPanel);
     
        _flowTimeDistributionPanel = createFlowTimeDistributionPanel(monteCarloResults, northPanelContents,
                AbstractFlowTimeDistributionPanel.TargetValue.FLOW_TIME);

        if (hasLateness) {
            // The lateness factory may return null; then only the flow time chart is shown, but
            // the lateness summary is still added below.
            _latenessDistributionPanel = createFlowTimeDistributionPanel(monteCarloResults, northPanelContents,
                    AbstractFlowTimeDistributionPanel.TargetValue.LATENESS);
            
            if (_latenessDistributionPanel != null) {
                // have both flow time and lateness charts
                JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.LEFT);
                tabbedPane.add("Flow Time", _flowTimeDistributionPanel);
                tabbedPane.add("Lateness", _latenessDistributionPanel);
                _splitPane.setTopComponent(tabbedPane);
            }
            else {
                _splitPane.setTopComponent(_flowTimeDistributionPanel);
            }

            // A single-column layout with no insets; the height constraints give the high-level
            // summary a preferred height of 300 and the lateness summary a minimum of 100 and a
            // preferred height of 150.
            JPanel compositeSummaryPanel = new JPanel(new MigLayout("insets 0, fill, wrap 1"));
            compositeSummaryPanel.setBackground(Color.white);
            compositeSummaryPanel.add(_highLevelSummaryPanel,"h :300:, growy");
            _latenessSummaryPanel = new LatenessSummaryPanel();
            compositeSummaryPanel.add(_latenessSummaryPanel, "h 100:150:, growy");
            resultDetailPanel.add(compositeSummaryPanel, BorderLayout.EAST);
        }
        else {
            _splitPane.setTopComponent(_flowTimeDistributionPanel);
            resultDetailPanel.add(_highLevelSummaryPanel, BorderLayout.EAST);
        }

        _splitPane.setBottomComponent(resultDetailPanel);
        
        initNorthPanel(northPanelContents);
        
        // Puts the divider at 60% of the height, so the charts get most of the space.
        SplitPaneUtils.setInitialDividerLocation(_splitPane, .6);
        
        add(_splitPane, BorderLayout.CENTER);
        
        setSelectedResults(monteCarloResults.getResults());
    }
    
    /**
     * Returns true as soon as any run has a non-null lateness; a null results object or null
     * result list counts as having no lateness.
     */
    public static boolean hasLatenessInfo(DefaultMultirunResults<? extends DefaultRunResult> monteCarloResults) {
        if (monteCarloResults == null || monteCarloResults.getResults() == null) {
            return false;
        }
        
        for (DefaultRunResult result : monteCarloResults.getResults()) {
            if (result.getLateness() != null) {
                return true;
            }
        }
        return false;
    }
    
    public int getDividerLocation() {
        return _splitPane.getDividerLocation();
    }
    
    public void setDividerLocation(int dividerLoc) {
        _splitPane.setDividerLocation(dividerLoc);
    }

    protected abstract AbstractFlowTimeDistributionPanel<T> createFlowTimeDistributionPanel(
            DefaultMultirunResults<T> monteCarloResults, List<JPanel> northPanelContents, 
            AbstractFlowTimeDistributionPanel.TargetValue basis);

    /**
     * The cutoff starts at 1 in both the text field and the new panel, so the two values must be
     * kept equal if the default changes. Pressing Enter in the field and clicking Apply share one
     * listener. The control panel is appended to northPanelContents as a side effect, and only the
     * occurrences panel is returned.
     */
    protected CriticalChainOccurrencesPanel createCriticalChainOccurrencesPanel(DefaultMultirunResults monteCarloResults,
            List<JPanel> northPanelContents) {
        
        final CriticalChainOccurrencesPanel occurrencesPanel;
        final int defaultCriticalChainCutoff = 1;
        final int columns = 5;
        final JTextField criticalChainCutoffField = new JTextField("" + defaultCriticalChainCutoff, columns);
        JButton applyCriticalChainCutoffBtn = new JButton("Apply");
        
        ActionListener applyAction = new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                maybeChangeCriticalChainCutoff(criticalChainCutoffField.getText());
            }
        };
        criticalChainCutoffField.addActionListener(applyAction);
        applyCriticalChainCutoffBtn.addActionListener(applyAction);

        JPanel huskPanel = new JPanel();
        huskPanel.add(new JLabel("Critical chain cutoff:"));
        huskPanel.add(criticalChainCutoffField);
        huskPanel.add(applyCriticalChainCutoffBtn);
        northPanelContents.add(huskPanel);
        
        occurrencesPanel = new CriticalChainOccurrencesPanel(defaultCriticalChainCutoff);
        return occurrencesPanel ;
    }

    /**
     * Called by the histogram panels on every selection change and once at the end of
     * initGraphics. The lateness summary is updated only when it was created.
     */
    public void setSelectedResults(List<T> selectedResults) {
        _criticalChainOccurrencesPanel.setSelectedResults(selectedResults);
        _highLevelSummaryPanel.setSelectedResults(selectedResults);
        if (_latenessSummaryPanel != null) {
            _latenessSummaryPanel.setSelectedResults(selectedResults);
        }
    }

    private void initNorthPanel(List<JPanel> subPanels) {
        final JPanel northPanel = new JPanel(new MigLayout());
        northPanel.setBackground(new Color(240, 240, 240));
        for (JPanel subPanel : subPanels) {
            northPanel.add(subPanel);
        }
        add(northPanel, BorderLayout.NORTH);
    }

    /**
     * The text is checked with the enclosing window and a field label passed along; a null result
     * leaves the current cutoff unchanged.
     */
    private void maybeChangeCriticalChainCutoff(String criticalChainCutoffStr) {
        Window window = SwingUtilities.getWindowAncestor(this);
        Integer newCriticalChainCutoff = GuiUtil.verifyIntegerInput(criticalChainCutoffStr, 0, window, 
                "Critical chain cutoff");
        if (newCriticalChainCutoff != null) {
            _criticalChainOccurrencesPanel.setCutoff(newCriticalChainCutoff);
        }
    }
}
