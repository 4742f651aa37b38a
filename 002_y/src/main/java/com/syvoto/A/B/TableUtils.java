package com.syvoto.A.B;

import com.syvoto.A.B.I.GraphSelection;
import com.syvoto.A.B.J.GraphViewBase;
import com.syvoto.A.T.J;

import java.awt.Color;
import java.awt.Cursor;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import y.G.k;
import y.I.M;
import y.I.S;
import y.J.B.H;
import y.J.B.I;
import y.J.B.K;
import y.J.DA;
import y.J.EC;
import y.J.JB;
import y.J.LA;
import y.J.R;
import y.J.TA;
import y.J.U;
import y.J.aB;
import y.J.bA;
import y.J.gA;
import y.J.hB;
import y.J.tA;
import y.J.xB;

public class TableUtils
{

	private TableUtils()
	{
		// hide constr
	}

	/**
	 * Key under which registerFactory stores the map from createConfigurationMap.
	 */
	public static final String NODE_KEY = "YED_TABLE_NODE";
	public static final String LANE_STYLE_KEY = "yed.table.lane.style";
	public static final String LANE_COLOR_MAIN_KEY = "yed.table.lane.color.main";
	public static final String LANE_COLOR_ALT_KEY = "yed.table.lane.color.alternating";
	public static final String HEADER_COLOR_MAIN_KEY = "yed.table.header.color.main";
	public static final String HEADER_COLOR_ALT_KEY = "yed.table.header.color.alternating";
	public static final String HEADER_FONT_FAMILY_KEY = "yed.table.header.font.family";
	public static final String HEADER_FONT_SIZE_KEY = "yed.table.header.font.size";
	public static final String SECTION_COLOR_KEY = "yed.table.section.color";

	public static final String LANE_STYLE_COLUMNS = "lane.style.columns";
	public static final String LANE_STYLE_ROWS = "lane.style.rows";

	/**
	 * Walks getParent() while the result is still an I.L, then casts the first other ancestor to
	 * I.C_2; if that ancestor is a different I.F, the cast throws ClassCastException.
	 */
	public static I.C_2 findLaneContainer( I.L column )
	{
		I.F stack = column.getParent();
		while ( stack instanceof I.L )
		{
			stack = ( ( I.L ) stack ).getParent();
		}
		return ( I.C_2 ) stack;
	}

	public static I.C_2 findColumnContainer( I.K row )
	{
		I.Q stack = row.getParent();
		while ( stack instanceof I.K )
		{
			stack = ( ( I.K ) stack ).getParent();
		}
		return ( I.C_2 ) stack;
	}

	/**
	 * Goes through findLaneContainer, so the lane must sit somewhere inside a table's root stack.
	 */
	public static I getLaneTable( I.L lane )
	{
		final I.C_2 container = findLaneContainer(lane);
		return container.getRealizer();
	}


	public static I getColumnTable( I.K column )
	{
		final I.C_2 container = findColumnContainer(column);
		return container.getRealizer();
	}

	public static List<I> getTablesWithContent( gA graph )
	{
		final List<I> result = new ArrayList<I>();
		final y.A.F nc = graph.Ď();
		while ( nc.ă() )
		{
			final LA realizer = getRealizer( graph, nc.ĉ() );
			if (realizer instanceof I)
			{
				final I table = (I)realizer;
				final I.C_2 rootStack = table.getTable();
				if ( rootStack.ē().size() > 0 || rootStack.ĕ().size() > 0 )
				{
					result.add(table);
				}
			}
			nc.Ă();
		}
		return result;
	}


	/**
	 * Adds only the ĕ() lists of each non-empty table's root, with no descent into children,
	 * unlike collectAllLanes.
	 */
	public static List<I.L> getAllLanes(gA graph) {
		final List<I.L> lanes = new ArrayList<I.L>();
		for (final I table : getTablesWithContent(graph)) {
			lanes.addAll(table.getTable().ĕ());
		}

		return lanes;
	}

	public static List<I.K> getAllColumns(gA graph) {
		final List<I.K> columns = new ArrayList<I.K>();
		for (final I table : getTablesWithContent(graph)) {
			columns.addAll(table.getTable().ē());
		}

		return columns;
	}

	/**
	 * Same node walk as getTablesWithContent but without the emptiness filter, so tables with no
	 * entries are included.
	 */
	public static List<I> getAllTables(gA graph) {
		final List<I> result = new ArrayList<I>();
		final y.A.F nc = graph.Ď();
		while (nc.ă()) {
			final LA realizer = getRealizer(graph, nc.ĉ());
			if (realizer instanceof I) {
				final I table = (I) realizer;
				result.add(table);
			}
			nc.Ă();
		}
		return result;
	}

	/**
	 * Collects all lanes contained in the given graph recursively.
	 *
	 * @param graph the graph instance to collect lanes from
	 *
	 * @return the lanes contained in the given graph
	 */
	public static List<I.L> collectAllLanes( gA graph )
	{
		// Tables for which getColumnCount reports zero are skipped, including a table with one
		// entry and a zero default row top inset.
		List<I.L> result = new ArrayList<I.L>();
		for ( I table : getAllTables( graph ) )
		{
			if ( getColumnCount( table ) > 0 )
			{
				collectLanes( ( I.F ) table.getTable(), result );
			}
		}

		return result;
	}

	/**
	 * Depth-first pre-order: each child is added before its own children, so every entry comes
	 * before its descendants in the result; recursion depth equals nesting depth.
	 */
	private static void collectLanes( I.F stack, Collection<I.L> result )
	{
		int count = stack.Ă();
		if ( count > 0 )
		{
			for ( int i = 0; i < count; i++ )
			{
				final I.L lane = stack.ā(i);
				result.add(lane);
				collectLanes( lane, result );
			}
		}
	}

	/**
	 * Collects all columns contained in the given graph recursively.
	 *
	 * @param graph the graph instance to collect columns from
	 *
	 * @return the columns contained in the given graph
	 */
	public static List<I.K> collectAllColumns( gA graph )
	{
		List<I.K> result = new ArrayList<I.K>();
		for ( I table : getAllTables( graph ) )
		{
			if ( getLaneCount( table ) > 0 )
			{
				collectColumns( ( I.Q ) table.getTable(), result );
			}
		}

		return result;
	}

	private static void collectColumns( I.Q stack, Collection<I.K> result )
	{
		int count = stack.Đ();
		if ( count > 0 )
		{
			for ( int i = 0; i < count; i++ )
			{
				final I.K column = stack.ą(i);
				result.add(column);
				collectColumns( column, result );
			}
		}
	}

	/**
	 * Null whenever the active mode from J.Ą() is not a GraphViewBase, which sends callers to the
	 * plain flag-setting path.
	 */
	public static GraphViewBase getCurrentEditMode() {
		final com.syvoto.A.T.B.B_2 inputMode = J.Ą().getActive();
		return inputMode instanceof GraphViewBase ? (GraphViewBase) inputMode : null;
	}

	/**
	 * The edit-mode path is used only when the table has a node and the active mode's ŭ() is that
	 * same graph instance (reference comparison); otherwise the flag is set with no selection
	 * check and no ď call.
	 */
	public static void setLaneCollapsed(final I.L lane, final boolean collapsed) {
		final y.A.V table = TableUtils.getLaneTable(lane).getNode();
		if (table != null) {
			final y.A.E graph = table.getGraph();
			final GraphViewBase editMode = TableUtils.getCurrentEditMode();
			if (editMode != null && editMode.ŭ() == graph) {
				setLaneCollapsed(lane, collapsed, editMode);
				return;
			}
		}
		lane.setSelected(collapsed);
	}

	public static void setColumnCollapsed(final I.K column, final boolean collapsed) {
		final y.A.V table = TableUtils.getColumnTable(column).getNode();
		if (table != null) {
			final y.A.E graph = table.getGraph();
			final GraphViewBase editMode = TableUtils.getCurrentEditMode();
			if (editMode != null && editMode.ŭ() == graph) {
				setColumnCollapsed(column, collapsed, editMode);
				return;
			}
		}
		column.setSelected(collapsed);
	}

	/**
	 * When collapsing, the selection is refreshed with updateSelection(false) and the call does
	 * nothing unless bends or rows are selected; expanding is never refused. After the flag
	 * changes, the lane is passed to editMode.ŭ().ď.
	 */
	public static void setLaneCollapsed(final I.L lane, final boolean collapsed, @NotNull final GraphViewBase editMode) {
		if (collapsed) {
			final GraphSelection editModeSettings = editMode.getViewModeGroup();
			editModeSettings.updateSelection(false);
			if (!editModeSettings.hasSelectedBends() && !editModeSettings.hasSelectedRows()) {
				return;
			}
		}
		lane.setSelected(collapsed);
		editMode.ŭ().ď(lane);
	}

	/**
	 * Same rule as the lane variant, except that selected columns rather than rows allow the
	 * collapse.
	 */
	public static void setColumnCollapsed(final I.K column, final boolean collapsed, @NotNull final GraphViewBase editMode) {
		if (collapsed) {
			final GraphSelection editModeSettings = editMode.getViewModeGroup();
			editModeSettings.updateSelection(false);
			if (!editModeSettings.hasSelectedBends() && !editModeSettings.hasSelectedColumns()) {
				return;
			}
		}
		column.setSelected(collapsed);
		editMode.ŭ().ď(column);
	}

	/**
	 * True when every top-level entry is selected together with all its descendants; a root with
	 * Đ() equal to 0 gives true because the loop never runs.
	 */
	public static boolean isEveryColumnCollapsed(final I table) {
		final I.C_2 rootStack = table.getTable();
		for (int i = 0, n = rootStack.Đ(); i < n; i++) {
			if (!isColumnCollapsedRecursive(rootStack.ą(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A selected entry with any unselected descendant gives false. For example, a selected parent
	 * with children selected/unselected returns false at the second child.
	 */
	private static boolean isColumnCollapsedRecursive(final I.K column) {
		if (column.isSelected()) {
			for (int i = 0, n = column.Đ(); i < n; i++) {
				if (!isColumnCollapsedRecursive(column.ą(i))) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	public static boolean isEveryLaneCollapsed(final I table) {
		final I.C_2 rootStack = table.getTable();
		for (int i = 0, n = rootStack.Ă(); i < n; i++) {
			if (!isLaneCollapsedRecursive(rootStack.ā(i))) {
				return false;
			}
		}
		return true;
	}

	private static boolean isLaneCollapsedRecursive(final I.L lane) {
		if (lane.isSelected()) {
			for (int i = 0, n = lane.Ă(); i < n; i++) {
				if (!isLaneCollapsedRecursive(lane.ā(i))) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null when the lane has no label; unlike the setters, it never creates one.
	 */
	public static String getLaneText(I.L lane)
	{
		final aB label = getLaneLabel( lane );
		return label != null ? label.getText() : null;
	}

	public static String getColumnText(I.K column)
	{
		final aB label = getColumnLabel( column );
		return label != null ? label.getText() : null;
	}

	public static Color getLaneTextColor(I.L lane)
	{
		final aB label = getLaneLabel( lane );
		return label != null ? label.getTextColor() : null;
	}

	public static Color getColumnTextColor(I.K column)
	{
		final aB label = getColumnLabel( column );
		return label != null ? label.getTextColor() : null;
	}

	/**
	 * A missing label is created already carrying the text, so the method returns right away;
	 * otherwise the change is bracketed, and č() runs in finally even if setText throws.
	 */
	public static void setLaneText(I.L lane, String text) {
		aB label = getLaneLabel(lane);
		if (label == null) {
			createLaneLabel(lane, text);
			return;
		}

		final y.A.V node = label.getNode();
		final gA graph = (gA) node.getGraph();
		graph.Ğ();
		try {
			graph.ā(new y.A.W(node).Ƙ());
			label.setText(text);
		} finally {
			graph.č();
		}
	}


	public static void setColumnText(I.K column, String text)
	{
		aB label = getColumnLabel(column);
		if (label == null)
		{
			createColumnLabel(column, text);
			return;
		}

		final y.A.V node = label.getNode();
		final gA graph = (gA) node.getGraph();
		graph.Ğ();
		try
		{
			graph.ā(new y.A.W(node).Ƙ());
			label.setText(text);
		}
		finally
		{
			graph.č();
		}
	}

	/**
	 * A missing label is first created with empty text, so after this call the lane always has a
	 * label; createLaneLabel makes its own Ğ/č bracket before this one opens.
	 */
	public static void setLaneTextColor(I.L lane, Color color)
	{
		aB label = getLaneLabel(lane);
		if (label == null)
		{
			label = createLaneLabel(lane, "");
		}

		final y.A.V node = label.getNode();
		final gA graph = (gA) node.getGraph();
		graph.Ğ();
		try
		{
			graph.ā(new y.A.W(node).Ƙ());
			label.setTextColor(color);
		}
		finally
		{
			graph.č();
		}
	}

	public static void setColumnTextColor(I.K column, Color color)
	{
		aB label = getColumnLabel(column);

		if (label == null)
		{
			label = createColumnLabel(column, "");
		}

		final y.A.V node = label.getNode();
		final gA graph = (gA) node.getGraph();
		graph.Ğ();
		try
		{
			graph.ā(new y.A.W(node).Ƙ());
			label.setTextColor(color);
		}
		finally
		{
			graph.č();
		}
	}

	/**
	 * Counts the root's Ă() entries, but a single entry whose default row insets have ă equal to 0
	 * counts as 0. For example, one entry with ă 24 (set by applyColumnHeaderInsets) gives 1, and
	 * one with ă 0 (set by clearColumnHeaderInsets) gives 0.
	 */
	public static int getColumnCount( I table )
	{
		int count = table.getTable().Ă();
		if ( count == 1 && table.getDefaultRowInsets().ă == 0.0 )
		{
			count = 0;
		}
		return count;
	}

	public static void setColumnCount( I table, int newColumnCount )
	{
		final I.C_2 rootStack = table.getTable();
		int currentColumnCount = getColumnCount( table );
		if ( newColumnCount != currentColumnCount )
		{
			final y.A.V node = table.getNode();
			final gA graph = ( gA ) node.getGraph();
			graph.Ğ();
			try
			{
				graph.ā(new y.A.W(table.getNode()).Ƙ());
				// Growing from 0 to 3: the i=0 pass gives the existing entry header insets, and
				// passes i=1 and i=2 each call rootStack.ă() once.
				if ( currentColumnCount < newColumnCount )
				{
					for ( int i = currentColumnCount; i < newColumnCount; i++ )
					{
						if ( i == 0 )
						{
							// the existing single entry becomes visible instead of adding one
							applyColumnHeaderInsets(table);
							continue;
						}
						rootStack.ă();
					}
				}

				// Shrinking from 3 to 0: passes i=3 and i=2 remove the last entry's label and call
				// Ĉ() on it; the i=1 pass keeps the final entry. Math.max means a negative target
				// is treated as 0.
				if ( currentColumnCount > newColumnCount )
				{
					for ( int i = currentColumnCount; i > Math.max(0, newColumnCount); i-- )
					{
						// The last index is read again on each pass, so every pass works on
						// whatever is then the final entry.
						I.L column = rootStack.ā(rootStack.Ă() - 1);
						table.removeLabel(getLaneLabel(column));
						// Only reached when the target is 0. The surviving entry loses its label,
						// is expanded and has its header insets cleared, which makes
						// getColumnCount report 0 again.
						if ( i == 1 )
						{
							setLaneCollapsed( rootStack.ā(0), false );
							clearColumnHeaderInsets(table);
							break;
						}
						column.Ĉ();
					}
				}
			}
			finally
			{
				graph.č();
			}
		}
	}

	/**
	 * Mirrors getColumnCount with Đ() and the Ą component of the default column insets;
	 * applyLaneHeaderInsets sets that component to 24 and clearLaneHeaderInsets sets it to 0.
	 */
	public static int getLaneCount( I table )
	{
		int count = table.getTable().Đ();
		if ( count == 1 && table.getDefaultColumnInsets().Ą == 0.0 )
		{
			count = 0;
		}
		return count;
	}

	/**
	 * Same grow and shrink scheme as setColumnCount, using Đ(), rootStack.đ(), ě() and the lane
	 * header insets.
	 */
	public static void setLaneCount( I table, int newLaneCount )
	{
		final I.C_2 rootStack = table.getTable();
		int currentLaneCount = getLaneCount( table );
		if ( newLaneCount != currentLaneCount )
		{
			final y.A.V node = table.getNode();
			final gA graph = ( gA ) node.getGraph();
			graph.Ğ();
			try
			{
				graph.ā(new y.A.W(table.getNode()).Ƙ());
				if ( currentLaneCount < newLaneCount )
				{
					for ( int i = currentLaneCount; i < newLaneCount; i++ )
					{
						if ( i == 0 )
						{
							// the existing single entry becomes visible instead of adding one
							applyLaneHeaderInsets(table);
							continue;
						}
						rootStack.đ();
					}
				}

				if ( currentLaneCount > newLaneCount )
				{
					for ( int i = currentLaneCount; i > Math.max(0, newLaneCount); i-- )
					{
						I.K column = rootStack.ą(rootStack.Đ() - 1);
						table.removeLabel(getColumnLabel(column));
						if ( i == 1 )
						{
							setColumnCollapsed( rootStack.ą(0), false );
							clearLaneHeaderInsets(table);
							break;
						}
						column.ě();
					}
				}
			}
			finally
			{
				graph.č();
			}
		}

	}

	/**
	 * Adds the new label to the table realizer, then binds it to the lane with table.ā(lb, lane,
	 * true, 0.0); the label is returned with its text already set.
	 */
	public static aB createLaneLabel( I.L lane, String text )
	{
		final y.A.V node = getLaneTable(lane).getNode();
		final gA graph = ( gA ) node.getGraph();
		graph.Ğ();
		try
		{
			graph.ā(new y.A.W(node).Ƙ());
			final I table = findLaneContainer(lane).getRealizer();
			final aB lb = new aB( text );
			table.addLabel(lb);
			table.ā( lb, lane, true, 0.0 );
			return lb;
		}
		finally
		{
			graph.č();
		}

	}

	public static aB createColumnLabel( I.K column, String text )
	{
		final y.A.V node = getColumnTable(column).getNode();
		final gA graph = ( gA ) node.getGraph();
		graph.Ğ();
		try
		{
			graph.ā(new y.A.W(node).Ƙ());
			final I table = findColumnContainer(column).getRealizer();
			final aB lb = new aB( text );
			table.addLabel(lb);
			table.ā( lb, column, true, 0.0 );
			return lb;
		}
		finally
		{
			graph.č();
		}
	}

	/**
	 * Takes the first element, in iteration order, of I.M.ā(lane); the result is null when that
	 * collection is empty, and the cast fails if the element is not an aB.
	 */
	public static aB getLaneLabel(I.L lane)
	{
		aB result = null;
		Collection c = I.M.ā( lane );
		if ( !c.isEmpty() )
		{
			result = (aB) c.iterator().next();
		}
		return result;
	}

	public static aB getColumnLabel(I.K column)
	{
		aB result = null;
		Collection c = I.N.ā( column );
		if ( !c.isEmpty() )
		{
			result = (aB) c.iterator().next();
		}
		return result;
	}

	/**
	 * True for the two model types whose static ā lookups getLaneLabel and getColumnLabel use.
	 */
	public static boolean isCustomLabelModel(aB label)
	{
		final k model = label.getLabelModel();
		return model instanceof I.N || model instanceof I.M;
	}

	/**
	 * The column-header branch replaces the ă component and shifts X by delta while width changes
	 * by -delta, so the right edge X+W stays put. For example, ă 24 and newSize 40 give delta -16:
	 * X drops by 16 and width grows by 16. The other branch does the same with Ą, Y and height.
	 */
	public static void setHeaderSize(I table, double newSize, boolean columnHeader)
	{
		I.C_2 rootStack = table.getTable();
		S insets = rootStack.getInsets();
		if ( columnHeader )
		{
			final double delta = insets.ă - newSize;
			applyInsetsAndFrame(table, rootStack, new S(insets.Ą, newSize, insets.ā, insets.Ă), table.getX() + delta, table.getY(), table.getWidth() - delta, table.getHeight());
		}
		else
		{
			final double delta = insets.Ą - newSize;
			applyInsetsAndFrame(table, rootStack, new S(newSize, insets.ă, insets.ā, insets.Ă), table.getX(), table.getY() + delta, table.getWidth(), table.getHeight() - delta);
		}
	}

	/**
	 * Auto-resize (via table.Ă) and auto-bounds are switched off only if they were on, and the
	 * finally block switches back on only what was switched off, so a feature that was already off
	 * stays off.
	 */
	private static void applyInsetsAndFrame(I table, I.C_2 rootStack, S insets, double x, double y, double w, double h)
	{
		boolean updateMode = table.isAutoResizeTable();
		if (updateMode)
		{
			table.Ă(false);
		}

		final y.J.A.B_2 autoBounds = table.getAutoBoundsFeature();
		boolean pauseAutoBounds = autoBounds != null && autoBounds.isAutoBoundsEnabled();
		if (pauseAutoBounds)
		{
			autoBounds.setAutoBoundsEnabled(false);
		}

		try
		{
			rootStack.ă(insets);
			table.setFrame(x, y, w, h);
		}
		finally
		{
			if (pauseAutoBounds)
			{
				autoBounds.setAutoBoundsEnabled(true);
			}

			if (updateMode)
			{
				table.Ă(true);
			}
		}
	}

	/**
	 * Requires the lane to have a label. Sets the lane's ă to the label box's ǀ() plus the font
	 * size, keeps the other three components, then calls ĭ() on the table.
	 */
	public static void updateLaneLabelInsets(I.L lane)
	{
		aB label = getLaneLabel(lane);
		M lb = label.getBox();
		final S i = lane.getInsets();
		lane.ā(new S(i.Ą, lb.ǀ() + label.getFontSize(), i.ā, i.Ă));
		getLaneTable(lane).ĭ();
	}

	/**
	 * Column counterpart: the label size goes into the Ą component instead.
	 */
	public static void updateColumnLabelInsets(I.K column)
	{
		aB label = getColumnLabel(column);
		M lb = label.getBox();
		final S i = column.getInsets();
		column.ā(new S(lb.ǀ() + label.getFontSize(), i.ă, i.ā, i.Ă));
		getColumnTable(column).ĭ();
	}

	/**
	 * Stores the insets as the table default, then overwrites only the root's top-level entries;
	 * nested entries keep their own insets.
	 */
	private static void applyLaneInsets(I table, S laneInsets)
	{
		table.setDefaultRowInsets(laneInsets);
		I.C_2 rootStack = table.getTable();
		for (int i = 0; i < rootStack.Ă(); i++)
		{
			rootStack.ā(i).ā(laneInsets);
		}
		table.ĭ();
	}

	/**
	 * Puts 24 in the ă position, which getColumnCount reads to tell a shown single entry from a
	 * hidden one.
	 */
	private static void applyColumnHeaderInsets(I table) {
		applyLaneInsets(table, new S(0.0, 24.0, 0.0, 0.0));
	}

	public static void clearColumnHeaderInsets(final I table) {
		applyLaneInsets(table, new S(0.0, 0.0, 0.0, 0.0));
	}

	public static double getLaneTopInset(I.L lane) {
		return lane.getInsets().ă;
	}

	/**
	 * Clamps the new ă at 0 and measures the stack before and after. For example, a stack extent
	 * of 50 that becomes 70 gives delta 20: X moves left 20 and width grows 20, keeping X+width
	 * fixed. If the lane is not on the longest chain, delta can be 0. Unlike setLaneCount, there
	 * is no Ğ/č bracket here.
	 */
	public static void setLaneHeight(I.L lane, double height) {
		final I.C_2 rootStack = findLaneContainer(lane);
		final I table = rootStack.getRealizer();
		final y.A.V node = table.getNode();
		final y.A.E graph = node != null ? node.getGraph() : null;
		final gA g = graph instanceof gA ? (gA) graph : null;
		if (g != null) {
			g.ā(new y.A.W(node).Ƙ());
		}

		final double currentHeight = computeLaneStackHeight((I.F) rootStack);

		final S i = lane.getInsets();
		lane.ā(new S(i.Ą, Math.max(height, 0), i.ā, i.Ă));

		final double newHeight = computeLaneStackHeight((I.F) rootStack);

		final double deltaHeight = newHeight - currentHeight;
		setFrameAutoBoundsSafe(table, table.getX() - deltaHeight, table.getY(), table.getWidth() + deltaHeight, table.getHeight());
	}

	/**
	 * For each child, adds its own ă to the extent below it and keeps the maximum over siblings.
	 * For example, children A (ă 30, with a child of ă 20) and B (ă 40) give max(50, 40) = 50. An
	 * empty stack gives 0.
	 */
	private static double computeLaneStackHeight(I.F stack) {
		double result = 0;
		final int count = stack.Ă();
		if (count > 0) {
			result = 0;
			for (int i = 0; i < count; i++) {
				final I.L lane = stack.ā(i);
				final double currentSise = computeLaneStackHeight((I.F) lane) + lane.getInsets().ă;
				if (result < currentSise) {
					result = currentSise;
				}
			}
		}
		return result;
	}


	/**
	 * Same as applyLaneInsets, but for the default column insets and the root's Đ() entries.
	 */
	private static void applyColumnInsets(I table, S columnInsets)
	{
		table.setDefaultColumnInsets(columnInsets);
		I.C_2 rootStack = table.getTable();
		for (int i = 0; i < rootStack.Đ(); i++)
		{
			rootStack.ą(i).ā(columnInsets);
		}
		table.ĭ();
	}

	/**
	 * Puts 24 in the Ą position, which getLaneCount reads.
	 */
	private static void applyLaneHeaderInsets(I table) {
		applyColumnInsets(table, new S(24.0, 0.0, 0.0, 0.0));
	}

	public static void clearLaneHeaderInsets(final I table) {
		applyColumnInsets(table, new S(0.0, 0.0, 0.0, 0.0));
	}

	public static double getColumnLeftInset(I.K column) {
		return column.getInsets().Ą;
	}

	/**
	 * Same measure-before-and-after scheme as setLaneHeight, using the Ą component, with Y and
	 * height adjusted by the change.
	 */
	public static void setColumnWidth(I.K column, double width) {
		final I.C_2 rootStack = findColumnContainer(column);
		final I table = rootStack.getRealizer();
		final y.A.V node = table.getNode();
		final y.A.E graph = node != null ? node.getGraph() : null;
		final gA g = graph instanceof gA ? (gA) graph : null;
		if (g != null) {
			g.ā(new y.A.W(node).Ƙ());
		}

		final double currentWidth = computeColumnStackWidth((I.Q) rootStack);

		final S i = column.getInsets();
		column.ā(new S(Math.max(width, 0), i.ă, i.ā, i.Ă));

		final double newWidth = computeColumnStackWidth((I.Q) rootStack);

		final double deltaWidth = newWidth - currentWidth;
		setFrameAutoBoundsSafe(table, table.getX(), table.getY() - deltaWidth, table.getWidth(), table.getHeight() + deltaWidth);
	}

	/**
	 * Widest Ą sum along any child chain, worked out the same way as computeLaneStackHeight; an
	 * empty stack gives 0.
	 */
	private static double computeColumnStackWidth(I.Q stack) {
		double result = 0;
		final int count = stack.Đ();
		if (count > 0) {
			result = 0;
			for (int i = 0; i < count; i++) {
				final I.K col = stack.ą(i);
				final double currentSise = computeColumnStackWidth((I.Q) col) + col.getInsets().Ą;
				if (result < currentSise) {
					result = currentSise;
				}
			}
		}
		return result;
	}

	/**
	 * Same pause-and-restore of auto-resize and auto-bounds as applyInsetsAndFrame, but only the
	 * frame is set.
	 */
	private static void setFrameAutoBoundsSafe(I table, double x, double y, double w, double h)
	{
		boolean updateMode = table.isAutoResizeTable();
		if (updateMode)
		{
			table.Ă(false);
		}

		final y.J.A.B_2 autoBounds = table.getAutoBoundsFeature();
		boolean pauseAutoBounds = autoBounds != null && autoBounds.isAutoBoundsEnabled();
		if (pauseAutoBounds)
		{
			autoBounds.setAutoBoundsEnabled(false);
		}

		try
		{
			table.setFrame(x, y, w, h);
		}
		finally
		{
			if (pauseAutoBounds)
			{
				autoBounds.setAutoBoundsEnabled(true);
			}

			if (updateMode)
			{
				table.Ă(true);
			}
		}
	}

	/**
	 * The node's realizer is cast to I, so a node that is not a table throws ClassCastException.
	 */
	public static void addColumn(final y.A.V tableNode) {
		final gA graph = (gA)tableNode.getGraph();
		final I table = (I) getRealizer(graph, tableNode);
		addColumnTo(graph, table);
	}


	private static void addColumnTo(final gA g, final I table) {
		final I.C_2 rootStack = table.getTable();
		final H_2.B_2 laneStyle = H_2.Ą(table);

		g.Ğ();
		try {
			final I.K insertedColumn;
			// A new entry is appended at index Đ() when the style from H_2.Ą is COLUMNS or
			// ROWS_AND_COLUMNS, or when real entries already exist. Otherwise the hidden
			// placeholder at index 0 is shown by giving it header insets, as setLaneCount does
			// when growing from 0.
			if (laneStyle == H_2.B_2.COLUMNS || laneStyle == H_2.B_2.ROWS_AND_COLUMNS || !isColumnSetEmpty(rootStack)) {
				insertedColumn = new y.J.B.B_2().ā((I.Q) rootStack, rootStack.Đ());
			} else {
				g.ā(new y.A.W(table.getNode()).Ƙ());
				applyLaneHeaderInsets(table);

				insertedColumn = rootStack.ą(0);
			}

			// Both branches end here, so the appended entry and the revealed placeholder each get
			// a label with the same default text.
			final aB label = P_2.ā(insertedColumn, table);
			label.setText("New Column");
		} finally {
			g.č();
		}
	}

	public static void addRow(final y.A.V tableNode) {
		final gA graph = (gA)tableNode.getGraph();
		final I table = (I) getRealizer(graph, tableNode);
		addRowTo(graph, table);
	}


	private static void addRowTo(final gA g, final I table) {
		final I.C_2 rootStack = table.getTable();
		final H_2.B_2 laneStyle = H_2.Ą(table);

		g.Ğ();
		try {
			final I.L insertedRow;
			// Row counterpart: checks ROWS or ROWS_AND_COLUMNS and isRowSetEmpty, and reveals
			// through the ă header inset.
			if (laneStyle == H_2.B_2.ROWS || laneStyle == H_2.B_2.ROWS_AND_COLUMNS || !isRowSetEmpty(rootStack)) {
				insertedRow = new y.J.B.B_2().ā((I.F) rootStack, rootStack.Ă());
			} else {
				g.ā(new y.A.W(table.getNode()).Ƙ());
				applyColumnHeaderInsets(table);
				insertedRow = rootStack.ā(0);
			}

			final aB label = P_2.ā(insertedRow, table);
			label.setText("New Row");
		} finally {
			g.č();
		}
	}

	public static void registerFactory()
	{
		// Stores the map under NODE_KEY in the factory from TA.getFactory().
		TA.getFactory().Ă(NODE_KEY, createConfigurationMap());
	}

	public static Map createConfigurationMap()
	{
		// Starts from I's default map and replaces the entries keyed by TA.L.class and TA.M.class.
		final Map map = I.createDefaultConfigurationMap();
		map.put( TA.L.class, com.syvoto.A.B.S.I.ā() );
		map.put( TA.M.class, createTableNodeConfiguration() );
		return map;
	}

	public static DA createTableNodeConfiguration()
	{
		// Combines a K, the collapse handler, the border policy, a resize policy with
		// setLastOnly(false), and a DragHandler, added in that order.
		final DA config = new DA();
		config.ā(new K());
		config.ā(createTableHandler());
		config.ā(createTablePolicy());
		y.J.B.A_2 resizePolicy = new y.J.B.A_2();
		resizePolicy.getOptions().setLastOnly(false);
		config.ā(resizePolicy);
		config.ā(new DragHandler());
		return config;
	}

	private static H createTableHandler()
	{
		H handler = new H()
		{
			@Override
			protected void ā(I.L lane, boolean collapse)
			{
				// Requests that match the current selected flag are dropped, so a no-op click
				// never reaches the selection checks or the ď call in the setters.
				if(collapse == lane.isSelected())
				{
					return;
				}

				setLaneCollapsed(lane, collapse);
			}

			@Override
			protected void ā(I.K column, boolean collapse)
			{
				if(collapse == column.isSelected())
				{
					return;
				}

				setColumnCollapsed(column, collapse);
			}
		};
		// Single-click activation, with the rows option on and the columns option off.
		handler.setClickCount((byte) 1);
		handler.setColumns(false);
		handler.setRows(true);
		return handler;
	}

	private static y.J.B.J createTablePolicy()
	{
		final y.J.B.J policy = new y.J.B.J();
		policy.setBorders( (byte) 3 );
		return policy;
	}

	private static LA getRealizer(gA graph, y.A.V node)
	{
		// Passes the node's value from graph.Ģ through H_2.Ă before the caller's instanceof and
		// cast checks.
		return H_2.Ă(graph.Ģ(node));
	}

	/**
	 * True for zero entries, or for one childless entry whose Ą and ā insets are both 0; two or
	 * more entries give false. For example, a single entry with Ą 24 (lane header applied) counts
	 * as not empty.
	 */
	private static boolean isColumnSetEmpty( I.C_2 rootStack )
	{
		int columnCount = rootStack.Đ();
		if ( columnCount == 1 )
		{
			final I.K column = rootStack.ą(0);
			return isEmptyColumn( column );
		}
		else
		{
			return columnCount < 2;
		}
	}

	private static boolean isEmptyColumn( I.K column )
	{
		if ( column.Đ() == 0 )
		{
			final S i = column.getInsets();
			return i.Ą == 0.0 && i.ā == 0.0;
		}
		return false;
	}

	private static boolean isRowSetEmpty( I.C_2 rootStack )
	{
		int rowCount = rootStack.Ă();
		if ( rowCount == 1 )
		{
			final I.L row = rootStack.ā(0);
			return isEmptyRow( row );
		}
		else
		{
			return rowCount < 2;
		}
	}

	/**
	 * Row counterpart: checks the ă and Ă insets of a childless entry.
	 */
	private static boolean isEmptyRow( I.L row )
	{
		if ( row.Ă() == 0 )
		{
			final S i = row.getInsets();
			return i.ă == 0.0 && i.Ă == 0.0;
		}
		return false;
	}


	/**
	 * Extension of <code>EC.C_2</code> that, for table nodes whose lanes or
	 * columns were all collapsed before delegating, clears the corresponding
	 * header insets and expands the first lane or column afterwards.
	 */
	public static class TableNodeRealizer extends EC.C_2
	{
		public TableNodeRealizer()
		{
		}

		public TableNodeRealizer( U delegate )
		{
			super( delegate );
		}

		@Override
		protected void ā(gA graph, y.A.V node)
		{
			// Realizers are unwrapped first, so a table wrapped in R delegates is still
			// recognized.
			final LA realizer = unwrapRealizer( graph.Ģ(node) );
			if ( realizer instanceof I )
			{
				I table = ( I ) realizer;
				// Both states are read before delegating, because the super call runs between this
				// check and the restoring code below.
				boolean columnsWereCollapsed = isEveryLaneCollapsed( table );
				boolean rowsWereCollapsed = isEveryColumnCollapsed( table );
				super.ā(graph, node);
				if ( columnsWereCollapsed )
				{
					// Lane state is paired with the ă header inset and entry ā(0); the rows flag
					// below is paired with the Ą inset and entry ą(0).
					clearColumnHeaderInsets(table);
					table.getTable().ā( 0 ).setSelected( false );
				}
				if ( rowsWereCollapsed )
				{
					clearLaneHeaderInsets(table);
					table.getTable().ą( 0 ).setSelected( false );
				}
			}
			else
			{
				super.ā(graph, node);
			}
		}

		/**
		 * Follows getRealizerDelegate through any number of R wrappers; a null delegate ends the
		 * loop because null is not an instance of R.
		 */
		private static LA unwrapRealizer(LA realizer)
		{
			while ( realizer instanceof R )
			{
				realizer = ( ( R ) realizer ).getRealizerDelegate();
			}
			return realizer;
		}
	}

	/**
	 * Replays the recorded mouse events of a drag gesture to the first
	 * active move handle found.
	 */
    private final static class DragHandler extends tA implements DA.C_2 {


		/**
		 * Weak references set in ā(U, DA, LA) hold the view and configuration without keeping them
		 * alive; until they are set, or after the objects are collected, Ă skips replay.
		 */
		WeakReference<U> viewRef = new WeakReference<U>(null);
		WeakReference<DA> configRef = new WeakReference<DA>(null);

		DragHandler() {
		}

		/**
		 * By Java precedence this is (ć() == 500 and button not 1) or ć() == 506, so the button
		 * test applies only to the first code.
		 */
		boolean isDragEvent(bA evt) {
			return evt.ć() == 500 &&
					evt.getButton() != 1 ||
					evt.ć() == 506;
		}

		@Override
		public boolean ā(bA iPEvt) {
			return isDragEvent(iPEvt);
		}

		@Override
		public void Ă(bA iPEvt) {
			// đ() runs on every call, before the reference and event checks.
			đ();

			final U view = viewRef.get();
			final DA config = configRef.get();
			if (view != null && config != null && isDragEvent(iPEvt)) {
				replayDrag(view, config, iPEvt);
			}
		}

		@Override
		public void ā(U yEvt, DA config, LA info) {
			this.viewRef = new WeakReference<U>(yEvt);
			this.configRef = new WeakReference<DA>(config);
		}

		@Override
		public boolean Ą(double x, double y) {
			// Claims no point and gives no cursor, so this handler never offers a hit area of its
			// own.
			return false;
		}

		@Override
		public Cursor ă(bA iPEvt) {
			return null;
		}

		/**
		 * Looks for an active JB first along the mode's getParent chain, then among the view's š()
		 * iterator; if none is found, the method returns before touching the configuration.
		 */
		private void replayDrag(U view, DA config, bA iPEvt) {
			final Object evt = iPEvt.getSource();
			if (evt instanceof xB) {
				final xB drag = (xB) evt;
				hB cur = drag.getMode();
				JB handle = null;
				while (cur != null) {
					if (cur.isActive() && cur instanceof JB) {
						handle = (JB) cur;
						break;
					}
					cur = cur.getParent();
				}
				if (handle == null) {
					Iterator it = view.š();
					while (it.hasNext()) {
						cur = (hB) it.next();
						if (cur.isActive() && cur instanceof JB) {
							handle = (JB) cur;
							break;
						}
					}
				}

				if (handle == null) {
					return;
				}

				// The configuration stays disabled only while events are replayed, and is turned
				// back on in finally even if a handler call throws.
				config.setEnabled(false);
				config.đ();

				try {
					// Each event is replayed only while the handle is still active and its
					// getWhen() is later than the last replayed one, and the press must have a
					// time above 0. For example, press 100, drag 90, release 120: the drag is
					// skipped and the release is compared against 100. A click is replayed only
					// after a release.
					if (handle.isActive() && drag.getPress() != null && drag.getPress().getWhen() > 0) {
						long time = drag.getPress().getWhen();
						handle.mousePressed(drag.getPress());

						if (handle.isActive() && drag.getDrag() != null && drag.getDrag().getWhen() > time) {
							time = drag.getDrag().getWhen();
							handle.mouseDragged(drag.getDrag());
						}

						if (handle.isActive() && drag.getRelease() != null && drag.getRelease().getWhen() > time) {
							time = drag.getRelease().getWhen();
							handle.mouseReleased(drag.getRelease());

							if (handle.isActive() && drag.getClick() != null && drag.getClick().getWhen() > time) {
								handle.mouseClicked(drag.getClick());
							}
						}
					}
				} finally {
					config.setEnabled(true);
				}
			}
		}
	}

}
