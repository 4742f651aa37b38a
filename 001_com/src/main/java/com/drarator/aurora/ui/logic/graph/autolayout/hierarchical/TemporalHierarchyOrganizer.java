package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical;

import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.logic.graph.DirectedGraph;
import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;
import com.drarator.aurora.ui.plugins.plot.component.ArrangeableAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The TemporalHierarchyOrganizer assigns levels in the hierarchical graph according to the temporal division between
 * nodes. This ensures that activities that occur in a later time are put in lower layers in the graph.
 * </p>
 * Assigning the levels bases on determining the minimum start time of a node in the graph, and determining the
 * divisions of the columns (in time) to discrete columns, and then determining what column each node is associated with.
 * A node is never placed above any of its parents. Afterwards, empty temporal columns are trimmed out to assure a
 * readable graph.
 * </p>
 * The column of a node is determined by the average of the column of its start time and the column of its end time.
 * </p>
 * The assigned column is stored as the node's level.
 * 
 */
public class TemporalHierarchyOrganizer implements HierarchyOrganizer {
    /** The cached division size of a temporal column */
    private long msPerColumn;
    
    /** The cached minimun date (the beginning of the temporal space */
    private Date minimumDate;
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.HierarchyOrganizer#organizeHierarchy(com.drarator.aurora.ui
     * .logic.graph.DirectedGraph)
     */
    @Override
    public List<DirectedGraphNode> organizeHierarchy(DirectedGraph graph) {
	// init value:
	assignMinimumNodeLevel(graph);
	// build the expected division size:
	determineDivisionSize(graph);

	// we keep track of the total number of columns:
	Set<Integer> occupiedColumns = new HashSet<Integer>();
	// Levels start at 0 and never drop below it, so maxColumn starting at 0 is safe; trimming
	// looks at columns 0 to maxColumn.
	int maxColumn = 0;

	for (DirectedGraphNode node : graph.getNodes()) {
	    // assign the node its correct column:
	    determineColumn(node);
	    // determineColumn may have already set this node's level while it handled a child, and
	    // then it just returns the stored value.
	    int column = ((GraphNodeData) node.ds).level;
	    // update the maximum column pointer:
	    maxColumn = Math.max(column, maxColumn);
	    // mark the node's column as "occupied":
	    occupiedColumns.add(column);
	}
	// now throw away the nonoccupied columns:
	trimUnoccupiedColumns(graph, maxColumn + 1, occupiedColumns);
	// no dummy nodes allowed:
	return Collections.emptyList();
    }

    /**
     * Assigns to all nodes the minimal level (-1).
     * 
     * @param graph
     *            the graph to assign levels to its nodes.
     */
    @SuppressWarnings("static-access")
    private void assignMinimumNodeLevel(DirectedGraph graph) {
	// -1 marks a node as not yet handled; determineColumn uses it to tell fresh nodes from
	// finished ones, so this reset must come before any column is set.
	for (DirectedGraphNode node : graph.getNodes()) {
	    GraphNodeData data = (GraphNodeData) node.ds;
	    data.level = -1;
	}
    }

    /**
     * Goes over all nodes and determines the minimum start date as well as the average timespan of activities within
     * the graph. The average is used to determine a column width of one and a half activity extent.
     * 
     * @param graph
     *            the source graph.
     */
    @SuppressWarnings("static-access")
    private void determineDivisionSize(DirectedGraph graph) {
	// Reset on every call so a minimum from an earlier graph never carries over.
	minimumDate = null;
	// we start by determining the average width of the nodes, and what is the minimum start date:
	long totalSeconds = 0;
	int totalActivities = 0;
	for (DirectedGraphNode node : graph.getNodes()) {
	    // Every node's user object is cast to ArrangeableAdapter; any other type throws
	    // ClassCastException here.
	    ArrangeableAdapter adapter = (ArrangeableAdapter) node.getUserObject();
	    SchedulableWrapper schedulable = (SchedulableWrapper) adapter.getGuiModelElement();
	    if (schedulable == null) {
		// guiModel not set. user-created entity!
		continue;
	    }
	    // take the timerange of the element:
	    Date start = schedulable.getStartDate() == null ? null : schedulable.getStartDate().getTime();
	    Date end = schedulable.getEndDate() == null ? null : schedulable.getEndDate().getTime();
	    // Only timed nodes whose end is not before their start count toward the minimum date and
	    // the average length.
	    if (start != null && end != null && !end.before(start)) {
		// fresh, valid data. Aggregate:
		if (minimumDate == null || minimumDate.after(start)) {
		    minimumDate = start;
		}
		// Whole seconds are summed, so sub-second parts are dropped; a 1500 ms activity adds 1.
		totalSeconds += (end.getTime() - start.getTime()) / 1000;
		totalActivities++;
	    }
	}

	// With no valid activity the epoch is the origin; msPerColumn is then 0, so every date maps to
	// column 0.
	if (minimumDate == null) {
	    // no valid timespan - defaults to the epoch
	    minimumDate = new Date(0);
	}
	// Avoids dividing by zero; the average then comes out as 0.
	if (totalActivities == 0) {
	    totalActivities = 1;
	}

	// having the minimum date (source), i wanna determine the average width of a node:
	long averageMs = ((totalSeconds / totalActivities) * 1000);

	// thus (x3/2), for the extra space and visibility:
	this.msPerColumn = averageMs * 3 / 2;
    }

    /**
     * Determines and sets the specific column in which the given node should dangle. This is done via a recursive call
     * over the node's parents; a node that was already handled has a level other than the default (-1).
     * 
     * @param node
     *            the node to determine its column.
     */
    private int determineColumn(DirectedGraphNode node) {
	GraphNodeData data = (GraphNodeData) node.ds;
	if (data.level == -1) {
	    // first calculation within the graph:
	    int maxParentLevel = -1;
	    // Parents are handled first, so a node always ends up at least one level below its deepest
	    // parent. A cycle among parents recurses without end, since a level is stored only after
	    // all its parents are done.
	    for (DirectedGraphNode parent : node.getParents()) {
		determineColumn(parent);
		// want to know what is the maximum level of the parent:
		GraphNodeData parentData = (GraphNodeData) parent.ds;
		int level = parentData.level;
		maxParentLevel = Math.max(level, maxParentLevel);
	    }

	    Arrangeable arrangeable = (Arrangeable) node.getUserObject();
	    SchedulableWrapper schedulable = (SchedulableWrapper) arrangeable.getGuiModelElement();
	    // Nodes with no schedulable element are stored right below their deepest parent.
	    if (schedulable == null) {
		// guiModel not set. user-created entity!
		// we match it right below the biggest parent level.
		data.level = maxParentLevel + 1;
		return data.level;
	    }

	    // find out the average column to determine the column of the current layer (the column stands in place of
	    // the layer, and so lower levels will have nodes that should pertain lower layers):
	    Date start = schedulable.getStartDate() == null ? null : schedulable.getStartDate().getTime();
	    Date end = schedulable.getEndDate() == null ? null : schedulable.getEndDate().getTime();

	    // A missing start or end counts as column 0. For example, with msPerColumn 3000 ms, start
	    // at 0 ms and end at 6000 ms give columns 0 and 2, so the level is 1.
	    double columnLow = start == null ? 0 : determineColumn(start);
	    double columnHigh = end == null ? 0 : determineColumn(end);

	    // can be 0, negative, or very large. We take the maximum between what is forced by the value of the column
	    // and what is forced by the maximum level of the parent node:
	    int levelByColumns = (int) ((columnLow + columnHigh) / 2);

	    // If the time column is below the parents' levels, the parent rule wins.
	    data.level = Math.max(levelByColumns, maxParentLevel + 1);
	}
	return data.level;
    }

    /**
     * Uses the minimum date and the cached width of a column to calculate the matching temporal column for this date.
     * 
     * @param date
     *            the date to convert to column space.
     * @return the (fractional) column index for the date; the minimum date results in 0.
     */
    private double determineColumn(Date date) {
	// When msPerColumn is 0 (every activity under a second, or none), every date maps to column 0.
	if (this.msPerColumn == 0) {
	    return 0;
	}
	long ms = date.getTime() - this.minimumDate.getTime();
	// calculate the number of columns, we will get a fraction if the date adheres to a nonzero ms:
	return ((double) ms) / this.msPerColumn;
    }

    /**
     * Analyzes what are the vacant columns and eliminates them.
     * 
     * @param graph
     *            the graph to eliminate vacant columns.
     * @param numColumns
     *            the number of columns used in the graph - columns below this number should be observed.
     * @param occupiedColumns
     *            the columns that hold at least one node pertaining to them.
     */
    @SuppressWarnings("static-access")
    private void trimUnoccupiedColumns(DirectedGraph graph, int numColumns, Set<Integer> occupiedColumns) {
	int startEmptyMirc = 0;
	int endEmptyMirc = 0;
	List<int[]> marks = new ArrayList<int[]>();
	// This builds inclusive {first, last} runs of empty columns in ascending order. For example,
	// occupied {0,3} with 4 columns gives the single run {1,2}.
	while (startEmptyMirc < numColumns) {
	    // find the smallest column which is found not to be empty (bounded, as the last column may be empty)
	    endEmptyMirc = startEmptyMirc;
	    // The loop stops at numColumns, so an empty run at the end is still closed.
	    while (endEmptyMirc < numColumns && !occupiedColumns.contains(endEmptyMirc)) {
		endEmptyMirc++;
	    }
	    if (endEmptyMirc > startEmptyMirc) {
		// dispose of the empty columns:
		int[] negativeMark = { startEmptyMirc, endEmptyMirc - 1 };
		marks.add(negativeMark);
	    }
	    // advance past the occupied column
	    startEmptyMirc = endEmptyMirc + 1;
	}

	// now run in reverse on the marks and eliminate empty columns! dont worry, we are reversed so no conflicts!
	for (int i = marks.size() - 1; i >= 0; i--) {
	    // Runs are removed from the highest first, so removing one never shifts the column numbers
	    // of runs still to be processed.
	    int[] mark = marks.get(i);
	    trimColumnRange(graph, mark[0], mark[1]);
	}
    }

    /**
     * Throws away empty columns
     * 
     * @param graph
     *            the graph to update the level of its nodes (=disposing of empty columns).
     * @param startEmptyColumn
     *            the first negative mark to eliminate.
     * @param endEmptyColumn
     *            the last negative mark to eliminate.
     */
    @SuppressWarnings("static-access")
    private void trimColumnRange(DirectedGraph graph, int startEmptyColumn, int endEmptyColumn) {
	for (DirectedGraphNode node : graph.getNodes()) {
	    // will it be positively be modified?
	    GraphNodeData data = (GraphNodeData) node.ds;
	    // Nodes above the run move up by the run's length. For example, trimming columns 1 to 2
	    // moves level 3 to level 1.
	    if (data.level >= startEmptyColumn) {
		// check it for safety reasons!
		if (data.level <= endEmptyColumn) {
		    System.err.println("attempting to trim an occupied column!");
		    continue;
		}
		// dispose of one or more empty columns if it is the situation.
		data.level -= endEmptyColumn - startEmptyColumn + 1;
	    }
	}
    }
}
