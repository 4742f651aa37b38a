/*
 * Draws a spatial plot in which each assignment group gets a histogram embroidery and, if the plot
 * definition asks for it, a small quantity/date table layered over the plot. When the embroidery
 * layer is created, the user chooses the basis: the current model or recent Monte Carlo results.
 * Unless a model is loading, this choice comes from a dialog. A Monte Carlo basis turns off entity
 * creation in the plot logic and yields a ProductionReadyEmbroideredLayer. addAssignmentGroup
 * caches each group's histogram and table in _dataMap. The layer reads that cache to reuse
 * histograms and to place tables while drawing.
 */
package com.drarator.boeing.ui.plugins.productionready.component;

import com.drarator.aurora.functions.multirun.montecarlo.MonteCarloAnalysisResults;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.multirun.MonteCarloUiMgr;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRebuildEvent;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPanel;
import com.drarator.aurora.ui.plugins.spatial.embroidery.EmbroideredCapacityLayer;
import com.drarator.aurora.ui.plugins.spatial.embroidery.HistogramBasedEmbroideredLayer;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.plugins.productionready.logic.ProductionReadyPlotLogic;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

public class ProductionReadyPlotPanel extends SpatialPlotPanel {

	/**
	 * Choosing this makes getEmbroideryHistograms return null, so the plain
	 * HistogramBasedEmbroideredLayer is used.
	 */
	public static final String CURRENT_RESULTS = "current model";
	/**
	 * This composite is a max union of every run's histograms, taken per identifier. It is the
	 * dialog's preselected choice.
	 */
	public static final String COMPOSITE_CONSERVATIVE = "conservative composite";

	/**
	 * Per-group cache of histogram, cutoff and table. addAssignmentGroup fills it, and the
	 * embroidery layer reads it when building and drawing.
	 */
	Map<AssignmentGroup, AssignmentGroupReadinessData> _dataMap = new HashMap<>();

	/**
	 * True only while addAssignmentGroup runs, so that buildHistogram can grow group sizes without
	 * posting a rebuild event during setup.
	 */
	boolean _isInitializing = false;
	/**
	 * Tracks whether tables are in the layered pane. drawEmbroidery compares it with the
	 * definition's flag and adds or removes tables when the two differ.
	 */
	boolean _isShowingTable = false;

	public ProductionReadyPlotPanel(final SpatialPlotLogic logic, final PlotEventHandler eventHandler) {
		super(logic, eventHandler);
	}

	public void resetAssignmentGroups() {
		for (final AssignmentGroup group : _dataMap.keySet()) {
			final AssignmentGroupReadinessData readinessData = _dataMap.get(group);
			if (readinessData._tabularResults != null) {
				// Tables are removed only when they were added, which this flag records.
				if (_isShowingTable) {
					removeFromLayeredPane(readinessData._tabularResults);
				}
			}
		}
		_dataMap.clear();
	}

	/**
	 * See if the definition specifies that a table should be used to display
	 */
	protected boolean isShowTable() {
		final Boolean showTable = (Boolean) _logic.getPlotDisplayLogic().getPlotDefinition().getProperty("draw escalation table");
		// A missing property counts as false, so tables are off unless the definition sets the
		// flag.
		if (showTable == null) {
			return false;
		}
		return showTable.booleanValue();
	}

	public void addAssignmentGroup(final AssignmentGroup group) {
		_isInitializing = true;
		final AssignmentGroupReadinessData readinessData = new AssignmentGroupReadinessData(group);
		// With the plain histogram layer (current-model basis), no data is cached and no table is
		// made for the group.
		if (_embroideryLayer instanceof ProductionReadyEmbroideredLayer) {
			// The data is stored with a null cutoff, so later buildHistogram calls reuse this
			// histogram whatever cutoff they pass.
			final Histogram histogram = ((ProductionReadyEmbroideredLayer)_embroideryLayer).buildHistogram(group, null);
			readinessData.setHistogram(histogram, null);
			_dataMap.put(group, readinessData);

			final boolean showTable = isShowTable();
			if (readinessData._tabularResults != null) {
				if (showTable) {
					addToLayeredPane(readinessData._tabularResults, PlotPanel.TOP_LAYER);
					_isShowingTable = true;
				}
			}
		}
		_isInitializing = false;
	}
	
	protected void updateTableInclusion(final boolean isAdd) {
		for (final AssignmentGroup group : _dataMap.keySet()) {
			final AssignmentGroupReadinessData readinessData = _dataMap.get(group);
			if (readinessData == null) {
				continue;
			}
			if (readinessData._tabularResults != null) {
				if (isAdd) {
					addToLayeredPane(readinessData._tabularResults, PlotPanel.TOP_LAYER);
				} else {
					removeFromLayeredPane(readinessData._tabularResults);
				}
			}
		}
		// The new state is recorded even if no group had a table, so drawEmbroidery stops calling
		// this until the definition flag changes again.
		_isShowingTable = isAdd;
	}

	@Override
	protected boolean isStaticallySized(final Component component) {
		if (super.isStaticallySized(component)) {
			return true;
		}
		// Tables keep the size that setTableBounds gives them instead of scaling with the plot.
		if (component instanceof ProductionReadyTable) {
			return true;
		}
		return false;
	}

	@Override
	public ProductionReadyPlotLogic getLogic() {
		return (ProductionReadyPlotLogic) super.getLogic();
	}

	@Override
	protected EmbroideredCapacityLayer.EmbroideredLayerCalculator createEmbroideredLayerCalculator() {
		final Map<Identifier, Histogram> basisHistograms = getEmbroideryHistograms();
		if (basisHistograms != null) {
			final ProductionReadyPlotLogic plotLogic = getLogic();
			// With an external basis the plot logic stops creating entities, which also makes the
			// plugin report that it uses transient data.
			plotLogic.setCreateEntities(false);
			return new ProductionReadyEmbroideredLayer(basisHistograms);
		}
		return new HistogramBasedEmbroideredLayer();
	}

	/**
	 * Returns the map of identifier->histogram which will be used to build the plot
	 * Handles whether or not we've done a monte carlo analysis, 
	 * and whether we want to use the metrics from the current run or 
	 * from a metric from a particular run
	 */
	public Map<Identifier, Histogram> getEmbroideryHistograms() {
		final String basisSelection = getReadinessBasisSelection();
		
		// set the plot title so the user can actively see/understand what the plot is based on
		final String basicTabTitle = _logic.getPlugin().getTabTitle();
		// The chosen label is appended in parentheses to the plugin's current tab title.
		_logic.getPlugin().setTabTitle(basicTabTitle + " (" + basisSelection + ")");

		if (CURRENT_RESULTS.equals(basisSelection)) {
			return null;
		}
		final MonteCarloAnalysisResults mcResults = MonteCarloUiMgr.getRecentResults();
		if (basisSelection.startsWith("run")) {
			// Labels are 1-based, so "run 3" parses to 3 and selects index 2 of the histogram
			// list.
			final Integer index = Integer.parseInt(basisSelection.replace("run ", ""))-1;
			return mcResults.getHistogramList().get(index);
		}
		// we did a composite, where for every element we chose the histogram that had the best maximum value
		final Map<Identifier, Histogram> compressedHistograms = mcResults.compressHistograms(Histogram.UnionPolicy.MAX);
		return compressedHistograms;
	}
	
	public String getReadinessBasisSelection() {
		// No dialog is shown while loading.
		if (GuiFacade.getGuiDataModel().getIsLoading()) {
			// if we've just loaded, use our current results
			return CURRENT_RESULTS;
		}
		
		final MonteCarloAnalysisResults mcResults = MonteCarloUiMgr.getRecentResults();
		final List<String> possBasis = new ArrayList<>();
		possBasis.add(CURRENT_RESULTS);
		if (mcResults != null) {
			final List<Map<Identifier, Histogram>> histList = mcResults.getHistogramList();
			// Builds the labels "run 1" to "run n", matching the parse in getEmbroideryHistograms.
			for (int ii=1;ii<=histList.size();ii++) {
				possBasis.add("run " + ii);
			}
			possBasis.add(COMPOSITE_CONSERVATIVE);
			final String selection = (String)JOptionPane.showInputDialog(
					GuiFacade.getMainWindow(), 
					"What do you want to use as the basis for your production readiness plot?",
					"Production Readiness Basis", 
					JOptionPane.QUESTION_MESSAGE,
					null,
					possBasis.toArray(new String[possBasis.size()]), 
					COMPOSITE_CONSERVATIVE);
			// a cancelled dialog falls back to the current results
			if (selection == null) {
				return CURRENT_RESULTS;
			}
			return selection;
		}
		// Without Monte Carlo results there is nothing to choose from, so the current model is
		// used without asking.
		return CURRENT_RESULTS;
	}

	/**
	 * Provider of histograms for production readiness plots. We allow the user
	 * to specify whether they want the current result data to be used (which
	 * is customary for a spatial plot), or if they want to use the most recent
	 * monte carlo results (much more vanilla similarity to a histogram plot).
	 * If the latter option is chosen, we specify which run to use
	 */
	protected class ProductionReadyEmbroideredLayer extends HistogramBasedEmbroideredLayer {

		/**
		 * Maps each element identifier to its histogram from the chosen run or composite. Every
		 * method still checks it for null.
		 */
		Map<Identifier, Histogram> _basis;

		public ProductionReadyEmbroideredLayer(final Map<Identifier, Histogram> basis) {
			_basis = basis;
		}

		@Override
		protected boolean drawFilledHistogram() {
			return super.drawFilledHistogram();
		}

		@Override
		public void drawEmbroidery(final Graphics2D g2d,
				final AssignmentGroup group,
				final TemporalAxisLogic xLogic,
				final SpatialAxisLogic yLogic) {
			
			// Keeps the tables in the layered pane in step with the definition's flag, which can
			// change between paints.
			if (_isShowingTable != isShowTable()) {
				updateTableInclusion(isShowTable());
			}

			super.drawEmbroidery(g2d, group, xLogic, yLogic);
			final AssignmentGroupReadinessData data = _dataMap.get(group);
			if (data != null) {
				// A table is positioned only for groups that have cached data and a table.
				if (!data._isTableSizeSet) {
					if (data._tabularResults != null) {
						setTableBounds(group, data, xLogic, yLogic);
					}
				}
			}
		}

		protected void setTableBounds(final AssignmentGroup group,
				final AssignmentGroupReadinessData data,
				final TemporalAxisLogic xLogic,
				final SpatialAxisLogic yLogic) {
			final ProductionReadyTable table = data._tabularResults;

			final int startX = xLogic.getScreenLocation(xLogic.getStartDate());
			final int endX = xLogic.getScreenLocation(xLogic.getEndDate());
			int targetHeight = getTargetHeight(table.getTable());
			// Height is the rows plus the header, with a floor of 100 px. Width is 200 px unless
			// the time axis is narrower. For example, a group 80 px tall with a table wanting 120
			// px fails 80 < 130, so the table gets 80 px and no offset.
			if (targetHeight < 100) {
				targetHeight = 100;
			}
			int targetWidth = 200;
			int offset = 10;
			if ((endX-startX) < targetWidth) {
				targetWidth = endX - startX;
			}
			if (group.getPixelSize() < (targetHeight+offset)) {
				targetHeight = group.getPixelSize();
				offset = 0;
			}
			if (targetHeight != table.getHeight()
					|| targetWidth != table.getWidth()) {
				table.setSize(targetWidth, targetHeight);
			}

			// The table's bottom sits on the group's bottom edge, raised by the offset. Its right
			// edge sits 10 px inside the end of the time axis.
			final int yBaseline = group.getStart() + group.getPixelSize();
			final int yLoc = yBaseline - targetHeight - offset;

			data._tabularResults.setLocation(new Point(endX-targetWidth-10, yLoc));
		}

		private int getTargetHeight(final JTable table) {
			int height = 0;

			for (int i=0;i<table.getRowCount();i++) {
				height += table.getRowHeight(i);
				if (i > 0) { // add margin after every line except the first
					height += table.getRowMargin();
				}
			}
			// The header height is added on top of the rows, since the header sits above them in
			// the scroll pane.
			final JTableHeader tableHeader = table.getTableHeader();
			if (tableHeader != null) {
				height += tableHeader.getPreferredSize().height;
			}
			return height;
		}

		@Override
		protected Histogram buildHistogram(final AssignmentGroup group, final ShaiCalendar cutoff) {
			// With a basis, the cached histogram is reused when it was stored with no cutoff or
			// with this same cutoff. Otherwise it is rebuilt.
			if (_basis != null) {
				// we have a preexisting histogram to use
				final AssignmentGroupReadinessData data = _dataMap.get(group);
				if (data != null) {
					if (data._cutoff == null || data._cutoff.equals(cutoff)) {
						return data._histogram;
					}
				}
			}
			final Histogram histogram = super.buildHistogram(group, cutoff);
			if (histogram == null) {
				return null;
			}
			if (_basis != null) {
				// A floating-size group grows to the histogram's maximum. For example, a max of 12
				// against a specified 8 sets the fixed size to 12.
				if (group.isSizeFloating()) {
					final double histMax = histogram.getMaxValue();
					final double specifiedMax = group.getSpecifiedSize();
					if (histMax > specifiedMax) {
						group.setFixedSize(histMax);

						if (!_isInitializing) {
							// Outside setup, the rebuild is queued on the event thread, so it runs
							// after the current call has returned.
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									_logic.postEvent(new PlotNeedsRebuildEvent(false));
								}
							});
						}
					}
				}
			}
			return histogram;
		}

		@Override
		protected Histogram getBasisHistogram(final AssignmentGroup group, final ShaiCalendar cutoff) {
			// With a basis the cutoff is ignored and the group's histogram comes only from the
			// basis map.
			if (_basis != null) {
				return getHistogramFromBasis(group);
			}
			final Histogram defaultHistogram = super.getBasisHistogram(group, cutoff);
			return defaultHistogram;
		}

		/**
		 * Go through every element that is in this assignment group 
		 * and grab its monte carlo metric.  Combine into a histogram.
		 */
		protected Histogram getHistogramFromBasis(final AssignmentGroup group) {
			// Elements without a basis histogram are skipped. For elements A, B and C where only A
			// and C have histograms, the two are summed with an additive union. If only A has one,
			// its histogram is returned as is. If none do, the result is null.
			final List<GuiModelElementWrapper> elements = group.getElements();
			final List<Histogram> combo = new ArrayList<>();
			for (final GuiModelElementWrapper el : elements) {
				final Histogram hist = _basis.get(el.getId());
				if (hist == null) {
					continue;
				}
				combo.add(hist);
			}
			if (combo.isEmpty()) {
				return null;
			}
			if (combo.size() == 1) {
				return combo.get(0);
			}
			final Histogram finHist = Histogram.union(
					Histogram.UnionPolicy.ADDITIVE, combo.toArray(new Histogram[combo.size()]));
			return finHist;
		}
	}

	/**
	 * Holds one group's cached histogram, the cutoff it was built for, and its table. setHistogram
	 * replaces all three together.
	 */
	protected class AssignmentGroupReadinessData {
		AssignmentGroup _group;
		Histogram _histogram;
		ShaiCalendar _cutoff;
		boolean _isTableSizeSet = false;
		ProductionReadyTable _tabularResults;

		public AssignmentGroupReadinessData(final AssignmentGroup group) {
			_group = group;
		}

		public void setHistogram(final Histogram histogram, final ShaiCalendar cutoff) {
			// Clearing first means a null histogram leaves no stale cutoff or table behind.
			_histogram = null;
			_cutoff = null;
			_tabularResults = null;

			if (histogram == null) {
				return;
			}
			_histogram = histogram;
			_cutoff = cutoff;
			_tabularResults = new ProductionReadyTable(_histogram);
		}

	}
}
