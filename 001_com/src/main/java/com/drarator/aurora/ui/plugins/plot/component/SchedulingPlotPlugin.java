/*
 * Specializes the plot plugin for scheduling plots. init builds the plot-definition, criteria and
 * label default providers, hands them to the plot logic and panel, and registers them as UI
 * defaults providers. buildState copies the criteria, labels, plot definition, markup, printer
 * settings, legend state and entity filter predicate into a SchedulingPlotState. restoreState
 * applies those pieces back in a fixed order. Registered PlotStateManipulators run after each save
 * and each restore, and legend visibility and location from a restored state are held back until
 * the first tab selection.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsParent;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsProvider;
import com.drarator.aurora.ui.plugins.pert.logic.FilteredActivitiesPlotDecorator;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModelHolder;
import com.drarator.aurora.ui.plugins.plot.defaults.DefaultCriteriaProvider;
import com.drarator.aurora.ui.plugins.plot.defaults.DefaultPlotDefinitionProvider;
import com.drarator.aurora.ui.plugins.plot.defaults.DefaultPlotLabelsProvider;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.legend.PlotLegendLogic;
import com.drarator.aurora.ui.plugins.plot.legend.SchedulingPlotLegend;
import com.drarator.aurora.ui.plugins.plot.logic.DataModelListener;
import com.drarator.aurora.ui.plugins.plot.logic.MarkupState;
import com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLegendState;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupLayer;
import com.drarator.aurora.ui.printing.PrinterSettings;
import com.drarator.aurora.ui.view.dynamicslots.embedded.EditorInitializer;
import com.drarator.aurora.ui.view.dynamicslots.embedded.EmbeddedEditorComponentListener;
import com.drarator.aurora.ui.view.filter.PlotPredicateBuilder;
import com.drarator.aurora.ui.view.filter.PlotPredicateBuilder.PlotCompoundPredicate;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.util.ConfigObject;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.function.Predicate;

public abstract class SchedulingPlotPlugin extends AbstractPlotPlugin implements UIDefaultsParent, CriteriaModelHolder {
	private static final long serialVersionUID = -7724635555108322215L;

	/**
	 * Set at the end of restoreState and reported by wasStateRestored; nothing here resets it.
	 */
	private boolean _stateWasRestored = false;

	private DefaultPlotDefinitionProvider _defaultPlotDefProvider;
	private DefaultCriteriaProvider _defaultCriteriaProvider;
	private DefaultPlotLabelsProvider _defaultLabelsProvider;
	
	/**
	 * init fills this with the three default providers, and addUiDefaultsProvider appends more in
	 * call order; getDefaultsProviders returns this list itself.
	 */
	protected List<UIDefaultsProvider<?>> _uiDefaultsProviders = Lists.newArrayList();
	
	/**
	 * Hooks that run after buildState has filled the state and after restoreState has applied it,
	 * in the order they were added.
	 */
	private final List<PlotStateManipulator> _savedStateManipulators = Lists.newArrayList();

	/**
	 * A restored legend state waits in _savedPlotLegendState until handleTabSelected applies it;
	 * this flag then stops later selections from applying it again.
	 */
	private boolean _tabHasBeenSelected = false;
	private PlotLegendState _savedPlotLegendState;

	@Override
	protected boolean wasStateRestored() {
		return _stateWasRestored;
	}

	@Override
	protected UIPluginState createState() {
		return new SchedulingPlotState();
	}

	@Override
	public SchedulingPlotDisplay getPlotDisplay() {
		return (SchedulingPlotDisplay) super.getPlotDisplay();
	}
	
	@Override
	public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
		super.init(dataModel, config);
		// The editor initializer is held statically by EmbeddedEditorComponentListener, so only
		// the first plugin to initialize installs and registers one, and later plugins reuse it.
		if (!EmbeddedEditorComponentListener.hasComponentInitializer()) {
			EditorInitializer initializer = new EditorInitializer();
			EmbeddedEditorComponentListener.setComponentInitializer(initializer);
			EmbeddedEditorComponentListener.registerEmbeddedComponentListener(initializer);
		}

		// The providers read the config and take this plugin as parent, so they are built after
		// super.init and before the logic and panel receive their defaults.
		_defaultPlotDefProvider = new DefaultPlotDefinitionProvider(this, config);
		_defaultCriteriaProvider = new DefaultCriteriaProvider(this, config);
		_defaultLabelsProvider = new DefaultPlotLabelsProvider(this, config);

		getPlotLogic().initDefaults(_defaultCriteriaProvider);
		getPlotPanel().initDefaults(_defaultPlotDefProvider, _defaultLabelsProvider);

		getPlotDisplay().initCriteriaModelListener();

		addUiDefaultsProvider(_defaultPlotDefProvider);
		addUiDefaultsProvider(_defaultCriteriaProvider);
		addUiDefaultsProvider(_defaultLabelsProvider);
	}

	@Override
	public SchedulingPlotLogic getPlotLogic() {
		return (SchedulingPlotLogic)super.getPlotLogic();
	}
	
	@Override
	public SchedulingPlotDisplayLogic getDisplayLogic() {
		return (SchedulingPlotDisplayLogic)super.getDisplayLogic();
	}
	
	
	@Override
	public SchedulingPlotPanel getPlotPanel() {
		return (SchedulingPlotPanel) super.getPlotPanel();
	}
	
	@Override
	public DataModelListener createDataModelListener() {
		return new DataModelListener(getDataModel(), (SchedulingPlotLogic)_plotLogic, true, isInEditTab());
	}

	@Override
	public PlotEventHandler createPlotEventHandler() {
		return new PlotEventHandler();
	}

	@Override
	protected void buildState(UIPluginState state) {
		super.buildState(state);

		SchedulingPlotLogic logic = getPlotLogic();

		SchedulingPlotState sState = (SchedulingPlotState)state;
		sState._criteria = logic.getCriteriaModel();
		sState._manager = logic.getDisplayLogic().getLabelManager();
		sState._plotDefinition = logic.getDisplayLogic().getPlotDefinition();

		MarkupLayer muLayer = getPlotPanel().getMarkupLayer();
		sState._markupState = muLayer.buildState();

		sState._printerSettings = _printerSettings;

		// When no legend component exists, the state records it as not shown and hidden, at the
		// origin (0,0), so restorePlotLegendState ignores its visibility and location.
		PlotLegendState plState = new PlotLegendState();
		plState._inclusionData = logic.getPlotLegendLogic().getInclusionData();
		SchedulingPlotLegend plotLegend = getPlotDisplay().getPlotLegend();
		boolean wasShown = plotLegend != null;
		plState._wasShown = wasShown;
		plState._visible = wasShown ? plotLegend.isVisible() : false;
		plState._location = wasShown ? plotLegend.getLocation() : new Point();
		sState._plotLegendState = plState;

		FilteredActivitiesPlotDecorator entityFilterDecorator = logic.getEntityFilterDecorator();
		// The predicate is null when no entity filter decorator is installed;
		// restoreFilterPredicate then leaves the current decorator in place.
		sState._filterPredicate = entityFilterDecorator != null ? entityFilterDecorator.getPredicate() : null;

		// Manipulators run last so they can read or adjust every field set above.
		for (PlotStateManipulator manipulator : _savedStateManipulators) {
			manipulator.prepareToSave(sState);
		}
	}

	@Override
	public void restoreState(UIPluginState state) {
		super.restoreState(state);

		SchedulingPlotState sState = (SchedulingPlotState)state;

		// Criteria and plot definition are restored before markup, printer settings, legend and
		// filter. The restored flag is set before the manipulators run, so they see
		// wasStateRestored as true.
		restorePlotState(sState);
		restoreMarkupState(sState._markupState);
		restorePrinterSettings(sState._printerSettings);
		restorePlotLegendState(sState._plotLegendState);
		restoreFilterPredicate(sState._filterPredicate);

		_stateWasRestored = true;

		for (PlotStateManipulator manipulator : _savedStateManipulators) {
			manipulator.restoreFrom(sState);
		}
	}
	
	protected void restorePlotState(SchedulingPlotState sState) {
		CriteriaModel model = sState._criteria;
		// The loaded model is given the current filtration context through finalizeLoad before the
		// display receives it.
		model.finalizeLoad(getPlotLogic().getFiltrationContext());
		getPlotDisplay().setCriteriaModel(model);
		if (sState._manager != null) {
			getPlotLogic().getDisplayLogic().setLabelManager(sState._manager);
		}
		
		// The current definition serves as the default. Properties missing from the saved
		// definition are copied in from it, and the merged saved definition then replaces it. For
		// example, if the current definition has "show slack time" and the saved one does not, the
		// saved one gains that property.
		if (sState._plotDefinition != null) {
			PlotDisplayLogic displayLogic = getPlotLogic().getDisplayLogic();
			PlotDefinition defaultDefinition = displayLogic.getPlotDefinition();
			mergePlotDefinitions(defaultDefinition, sState._plotDefinition);
			
			displayLogic.setPlotDefinition(sState._plotDefinition);
		}
	}
	
	/*
	 * For every property in the defaultDefinition, if the plotDefinition does not have the same property,
	 *		add the default property to the plotDefinition.
	 */
	public static void mergePlotDefinitions(ScheduleDefinition defaultDefinition, ScheduleDefinition plotDefinition) {
		// This merge only adds properties. A property present in both definitions keeps its saved
		// value, except that when both values are ScheduleDefinitions the merge recurses so that
		// nested missing properties are filled too. Properties found only in plotDefinition stay
		// unchanged.
		for (ElementProperty defaultProperty : defaultDefinition.getProperties()) {
			ElementProperty newProperty = plotDefinition.getPropertyAsElementProperty(defaultProperty.getName());
			if (newProperty == null) {
				plotDefinition.setProperty(defaultProperty);
			} else {
				if ((defaultProperty.getValue() instanceof ScheduleDefinition) && newProperty.getValue() instanceof ScheduleDefinition) {
					mergePlotDefinitions( (ScheduleDefinition)defaultProperty.getValue(), (ScheduleDefinition)newProperty.getValue() );
				}
			}
		}
	}

	protected void restoreMarkupState(MarkupState markupState) {
		if (markupState != null) {
			getPlotPanel().getMarkupLayer().restoreState(markupState);
		}
	}

	protected void restorePrinterSettings(PrinterSettings printerSettings) {
		_printerSettings = printerSettings;
	}

	protected void restorePlotLegendState(PlotLegendState plState) {
		if (plState != null) {
			PlotLegendLogic plLogic = getPlotLogic().getPlotLegendLogic();
			if (plState._inclusionData != null) {
				plLogic.setInclusionData(plState._inclusionData);
			}
			// The boxed _wasShown, _visible and _location may be null in a loaded state. The
			// legend state is kept for later only when it says the legend was shown and both
			// visibility and location are present, while inclusion data above is applied at once.
			if ((plState._wasShown != null) && plState._wasShown) {
				if ((plState._visible != null) && (plState._location != null)) {
					_savedPlotLegendState = plState;
				}
			}
		}
	}

	@SuppressWarnings({"rawtypes","unchecked"})
	protected void restoreFilterPredicate(Predicate filterPredicate) {
		if (filterPredicate != null) {
			if (filterPredicate instanceof PlotCompoundPredicate) {
				((PlotCompoundPredicate) filterPredicate).finalizeLoad(this);
			}

			// The new decorator wraps the restored predicate but keeps the predicate builder of
			// the decorator it replaces.
			FilteredActivitiesPlotDecorator origDecorator = getPlotLogic().getEntityFilterDecorator();
			FilteredActivitiesPlotDecorator newDecorator = new FilteredActivitiesPlotDecorator(_dataModel, filterPredicate, false);
			newDecorator.setPredicateBuilder(origDecorator.getPredicateBuilder());
			getPlotLogic().setEntityFilterDecorator(newDecorator);
		}

		// Each PlotPredicateBuilder among the post-add-tab actions is told about the restored
		// predicate. A value that is not already a PlotCompoundPredicate, including null, becomes
		// the preliminary filter of a new compound, and that compound replaces filterPredicate for
		// any later builders. For example, a plain predicate p becomes a compound whose
		// preliminary filter is p.
		for (ActionListener action : getPostAddTabActions()) {
			if (action instanceof PlotPredicateBuilder) {
				if (! (filterPredicate instanceof PlotCompoundPredicate) ) {
					PlotCompoundPredicate compoundPredicate = new PlotCompoundPredicate();
					compoundPredicate.setPreliminaryFilter(filterPredicate);
					filterPredicate = compoundPredicate;
				}
				((PlotPredicateBuilder) action).predicateWasRestored((PlotCompoundPredicate) filterPredicate);
			}
		}
	}

	public void addSavedStateManipulator(PlotStateManipulator manip) {
		_savedStateManipulators.add(manip);
	}
	
	public void addUiDefaultsProvider(UIDefaultsProvider<?> prov) {
		_uiDefaultsProviders.add(prov);
	}
	
	@Override
	public final Iterable<UIDefaultsProvider<?>> getDefaultsProviders() {
		return _uiDefaultsProviders;
	}

	@Override
	public CriteriaModel getCriteriaModel() {
		return getPlotLogic().getCriteriaModel();
	}

	@Override
	public void setCriteriaModel(CriteriaModel model) {
		getPlotDisplay().setCriteriaModel(model);
	}

	@Override
	public FiltrationContext getFiltrationContext() {
		return getPlotLogic().getFiltrationContext();
	}

	@Override
	protected void handleTabSelected() {
		super.handleTabSelected();

		// Saved legend settings are applied on the first selection after a restore only; with no
		// saved legend state the flag stays false.
		if (!_tabHasBeenSelected && _savedPlotLegendState != null) {
			getPlotDisplay().restoreLegendSettings(
					_savedPlotLegendState._visible,
					_savedPlotLegendState._location
				);
			_tabHasBeenSelected = true;
		}

	}
}
