package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.printing.PrinterSettings;
import com.drarator.aurora.ui.view.filedialog.ModelAgnosticSettings;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Saved state of a scheduling plot: criteria, labels, plot definition, markup, printer settings,
 * legend, states of domain specific decorations and the entity filter.
 */
public class SchedulingPlotState extends UIPluginState implements ModelAgnosticSettings {
	private static final long serialVersionUID = -4793816713699165983L;

	public CriteriaModel _criteria;
	public LabelManager _manager = null;
	public PlotDefinition _plotDefinition;
	public MarkupState _markupState;
	public PlotLegendState _plotLegendState;
	public List<Externalizable> _domainSpecificStates = new ArrayList<Externalizable>();
	public PrinterSettings _printerSettings = null;
	public Predicate<?> _filterPredicate;

	/** Required by Externalizable. */
	public SchedulingPlotState() {
	}

	@Override
	public UIPluginState createInstance() {
		return new SchedulingPlotState();
	}

	/**
	 * Domain specific parts are copied through DomainSpecificPlotState.copy(); other entries are
	 * shared.
	 */
	private static List<Externalizable> copyDomainSpecificStates(List<Externalizable> states) {
		if (states == null) {
			return null;
		}
		List<Externalizable> copies = new ArrayList<Externalizable>(states.size());
		for (Externalizable state : states) {
			Object copy = state instanceof DomainSpecificPlotState ? ((DomainSpecificPlotState)state).copy() : null;
			copies.add(copy instanceof Externalizable ? (Externalizable)copy : state);
		}
		return copies;
	}

	/**
	 * The criteria rules and a filter predicate that supports it switch their element
	 * references to stable names (and back), so the state fits another model.
	 */
	@Override
	public void makeReferencesAbstract() {
		if (_criteria != null) {
			_criteria.makeReferencesAbstract();
		}
		if (_filterPredicate instanceof ModelAgnosticSettings) {
			((ModelAgnosticSettings)_filterPredicate).makeReferencesAbstract();
		}
	}

	@Override
	public void makeReferencesConcrete() {
		if (_criteria != null) {
			_criteria.makeReferencesConcrete();
		}
		if (_filterPredicate instanceof ModelAgnosticSettings) {
			((ModelAgnosticSettings)_filterPredicate).makeReferencesConcrete();
		}
	}

	/**
	 * Definition and legend are shared with the copy; criteria and labels (as their own saves copy
	 * them, so a saved copy has rows of its own), markup, printer settings and the domain state list
	 * are copied.
	 */
	@Override
	public void copyInto(UIPluginState stateCopy) {
		super.copyInto(stateCopy);
		SchedulingPlotState copy = (SchedulingPlotState)stateCopy;
		copy._criteria = _criteria == null ? null : new CriteriaModel(_criteria);
		copy._manager = _manager == null ? null : new LabelManager(_manager);
		copy._plotDefinition = _plotDefinition;
		copy._markupState = _markupState == null ? null : new MarkupState(_markupState);
		copy._plotLegendState = _plotLegendState;
		copy._domainSpecificStates = copyDomainSpecificStates(_domainSpecificStates);
		copy._printerSettings = _printerSettings == null ? null : new PrinterSettings(_printerSettings);
		copy._filterPredicate = _filterPredicate;
	}

	/**
	 * The order is criteria, labels, definition, markup, printer, legend, domain states and
	 * filter; subclasses append their own fields after it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		_criteria = (CriteriaModel)in.readObject();
		_manager = (LabelManager)in.readObject();
		_plotDefinition = (PlotDefinition)in.readObject();
		_markupState = (MarkupState)in.readObject();
		_printerSettings = (PrinterSettings)in.readObject();
		_plotLegendState = (PlotLegendState)in.readObject();
		_domainSpecificStates = (List<Externalizable>)in.readObject();
		_filterPredicate = (Predicate<?>)in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(_criteria);
		out.writeObject(_manager);
		out.writeObject(_plotDefinition);
		out.writeObject(_markupState);
		out.writeObject(_printerSettings);
		out.writeObject(_plotLegendState);
		out.writeObject(_domainSpecificStates);
		out.writeObject(_filterPredicate);
	}
}
