/*
 * Holds the display settings for plotted constraints: global flags plus one entry per relation
 * type, keyed by a string, with a color, optional strokes, a label and an enabled flag. Default
 * colors are loaded into static fields once, and every new instance builds its entries from them.
 * Some setters notify registered listeners. Copies are made through createInstance and copyInto.
 * Externalizable persistence writes the flags and entries, and reading restores the strokes that
 * entries do not store.
 */
package com.drarator.aurora.ui.plugins.plot.constraints;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.pert.constraints.FilteredTaskBridgeConstraintProvider;
import com.drarator.aurora.util.AuroraUtil;

import java.awt.Color;
import java.awt.Stroke;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConstraintDisplayConfiguration implements Externalizable, Cloneable {

	private static final long serialVersionUID = 8938930839L;

	private static final Logger LOGGER = LoggerFactory
		.getLogger(ConstraintDisplayConfiguration.class);

	/**
	 * Read by each new instance's field initializer, so changing it affects only configurations
	 * built afterwards.
	 */
	public static boolean DEFAULT_SHOW_CONSTRAINT_NOTES = true;

	/**
	 * Null means not loaded yet or reset; when loaded, the per-type colors below are derived from
	 * it by index.
	 */
	private static Color[] CONSTRAINT_COLORS = null;
	private static Color TEMPORAL_FS_COLOR = null;
	private static Color TEMPORAL_FF_COLOR = null;
	private static Color TEMPORAL_SF_COLOR = null;
	private static Color TEMPORAL_SS_COLOR = null;
	private static Color TEMPORAL_CONCURRENT_COLOR = null;
	private static Color TEMPORAL_NON_CONCURRENT_COLOR = null;
	private static Color SAME_RESOURCE_COLOR = null;
	private static Color CCPM_COLOR = null;
	private static Color DRIVER_COLOR = null;

	/**
	 * Used both as the map key and as the display string; these entries carry strokes and a null
	 * color.
	 */
	public static String CP_PREFERENCE = "Preference";
	public static String CP_INACTIVE = "Inactive";

	private long _databaseId;
	private boolean _spatialTypeEnabled = true;
	private boolean _temporalTypeEnabled = true;
	private boolean _sameResourceTypeEnabled = true;
	private boolean _dummyTypeEnabled = true;
	private boolean _onlyShowSelectedConstraints = false;
	private boolean _highlightSelectedConstraints = true;
	private boolean _showConstraintNotes = DEFAULT_SHOW_CONSTRAINT_NOTES;
	private boolean _onlyShowNotesForSelectedConstraints = false;
	/**
	 * Constructor entries keep insertion order, which getRelationTypes exposes; readExternal may
	 * replace the whole map instance.
	 */
	protected Map<String, SingleConstraintDisplayConfiguration> _configurations = new LinkedHashMap<String, SingleConstraintDisplayConfiguration>();

	/**
	 * Not copied by clone or copyInto and not serialized; transferListenersFrom moves them
	 * explicitly.
	 */
	private final List<ConstraintDisplayConfigurationListener> _changeListeners = new ArrayList<ConstraintDisplayConfigurationListener>();

	/**
	 * Colors are read after maybeInitDefaultColors, so if no GUI data model exists and colors were
	 * never loaded, these entries get null colors. Every entry starts enabled except Start Driver.
	 */
	public ConstraintDisplayConfiguration() {
		maybeInitDefaultColors();
		_configurations.put("FS", new SingleConstraintDisplayConfiguration(
			TEMPORAL_FS_COLOR, "Finish-Start"));
		_configurations.put("FF", new SingleConstraintDisplayConfiguration(
			TEMPORAL_FF_COLOR, "Finish-Finish"));
		_configurations.put("SF", new SingleConstraintDisplayConfiguration(
			TEMPORAL_SF_COLOR, "Start-Finish"));
		_configurations.put("SS", new SingleConstraintDisplayConfiguration(
			TEMPORAL_SS_COLOR, "Start-Start"));
		_configurations.put("CC", new SingleConstraintDisplayConfiguration(
			TEMPORAL_CONCURRENT_COLOR, "Concurrent"));
		_configurations.put("XC", new SingleConstraintDisplayConfiguration(
			TEMPORAL_NON_CONCURRENT_COLOR, "Non-Concurrent"));

		_configurations
			.put("sameResourceConstraintType",
				new SingleConstraintDisplayConfiguration(SAME_RESOURCE_COLOR,
					"Same Resource"));

		_configurations.put("CCPM",
			new SingleConstraintDisplayConfiguration(CCPM_COLOR, "CCPM"));

		_configurations.put("Start Driver",
			new SingleConstraintDisplayConfiguration(DRIVER_COLOR,
				"Start Driver", false));

		// Reuses the Finish-Start color rather than a color slot of its own.
		_configurations.put(FilteredTaskBridgeConstraintProvider.FILTER_BRIDGE_CONSTRAINT_TYPE,
			new SingleConstraintDisplayConfiguration(TEMPORAL_FS_COLOR,
				"Bridge Excluded Tasks"));

		_configurations.put(CP_PREFERENCE, new SingleConstraintDisplayConfiguration(
			null, CP_PREFERENCE, getPreferenceStrokes()));

		_configurations.put(CP_INACTIVE, new SingleConstraintDisplayConfiguration(
			null, CP_INACTIVE, getInactiveStroke()));
	}

	private static List<Stroke> getPreferenceStrokes() {
		return ConstraintStyleFactory.DASHES_AND_DOTS_STROKES;
	}

	private static Stroke getInactiveStroke() {
		return ConstraintStyleFactory.FINE_DASHED_STROKE;
	}

	/**
	 * The loader runs once, until resetDefaultColors clears the array. Index mapping: 0 to 5 are
	 * FS, FF, SF, SS, concurrent and non-concurrent, 6 is CCPM, 7 is driver and 8 is same
	 * resource.
	 */
	private static void maybeInitDefaultColors() {
		if (CONSTRAINT_COLORS != null ||
			GuiFacade.getGuiDataModel() == null) {
			return;
		}

		CONSTRAINT_COLORS = DefaultConstraintLinkColorsLoader
			.getInstance().loadDefaultColors();
		// Example: a loaded array of 7 colors leaves DRIVER_COLOR and SAME_RESOURCE_COLOR black
		// through getColorSafe.
		TEMPORAL_FS_COLOR = getColorSafe(CONSTRAINT_COLORS, 0);
		TEMPORAL_FF_COLOR = getColorSafe(CONSTRAINT_COLORS, 1);
		TEMPORAL_SF_COLOR = getColorSafe(CONSTRAINT_COLORS, 2);
		TEMPORAL_SS_COLOR = getColorSafe(CONSTRAINT_COLORS, 3);
		TEMPORAL_CONCURRENT_COLOR = getColorSafe(CONSTRAINT_COLORS, 4);
		TEMPORAL_NON_CONCURRENT_COLOR = getColorSafe(CONSTRAINT_COLORS, 5);
		CCPM_COLOR = getColorSafe(CONSTRAINT_COLORS, 6);
		DRIVER_COLOR = getColorSafe(CONSTRAINT_COLORS, 7);
		SAME_RESOURCE_COLOR = getColorSafe(CONSTRAINT_COLORS, 8);
	}

	/**
	 * Clears only the array. The derived static colors keep their values until the next
	 * constructor reloads them, and existing instances keep their colors.
	 */
	public static void resetDefaultColors() {
		CONSTRAINT_COLORS = null;
	}

	/**
	 * An out-of-range index yields black; a null element inside the array is returned as is.
	 */
	private static Color getColorSafe(Color[] colors, int index) {
		if (index < 0 || index >= colors.length) {
			return Color.black;
		}
		return colors[index];
	}

	/**
	 * createInstance lets subclasses make the clone their own type. The new instance starts with
	 * constructor defaults, and copyInto overwrites matching keys, so default keys absent from
	 * this instance survive in the clone.
	 */
	public ConstraintDisplayConfiguration clone() {
		ConstraintDisplayConfiguration clone = createInstance();
		copyInto(clone);
		return clone;
	}

	protected ConstraintDisplayConfiguration createInstance() {
		return new ConstraintDisplayConfiguration();
	}

	/**
	 * copy this configuration into the parameter
	 * 
	 * @param copyInto
	 */
	public void copyInto(ConstraintDisplayConfiguration copyInto) {
		// Map entries are copied one by one below, so target entries whose keys this instance
		// lacks are kept.
		copyInto._spatialTypeEnabled = _spatialTypeEnabled;
		copyInto._temporalTypeEnabled = _temporalTypeEnabled;
		copyInto._sameResourceTypeEnabled = _sameResourceTypeEnabled;
		copyInto._dummyTypeEnabled = _dummyTypeEnabled;
		copyInto._onlyShowSelectedConstraints = _onlyShowSelectedConstraints;
		copyInto._highlightSelectedConstraints = _highlightSelectedConstraints;
		copyInto._showConstraintNotes = _showConstraintNotes;
		copyInto._onlyShowNotesForSelectedConstraints = _onlyShowNotesForSelectedConstraints;
		for (Map.Entry<String, SingleConstraintDisplayConfiguration> entry : _configurations.entrySet()) {
			SingleConstraintDisplayConfiguration source = entry.getValue();
			// A fresh entry per key lets the copy's color and enabled flag change without touching
			// this instance.
			SingleConstraintDisplayConfiguration copy = new SingleConstraintDisplayConfiguration(
				source._color, source._displayString, source._enabled);
			// The strokes list is shared by reference, not duplicated.
			copy._strokes = source._strokes;
			copyInto._configurations.put(entry.getKey(), copy);
		}
	}

	/**
	 * Returns a HashMap snapshot, so the live map's insertion order is not kept.
	 */
	private Map<String, SingleConstraintDisplayConfiguration> getConfigurations() {
		return new HashMap<String, SingleConstraintDisplayConfiguration>(
			_configurations);
	}

	private void setConfigurations(
		Map<String, SingleConstraintDisplayConfiguration> configurations) {
		// Replaces the contents in place, so existing key-set views from getRelationTypes stay
		// attached.
		_configurations.clear();
		_configurations.putAll(configurations);
	}

	/**
	 * Reads the enabled flag of the same-resource map entry rather than _sameResourceTypeEnabled;
	 * returns false when that entry is missing.
	 */
	public boolean isSameResourceTypeEnabled() {
		if (!_configurations.containsKey("sameResourceConstraintType")) {
			return false;
		}
		return _configurations.get("sameResourceConstraintType").isEnabled();
	}

	public void setSameResourceTypeEnabled(boolean sameResourceTypeEnabled) {
		_sameResourceTypeEnabled = sameResourceTypeEnabled;
	}

	public boolean isSpatialTypeEnabled() {
		return _spatialTypeEnabled;
	}

	public void setSpatialTypeEnabled(boolean spatialTypeEnabled) {
		_spatialTypeEnabled = spatialTypeEnabled;
	}

	public boolean isTemporalTypeEnabled() {
		return _temporalTypeEnabled;
	}

	public void setTemporalTypeEnabled(boolean temporalTypeEnabled) {
		_temporalTypeEnabled = temporalTypeEnabled;
	}

	public boolean isDummyTypeEnabled() {
		return _dummyTypeEnabled;
	}

	public void setDummyTypeEnabled(boolean dummyTypeEnabled) {
		_dummyTypeEnabled = dummyTypeEnabled;
	}

	public boolean getOnlyShowSelectedConstraints() {
		return _onlyShowSelectedConstraints;
	}

	public void setOnlyShowSelectedConstraints(boolean b) {
		_onlyShowSelectedConstraints = b;
		// Among the setters, only this one, setColorForRelation and setEnabledForRelation notify
		// listeners.
		maybePublishChangeMessage();
	}

	public boolean getHighlightSelectedConstraints() {
		return _highlightSelectedConstraints;
	}

	public void setHighlightSelectedConstraints(boolean b) {
		_highlightSelectedConstraints = b;
	}

	public boolean getShowConstraintNotes() {
		return _showConstraintNotes;
	}

	public void setShowConstraintNotes(boolean b) {
		_showConstraintNotes = b;
	}

	public boolean getOnlyShowNotesForSelectedConstraints() {
		return _onlyShowNotesForSelectedConstraints;
	}

	public void setOnlyShowNotesForSelectedConstraints(boolean b) {
		_onlyShowNotesForSelectedConstraints = b;
	}

	/**
	 * An unknown type logs a warning and falls back to black rather than failing.
	 */
	public Color getColorForRelation(String relationType) {
		if (!_configurations.containsKey(relationType)) {
			LOGGER.warn("Unknown relation type: {}. Defaulting to black lines.",
				relationType);
			return Color.black;
		}
		return _configurations.get(relationType).getColor();
	}

	/**
	 * The type must already be registered; for an unknown key get returns null and the call throws
	 * NullPointerException.
	 */
	public void setColorForRelation(String relationType, Color color) {
		_configurations.get(relationType).setColor(color);
		maybePublishChangeMessage();
	}
	
	/**
	 * Unlike the black fallback in getColorForRelation, an unknown type counts as enabled here.
	 */
	public boolean isEnabledForRelation(String relationType) {
		if (_configurations.get(relationType) == null) {
			LOGGER.warn("Unknown relation type: {}. Defaulting to enabled.",
				relationType);
			return true;
		}
		return _configurations.get(relationType).isEnabled();
	}
	
	/**
	 * An unknown type throws NullPointerException before any listener is notified.
	 */
	public void setEnabledForRelation(String relationType, boolean enabled){
		_configurations.get(relationType).setEnabled(enabled);
		maybePublishChangeMessage();
	}

	/**
	 * An unknown type throws NullPointerException here, with no fallback.
	 */
	public String getDisplayString(String relationType) {
		return _configurations.get(relationType).getDisplayString();
	}

	/**
	 * A live key view: later map changes show through, and removing a key from it removes the
	 * entry.
	 */
	public Collection<String> getRelationTypes() {
		return _configurations.keySet();
	}

	public void addChangeListener(ConstraintDisplayConfigurationListener listener) {
		_changeListeners.add(listener);
	}

	public void removeChangeListener(ConstraintDisplayConfigurationListener listener) {
		_changeListeners.remove(listener);
	}

	public interface ConstraintDisplayConfigurationListener {

		public void constraintDisplayConfigurationChanged();
	}

	/**
	 * The same lookup as setEnabledForRelation, but without notifying listeners; an unknown
	 * property throws NullPointerException.
	 */
	public void setEnabledForProperty(String property, boolean b) {
		_configurations.get(property).setEnabled(b);
	}

	/**
	 * A missing property counts as enabled, with no warning logged.
	 */
	public boolean isEnabledForProperty(String property) {
		SingleConstraintDisplayConfiguration cons = _configurations
			.get(property);
		if (cons != null) {
			return cons.isEnabled();
		}
		return true;
	}

	public Color getColorForProperty(String property) {
		return _configurations.get(property).getColor();
	}

	/**
	 * Returns null for entries built without strokes; in the constructor only the preference and
	 * inactive entries get strokes.
	 */
	public List<Stroke> getStrokesForProperty(String property) {
		return _configurations.get(property).getStrokes();
	}

	/**
	 * Duplicates are not filtered, so transferring from the same source twice registers each
	 * listener twice.
	 */
	void transferListenersFrom(ConstraintDisplayConfiguration other) {
		_changeListeners.addAll(other._changeListeners);
	}

	/**
	 * Calls listeners in registration order. A listener that adds or removes listeners during the
	 * callback makes the ArrayList iterator throw ConcurrentModificationException.
	 */
	private void maybePublishChangeMessage() {
		for (ConstraintDisplayConfigurationListener listener: _changeListeners) {
			listener.constraintDisplayConfigurationChanged();
		}
	}

	/**
	 * The read order must mirror writeExternal: six flags, the map, then the two note flags. The
	 * no-arg constructor has already filled the default entries, and a null map leaves them in
	 * place.
	 */
	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
		_spatialTypeEnabled = in.readBoolean();
		_temporalTypeEnabled = in.readBoolean();
		_sameResourceTypeEnabled = in.readBoolean();
		_dummyTypeEnabled = in.readBoolean();
		_onlyShowSelectedConstraints = in.readBoolean();
		_highlightSelectedConstraints = in.readBoolean();

		Map<String, SingleConstraintDisplayConfiguration> configurations = (Map<String, SingleConstraintDisplayConfiguration>)AuroraUtil.cast(in
			.readObject());

		if (configurations != null) {
			// The stored map replaces the defaults entirely, so types it lacks go through the
			// unknown-type paths above.
			_configurations = configurations;

			// strokes are not serialized, so restore them from the style factory
			if (_configurations.containsKey(CP_PREFERENCE)) {
				_configurations.get(CP_PREFERENCE)._strokes = getPreferenceStrokes();
			}

			if (_configurations.containsKey(CP_INACTIVE)) {
				// A fresh single-element list, unlike the preference entry, which shares the
				// factory's list.
				_configurations.get(CP_INACTIVE)._strokes = Lists
					.newArrayList(getInactiveStroke());
			}
		}

		_showConstraintNotes = in.readBoolean();
		_onlyShowNotesForSelectedConstraints = in.readBoolean();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeBoolean(_spatialTypeEnabled);
		out.writeBoolean(_temporalTypeEnabled);
		out.writeBoolean(_sameResourceTypeEnabled);
		out.writeBoolean(_dummyTypeEnabled);
		out.writeBoolean(_onlyShowSelectedConstraints);
		out.writeBoolean(_highlightSelectedConstraints);
		// Each entry writes only its color, label and enabled flag; strokes are restored on read.
		out.writeObject(_configurations);

		out.writeBoolean(_showConstraintNotes);
		out.writeBoolean(_onlyShowNotesForSelectedConstraints);
	}

	/**
	 * One relation type's display settings. The no-arg constructor serves Externalizable
	 * deserialization, which then fills the fields through readExternal.
	 */
	protected static class SingleConstraintDisplayConfiguration implements
		Externalizable {
		private static final long serialVersionUID = -21898958590L;

		private Color _color;
		private List<Stroke> _strokes;
		private boolean _enabled;
		private String _displayString;

		public SingleConstraintDisplayConfiguration() {
		}

		public SingleConstraintDisplayConfiguration(Color color,
			String displayString) {
			this(color, displayString, true);
		}

		public SingleConstraintDisplayConfiguration(Color color,
			String displayString, boolean enabled) {
			_color = color;
			_displayString = displayString;
			_enabled = enabled;
		}

		/**
		 * Wraps the single stroke in a new mutable list.
		 */
		public SingleConstraintDisplayConfiguration(Color color,
			String displayString, Stroke stroke) {
			this(color, displayString, Lists.newArrayList(stroke));
		}

		/**
		 * Entries built this way are enabled, and the list is kept as given, not copied.
		 */
		public SingleConstraintDisplayConfiguration(Color color,
			String displayString, List<Stroke> strokes) {
			this(color, displayString, true);
			_strokes = strokes;
		}

		public Color getColor() {
			return _color;
		}

		public void setColor(Color color) {
			_color = color;
		}

		public List<Stroke> getStrokes() {
			return _strokes;
		}

		public String getDisplayString() {
			return _displayString;
		}

		private void setDisplayString(String displayString) {
			_displayString = displayString;
		}

		public boolean isEnabled() {
			return _enabled;
		}

		public void setEnabled(boolean b) {
			_enabled = b;
		}

		/**
		 * Strokes stay null here; the outer readExternal restores them only for the preference and
		 * inactive keys.
		 */
		public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
			_color = (Color)in.readObject();
			_displayString = (String)in.readObject();
			_enabled = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_color);
			out.writeObject(_displayString);
			out.writeBoolean(_enabled);
		}
	}
}
