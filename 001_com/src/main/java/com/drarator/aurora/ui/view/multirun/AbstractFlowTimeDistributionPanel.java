/*
 * Draws a histogram of run results, binned by flow time or lateness, and turns clicks and drag
 * rectangles on its bars into a bin selection. Subclasses build the chart in createChart and fill
 * _binToResultsMap through buildBinToResultsMap. createChartPanel wraps the chart in a panel whose
 * mouse listener and zoom override both write to the shared _selectedBins set. Whenever that set
 * changes, handleSelectionChange repaints the chart so the renderer colors selected bars orange.
 * It also pushes the matching results, or all results when nothing is selected, to the
 * coordinating FlowTimeResultUi. _chart must be set by createChart before any selection is
 * handled.
 */
package com.drarator.aurora.ui.view.multirun;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.drarator.aurora.functions.multirun.DefaultMultirunResults;
import com.drarator.aurora.functions.multirun.DefaultRunResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;

public abstract class AbstractFlowTimeDistributionPanel<T extends DefaultRunResult> extends JPanel
{
    protected FlowTimeResultUi<T> _coordinatedUi;
    protected DefaultMultirunResults<T> _results;
    protected JFreeChart _chart;
    
    /**
     * Keys are item indices of series 0, which serve as bin indices; values are the results that
     * fall in that bin, and one bin may hold several. A selected bin with no entry contributes
     * nothing to the selected results.
     */
    protected Multimap<Integer, T> _binToResultsMap = ArrayListMultimap.create();
    /**
     * Read by the renderer on every repaint, so changing it without calling handleSelectionChange
     * leaves the bar colors stale.
     */
    protected Set<Integer> _selectedBins = Sets.newHashSet();
    
    public static enum TargetValue {
        FLOW_TIME, LATENESS;
    }
    
    protected TargetValue _basis;
    
    public AbstractFlowTimeDistributionPanel(FlowTimeResultUi<T> coordinatedUi, DefaultMultirunResults<T> results, TargetValue basis) {
        super(new BorderLayout());
        _coordinatedUi = coordinatedUi;
        _results = results;
        _basis = basis;
    }
    
    /**
     * The return after the switch only satisfies the compiler; both enum constants are handled
     * above.
     */
    protected Double getValue(T result) {
        switch (_basis) {
            case FLOW_TIME:
                return result.getFlowTime();
            case LATENESS:
                return result.getLateness();
        }
        return null;
    }
    
    /**
     * Forces subclass to implement in order to populate _binToResultsMap, which is used for
     * linking the selection of a bin to the selection of results.
     */
    protected abstract void buildBinToResultsMap(List<T> results);
    
    /**
     * Returns null when createChart leaves _chart null, so callers must check the result. The
     * maximum draw size is raised so the chart is drawn at the panel's actual size rather than
     * scaled up from a capped buffer.
     */
    protected ChartPanel createChartPanel() {
        
        createChart();
        
        if (_chart == null) {
            return null;
        }
        
        final ChartPanel chartPanel = new MyChartPanel(_chart);
        chartPanel.setMaximumDrawWidth(Integer.MAX_VALUE);
        chartPanel.setMaximumDrawHeight(Integer.MAX_VALUE);
        chartPanel.addChartMouseListener(new ChartMouseListener() {
            @Override
            public void chartMouseMoved(ChartMouseEvent event) {
                // set cursor appropriately
                chartPanel.setCursor(mouseIsOverXYItemEntity(event) ?
                        Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : 
                        Cursor.getDefaultCursor());
            }
            
            @Override
            public void chartMouseClicked(ChartMouseEvent event) {
                
                if (mouseIsOverXYItemEntity(event)) {
                
                    XYItemEntity xyItemEntity = (XYItemEntity)event.getEntity();
                    // The item index within the series is the bin index, matching the keys of
                    // _binToResultsMap and the indices the renderer checks.
                    int binIndex = xyItemEntity.getItem();

                    // user selected or deselected only if ctrl was down
                    boolean ctrlKeyIsDown = event.getTrigger().isControlDown();
                    
                    // Only series 0 bars are selectable; a click on a bar of another series
                    // neither selects nor clears.
                    if (xyItemEntity.getSeriesIndex() == 0) { 
                        updateSelectedResults(binIndex, ctrlKeyIsDown);
                    }
                }
                else {
                    // A click on empty chart area clears the selection, which makes the summaries
                    // show all results again.
                    clearSelectedResults();
                }
            }
            
            private boolean mouseIsOverXYItemEntity(ChartMouseEvent event) {
                return event.getEntity() instanceof XYItemEntity;
            }
        });
        
        return chartPanel;
    }

    protected abstract void createChart();

    protected XYBarRenderer createXyBarRenderer() {
        return new FlowTimeBarRenderer();
    }

    /**
     * Example: with {2, 5} selected, ctrl-click on 5 gives {2}, ctrl-click on 7 gives {2, 5, 7},
     * and a plain click on 7 gives {7}. A plain click on the only selected bin leaves the set
     * equal to the copy, so no notification is sent.
     */
    protected void updateSelectedResults(Integer binIndex, boolean ctrlKeyIsDown) {

        Set<Integer> prevSelection = Sets.newHashSet(_selectedBins);

        if (ctrlKeyIsDown) {
            if (_selectedBins.contains(binIndex)) {
                _selectedBins.remove(binIndex); // deselect it
            }
            else {
                _selectedBins.add(binIndex);    // select it
            }
        }
        else {
            _selectedBins.clear();
            _selectedBins.add(binIndex);
        }
        
        // only notify when the selection actually changed
        if (!_selectedBins.equals(prevSelection)) {
            handleSelectionChange();
        }
    }

    protected void clearSelectedResults() {
        if (!_selectedBins.isEmpty()) {
            _selectedBins.clear();
            handleSelectionChange();
        }
    }

    /**
     * The chart change event makes the chart repaint, so the renderer picks up the new selection.
     * With several bins selected, their results are concatenated in the set's iteration order.
     * When _coordinatedUi is null only the chart updates.
     */
    protected void handleSelectionChange() {
        // notify chart changed listeners
        _chart.fireChartChanged();

        // build list of corresponding results
        List<T> selectedResults = Lists.newArrayList();
        if (!_selectedBins.isEmpty()) {
            for (Integer binIndex : _selectedBins) {
                selectedResults.addAll(_binToResultsMap.get(binIndex));
            }
        }
        else {
            // nothing selected, include all results
            selectedResults.addAll(_results.getResults());
        }

        if (_coordinatedUi != null) {
            _coordinatedUi.setSelectedResults(selectedResults);
        }
    }
    
    /**
     * Overridden class to change color of selected bin to orange
     */
    protected class FlowTimeBarRenderer extends XYBarRenderer
    {
        private static final long serialVersionUID = 1L;

        public FlowTimeBarRenderer() {
            setDefaults();
        }
        
        protected void setDefaults() {
            
            // standard bar painter, so color is truly solid
            setBarPainter(new StandardXYBarPainter());
            // Used for every unselected bar because automatic series paint is turned off below; a
            // margin of 0.1 trims 10% off each bar's width.
            setBasePaint(Color.decode("#FFE792"));
            setAutoPopulateSeriesPaint(false);
            setShadowVisible(false);
            setMargin(0.1);
        }
        
        @Override
        public Paint getItemPaint(int series, int item) {
            // The item index is compared with selected bin indices, the same indexing used when
            // handling clicks and rectangles.
            if (series == 0 && _selectedBins.contains(item)){
                return Color.orange;
            }
            return super.getItemPaint(series, item);
        }
    }
    
    /**
     * Implemented to enable click by zooming (see zoom() )
     *
     */
    protected class MyChartPanel extends ChartPanel {

        private static final long serialVersionUID = 1L;

        public MyChartPanel(JFreeChart chart) {
            super(chart);
        }
        
        /*
         * Zoom is called from mouse listener when mouse is selected into rectangle
         * in which case user zoomed in. Instead of zooming, we will interpret
         * the intended rectangle as a selection request.
         * 
         * (non-Javadoc)
         * @see org.jfree.chart.ChartPanel#zoom(java.awt.geom.Rectangle2D)
         */
        @Override
        public void zoom(Rectangle2D selection) {
            // The entity collection comes from the last rendering, so bins are matched as they
            // were drawn on screen. A rectangle that touches no series 0 bar yields an empty list
            // and clears the selection.
            EntityCollection entityCollection = getChartRenderingInfo().getEntityCollection();
            List<Integer> intersectedBins = Lists.newArrayList();
            // go over all entities
            for (int i=0; i<entityCollection.getEntityCount(); i++) {
                ChartEntity chartEntity = entityCollection.getEntity(i);
                if (chartEntity instanceof XYItemEntity) {
                    XYItemEntity xyItemEntity = (XYItemEntity)chartEntity;
                    // see which ones intersect the selection rectangle
                    if (xyItemEntity.getSeriesIndex() == 0
                            && selection.intersects(xyItemEntity.getArea().getBounds())) {
                        // find out which bins they represent
                        int binIndex = xyItemEntity.getItem();
                        intersectedBins.add(binIndex);
                    }
                }
            }
            
            // now update the selected bins
            updateSelectedResults(intersectedBins);
        }

        /**
         * Replaces the selection with the intersected bins regardless of the ctrl key, and
         * notifies only if the set actually changed.
         */
        private void updateSelectedResults(List<Integer> intersectedBins) {
            Set<Integer> prevSelection = Sets.newHashSet(_selectedBins);
            _selectedBins.clear();
            _selectedBins.addAll(intersectedBins);
            if (!_selectedBins.equals(prevSelection)) {
                handleSelectionChange();
            }
        }
    };
}
