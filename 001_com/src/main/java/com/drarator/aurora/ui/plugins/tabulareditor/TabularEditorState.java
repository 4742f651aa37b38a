/*
 * Holds the saved state of a tabular editor view: preferences, printer settings, element type,
 * split pane, named criteria coordinators, filter and sort state, user column widths, highlighted
 * elements and hierarchy layer definitions. createInstance and copyInto together give an
 * independent copy of the top-level containers. readExternal must read fields in exactly the order
 * writeExternal writes them. The last three objects can be left out when saving for a previous
 * revision. Reading then falls back to empty collections, or leaves the hierarchy definition as it
 * was.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.google.common.collect.Maps;
import com.drarator.aurora.domain.temporal.filehandler.filer.TemporalFileManager;
import com.drarator.aurora.filing.filer.DirectDispatchFileManager;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.printing.PrinterSettings;
import com.drarator.aurora.ui.view.filedialog.ModelAgnosticSettings;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TabularEditorState extends UIPluginState implements ModelAgnosticSettings {

	private static final long serialVersionUID = -2541343454144247072L;
	
	
	public TabularEditorPreferences _preferences;
	public PrinterSettings _printerSettings = null;
	public String _elType;
	public boolean _instance;
	public boolean _split = false;
	public int _splitLocation = -1;
	public Map<String,CriteriaCoordinator> _coordinatorMap;
	public TabularEditor.PersistentFilterSortState _filterSortState = new TabularEditor.PersistentFilterSortState();	
	/**
	 * Nested map. copyInto copies only the outer map, so the copy and the source share the inner
	 * maps.
	 */
	public Map<String,Map<String,Integer>> _columnsResizedByUser = Maps.newHashMap();
	public Set<Identifier> _highlightedElements = new HashSet<Identifier>();
	
	public List<IntermediateActivityLayerManager.LayerDefinition> _hierDef = null;

	@Override
	public UIPluginState createInstance() {
		return new TabularEditorState();
	}

	@Override
	public void copyInto(UIPluginState state) {
		// The target must be a TabularEditorState or the cast throws. A null field in the source
		// leaves the target's own value in place rather than clearing it. Preferences, printer
		// settings and each coordinator are rebuilt through their copying constructors.
		super.copyInto(state);
		TabularEditorState tabState = (TabularEditorState) state;
		if (_preferences != null)
			tabState._preferences = new TabularEditorPreferences(_preferences);
		if (_printerSettings != null)
			tabState._printerSettings = new PrinterSettings(_printerSettings);
		tabState._elType = _elType;
		tabState._instance = _instance;
		if (_coordinatorMap != null) {
			tabState._coordinatorMap = new HashMap<String, CriteriaCoordinator>();
			for(Map.Entry<String,CriteriaCoordinator> entry : _coordinatorMap.entrySet()) {
				tabState._coordinatorMap.put(entry.getKey(), new CriteriaCoordinator(entry.getValue()));
			}
		}
		tabState._split = _split;
		tabState._splitLocation = _splitLocation;
		// Filter and sort state is copied into the target's existing object instead of replacing
		// it.
		tabState._filterSortState.copyFrom(_filterSortState);
		if(_columnsResizedByUser!=null)
			tabState._columnsResizedByUser = Maps.newHashMap(_columnsResizedByUser);
		if(_highlightedElements!=null)
			tabState._highlightedElements = new HashSet<>(_highlightedElements);
		// A new list is made, but the layer definitions in it are the same objects as in the
		// source.
		if(_hierDef!=null)
			tabState._hierDef = new ArrayList<>(_hierDef);
	}

	@Override
	public void makeReferencesAbstract() {
		// Needs _coordinatorMap to be non-null. Each coordinator switches its own references.
		// makeReferencesConcrete below has the same need.
		for(CriteriaCoordinator coordinator : _coordinatorMap.values()) {
			coordinator.makeReferencesAbstract();
		}
	}

	@Override
	public void makeReferencesConcrete() {
		for(CriteriaCoordinator coordinator : _coordinatorMap.values()) {
			coordinator.makeReferencesConcrete();
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		super.readExternal(in);
		// The order here must match writeExternal exactly, since the stream carries no field
		// names.
		_preferences = (TabularEditorPreferences) in.readObject();
		_printerSettings = (PrinterSettings) in.readObject();
		_elType = (String) in.readObject();
		_instance = in.readBoolean();
		_split = in.readBoolean();
		_splitLocation = in.readInt();
		_coordinatorMap = (Map<String,CriteriaCoordinator>) in.readObject();
		TabularEditor.PersistentFilterSortState filterSortState = (TabularEditor.PersistentFilterSortState) in.readObject();
		// The state read from the stream is copied into the field's existing object, so anything
		// holding that object keeps a current reference.
		_filterSortState.copyFrom(filterSortState);
		// A stream written without the width map reaches optional data here instead of an object.
		// The resulting OptionalDataException gives an empty map; the highlighted set below works
		// the same way.
		try {
			_columnsResizedByUser = (Map<String,Map<String,Integer>>) in.readObject();
		} catch(OptionalDataException ex) {
			_columnsResizedByUser = Maps.newHashMap();
		}
		try {
			_highlightedElements = (Set<Identifier>) in.readObject();
		} catch(OptionalDataException ex) {
			_highlightedElements = new HashSet<>();
		}
		// Any exception here is swallowed and _hierDef keeps its previous value, which is null on
		// a freshly created state.
		try {
			_hierDef = (List<IntermediateActivityLayerManager.LayerDefinition>) in.readObject();
		}catch(Exception e) {
			//do nothing
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(_preferences);
		out.writeObject(_printerSettings);
		out.writeObject(_elType);
		out.writeBoolean(_instance);
		out.writeBoolean(_split);
		out.writeInt(_splitLocation);
		out.writeObject(_coordinatorMap);
		out.writeObject(_filterSortState);
		// The width map and highlighted set are skipped only when SAVE_FOR_PREV_REV is on and
		// isVersionEqualOrBefore reports PREV_VERSION at or before "40". The hierarchy definition
		// uses "41". For example, with that flag on and PREV_VERSION at "41", widths and
		// highlights are written but _hierDef is not.
		if(!FileManager.SAVE_FOR_PREV_REV||!TemporalFileManager.isVersionEqualOrBefore(DirectDispatchFileManager.PREV_VERSION, "40"))
			out.writeObject(_columnsResizedByUser);
		if(!FileManager.SAVE_FOR_PREV_REV||!TemporalFileManager.isVersionEqualOrBefore(DirectDispatchFileManager.PREV_VERSION, "40"))
			out.writeObject(_highlightedElements);
		if(!FileManager.SAVE_FOR_PREV_REV||!TemporalFileManager.isVersionEqualOrBefore(DirectDispatchFileManager.PREV_VERSION, "41"))
			out.writeObject(_hierDef);
	}
}
