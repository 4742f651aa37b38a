/*
 * Builds a table of job-progress counts and hours for each node of the current work hierarchy.
 * performBackgroundProcessing calls doGenerateReport, which runs performAnalysis and keeps the
 * result in _mostRecentModel; the table is then built from that field. performAnalysis walks every
 * non-canceled activity instance and adds it to a root "All" row and to one StatusRow per
 * hierarchy layer on its path. The rows are then flattened depth-first, and
 * HierarchicalStatusTableModel shows them with the category indented by depth.
 */
package com.drarator.aurora.ui.view.reports;

import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.hierarchy.HierarchyHelper;
import com.drarator.aurora.ui.view.hierarchy.LayerDefinitionUi;
import com.drarator.aurora.ui.view.hierarchy.UiLayerNodeIdentifier;
import com.drarator.aurora.ui.view.table.autofilter.AutoFilterableTableModel;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;

public class HierarchicalStatusReport extends AutoFilterableTabularReport<HierarchicalStatusReport.StatusRow, JComponent, Object> {
	
	public static final String NAME = "Hierarchical Status Report";
	
    private static final Rectangle SAVED_BOUNDS = new Rectangle(0, 0, 850, 800);
    /**
     * Written by doGenerateReport and read straight after it in performBackgroundProcessing, so it
     * only ever holds the latest run's rows.
     */
    HierarchicalStatusTableModel _mostRecentModel;
    
    public HierarchicalStatusReport(boolean subscribe) {
        super(subscribe);
    }

    @Override
    public String getReportName() {
        return NAME;
    }
    
    @Override
    public Pair<String, String> getCommentary() {
    	
    	// the string displayed as commentary at top of the tab/window
    	String shortHint = "This displays information about work progress in the work hierarchy."
    			+ "<br>It currently uses the global hierarchy, which can be set from the View menu.";
    	
    	String longHint = null;
    	
    	return new Pair<String, String>(shortHint, longHint);
    }

    @Override
    protected JComponent performBackgroundProcessing(SwingWorker<JComponent, Object> worker) {
    	
    	// This must come before the JTable is created, because the table reads _mostRecentModel
    	// and this call replaces it.
    	doGenerateReport();
        JTable table = new JTable(_mostRecentModel);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), BorderLayout.CENTER);

        return panel;
    }
    
    protected void doGenerateReport() {
        
        List<StatusRow> evaluationResults = performAnalysis();

        _mostRecentModel = new HierarchicalStatusTableModel(evaluationResults);

    }
    
    protected List<StatusRow> performAnalysis() {
    	
    	SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        
    	// get current hierarchy
    	List<IntermediateActivityLayerManager.LayerDefinition> layerDefs = dataModel.getLayerDefinitions();
    	// Each layer definition is wrapped in its UI form so HierarchyHelper can map an activity
    	// onto its sequence of layer nodes.
    	List<LayerDefinitionUi> uiLayerDefinitions = layerDefs.stream().map(l -> new LayerDefinitionUi(l)).collect(Collectors.toList());
    	HierarchyHelper hierHelper = new HierarchyHelper(dataModel, uiLayerDefinitions);

    	// start with the top-level row
    	StatusRow root = new StatusRow( 0, "All");
    	
    	// a map from each hierarchy layer node into its row
    	Map<UiLayerNodeIdentifier, StatusRow> runningTally = new HashMap<UiLayerNodeIdentifier, StatusRow>();
    	
    	// iterate over all instance activities
    	List<GuiModelElementWrapper> allActs = dataModel.getElementsOfType("activity");
    	// Every element of type "activity" is visited, but only instances reach the tallies below.
    	for (GuiModelElementWrapper act : allActs) {
    		
    		StatusRow parentRow = root;
    		    	    
    	    // ignore objects that are not activity instances
    		Boolean isInstance = (Boolean) act.getPropertyValue("isInstance");
    	    // A null isInstance counts as not an instance, so that activity is skipped.
    	    if (isInstance != null && isInstance) {
    	        
    	    	// Canceled activities are skipped entirely. An activity counts as
    	    	// complete if its status is "Complete" or it has an actual end.
    	    	var status = (String) act.getPropertyValue("job status");
    	       	// The skip comes before the root is updated, so canceled jobs count in no row, not
    	       	// even "All".
    	       	if ("Canceled".equals(status))
    	           	continue;
    	       	// An activity with status "In Work" but a non-null actual end still counts as
    	       	// complete.
    	       	boolean isComplete = "Complete".equals(status) || act.getPropertyValue("actual end") != null;
    	    	
    	    	// get the duration
    	    	double activeDuration = (Double) act.getPropertyValue("days duration");
    			// Totals are kept in hours, so an activity of 1.5 days adds 36.0 to every row on
    			// its path.
    			double hoursDuration = activeDuration * 24;
    	    	
    			// update the stats at the root level
    			root.updateStatus(act, isComplete, hoursDuration);
    			
    			// get the values that place it in the hierarchy
    	    	List<UiLayerNodeIdentifier> layers = hierHelper.getLayerSequence((ActivityWrapper) act, false);
    	    	
    			// look up the corresponding rows for those layer values,
    			// creating any that don't exist yet
    			int depth = 1;
	        	// The loop descends one layer per step, adding the activity to each row along its
	        	// path and creating rows on first sight.
	        	for (UiLayerNodeIdentifier layer : layers) {
	        		
	        		// Rows are keyed by the layer node identifier alone, so a node seen again
	        		// reuses its row and keeps adding to the same totals.
	        		StatusRow row = runningTally.get(layer);
	        		if (row == null) {
	        			String rowName = layer.getRichString();
	        			// The name includes the parent's name but not the root's. For layers [A,
	        			// B], the rows are named "A" at depth 1 and "A, B" at depth 2.
	        			if (parentRow != root)
	        				rowName = parentRow._category + ", " + rowName;
	        			row = new StatusRow( depth, rowName);
	        			// Children are listed in the order they were first created, which follows
	        			// the order of activities in allActs.
	        			parentRow._childRows.add(row);
	        			runningTally.put(layer, row);
	        		}
	        		
	        		row.updateStatus(act, isComplete, hoursDuration);
        			// The row just used becomes the parent for the next, deeper layer.
        			parentRow = row;
	        		depth++;
	        	}
    	    }
    	}
    	
    	// Gather up all the nodes in a depth-first fashion, 
    	// to preserve the hierarchical structure in the final table
    	List<StatusRow> rows = new ArrayList<StatusRow>(runningTally.size()+1);
    	// The list holds the root first, then each subtree in pre-order, so every row is followed
    	// by its descendants.
    	populateList(root, rows);

    	return rows;
    }

	/**
	 * Adds the given row and all its descendants, depth-first, to the output list.
	 * 
	 * @param currRow
	 * @param outRows
	 */
	protected void populateList(StatusRow currRow, List<StatusRow> outRows) {
		// The row is added before its children, which keeps each parent directly above its subtree
		// in the table.
		outRows.add(currRow);
		for (StatusRow child : currRow._childRows) {
			populateList(child, outRows);
		}
	}

	/**
	 * One table row. It holds running job counts and hour totals for a hierarchy node, plus the
	 * child rows used when flattening.
	 */
	public class StatusRow {
    	
    	protected int _depth;
    	protected String _category;
    	protected int _numJobsComplete = 0;
    	protected int _totalJobs = 0;
    	protected double _durationComplete = 0.0;
    	protected double _totalDuration = 0.0;
    	
    	// child rows, used to build the depth-first listing
    	List<StatusRow> _childRows = new ArrayList<StatusRow>();

        public StatusRow(int depth, String category) {
        	this._depth = depth;
        	this._category = category;
        }
        
        /**
         * Every call adds one job and its hours to the totals. The completed figures grow only
         * when isComplete is true, so they never exceed the totals.
         */
        protected void updateStatus(GuiModelElementWrapper act, boolean isComplete, double hoursDuration) {
        	_totalJobs++;
        	_totalDuration += hoursDuration;
        	if (isComplete) {
        		_numJobsComplete++;
        		_durationComplete += hoursDuration;
        	}
        }
    }
    
    private static final String CATEGORY = "Category";
    private static final String NUM_JOBS_COMPLETE = "# Jobs Complete";
    private static final String TOTAL_JOBS = "Total Jobs";
    private static final String DURATION_COMPLETE = "Duration Complete";
    private static final String TOTAL_DURATION = "Total Duration";
    
    /**
     * The order of this list sets the column indexes. getColumnClass finds columns by index, while
     * getValue looks them up by name.
     */
    private static final List<String> COLUMN_NAMES = Arrays.asList(new String[] {
            CATEGORY, NUM_JOBS_COMPLETE, TOTAL_JOBS, DURATION_COMPLETE, TOTAL_DURATION
    });
    
    private class HierarchicalStatusTableModel extends AutoFilterableTableModel<StatusRow> {
        
		private static final long serialVersionUID = 1L;

        private HierarchicalStatusTableModel(List<StatusRow> allRows) {
            super(allRows);
        }

        /**
         * @return null as this table model is not associated with any element
         * properties.
         */
        @Override
        public Identifier getAssociatedId(int row, int col) {
            return null;
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.size();
        }

        @Override
        public String getColumnName(int column) {
            return COLUMN_NAMES.get(column);
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Declaring Integer and Double classes lets the JTable render and sort the count and
            // duration columns as numbers. The category column falls through to String.
            if(columnIndex == COLUMN_NAMES.indexOf(NUM_JOBS_COMPLETE) || 
               columnIndex == COLUMN_NAMES.indexOf(TOTAL_JOBS))
                return Integer.class;
            if(columnIndex == COLUMN_NAMES.indexOf(DURATION_COMPLETE) || 
               columnIndex == COLUMN_NAMES.indexOf(TOTAL_DURATION))
                return Double.class;
            
            return String.class;
        }

        @Override
        protected Object getValue(StatusRow row, int columnIndex) {
        	
            // The switch is on the column's name rather than its index, so reordering COLUMN_NAMES
            // keeps each value with its header.
            switch (getColumnName(columnIndex)) {
            case CATEGORY:
            	// indent the category according to its depth in the hierarchy
            	String category = row._category;
            	String spacer = "";
            	// Each level adds two spaces, so a depth-2 row shows four spaces before its
            	// category and the root shows none.
            	for (int ii = 0 ; ii < row._depth ; ii++)
            		spacer += "  ";
            	return spacer + category;
            case NUM_JOBS_COMPLETE:
                return row._numJobsComplete;
            case TOTAL_JOBS:
                return row._totalJobs;
            case DURATION_COMPLETE:
            	return row._durationComplete;
            case TOTAL_DURATION:
            	return row._totalDuration;
            }
            // Reached only for a name not in the switch, which gives an empty cell.
            return null;
        }

    }
}
