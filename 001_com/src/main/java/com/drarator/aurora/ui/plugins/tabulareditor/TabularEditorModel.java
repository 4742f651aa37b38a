/*
 * Drives a Swing table of model elements, with one row per identifier and one column per enabled
 * column definition. The columns come from the preferences' column map entry for the current
 * element-type configuration and instance/class flag. update or updateTableStructure rebuilds the
 * row list (_idList, its reverse index _idIndexMap, and _filteredSet of excluded ids) and the
 * column list, then fires either a data-changed or a structure-changed event. Cell reads go
 * through each column's property handler and are formatted by its parser; writes are parsed,
 * passed through column manipulators, then stored by the property handler. Listeners keep rows and
 * cells current, and during a compound edit they queue their work until the edit completes.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.google.common.collect.Lists;
import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsManager;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ModelElementChangeHandler;
import com.drarator.aurora.ui.logic.stringparser.IdentifierParser;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserWarning;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;
import com.drarator.aurora.ui.plugins.tabulareditor.defaults.DefaultTabularEditorPreferencesProvider;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.DefaultTabularPropertyHandler;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularPropertyHandler;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularSpecialColumnDefinitions;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.datachange.AbstractNotifierListener;
import com.drarator.aurora.util.datachange.CompoundEditListener;
import com.drarator.aurora.util.datachange.CompoundEditMessagingHub;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.terminology.ConfigurationPair;
import com.drarator.aurora.util.terminology.TranslationMap;
import com.drarator.boeing.analysis.comparison.detailed.DetailedModelComparisonManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Row i is always the identifier at _idList index i, and _idIndexMap must map that identifier back
 * to i. Every insertion and removal updates both, because cell and row events are fired from the
 * map.
 */
public class TabularEditorModel extends AbstractTableModel implements CompoundEditListener, ParsingTableModel {
	private static final long serialVersionUID = 9169962107858316432L;
	private static final Logger LOGGER = LoggerFactory.getLogger(TabularEditorModel.class);

	private static final boolean CHECK_ID_INDICES = false;

	/**
	 * Minimum role level checked by isCellOtherwiseEditable; below it every cell reads as not
	 * editable and not clearable.
	 */
	private static final UserAuthority.UserLevel MIN_USER_LEVEL = UserAuthority.UserLevel.REGULAR_USER;

	/**
	 * When a compound edit completes with more queued entries than this in total, the model
	 * applies them quietly and fires one full data-changed event instead of per-row and per-cell
	 * events.
	 */
	private static final int QUEUED_EDIT_THRESHOLD = 100;

	static final String DEFAULT_PROPERTY_CATEGORY = "Regular Properties";

	/**
	 * Static and mutable, so it affects every model at once. While false, getBaseIdList expands
	 * each matched id into its per-row identifiers itself.
	 */
	public static boolean SUPPORT_MULTI_ROW_PER_ID = false;

	protected SchedulingGuiDataModel _dataModel;
	private final TabularEditorContext _context;
	private ElementTypeConfiguration _currentConfiguration;
	/**
	 * Instance/class flag passed to getConfigurationName; it stays null until update is first
	 * called.
	 */
	private Boolean _instance;
	protected List<Identifier> _idList = new RowInterpretationHelper.UniqueIdList();
	/**
	 * Ids that matched the configuration but were excluded by the filterer, the element inclusion
	 * criteria or the auto-filtered set. It is cleared and refilled on every updateElementList.
	 */
	protected Set<Identifier> _filteredSet = new HashSet<Identifier>(2000);
	/**
	 * Reverse index from row identifier to row number, read by getElementIndex when firing events.
	 * An id missing from it is treated as not shown.
	 */
	protected Map<Identifier, Integer> _idIndexMap = new HashMap<Identifier, Integer>();
	private TabularEditorFilterer _filterer;

	private final DataChangeListener _elChangeListener;
	private final DataChangeListener _modelChangeListener;
	private final transient AbstractNotifierListener<SchedulingGuiDataModel.GlobalUpdatePacket> _terminologyChangeListener;
	/**
	 * True between compoundEditStarting and compoundEditCompleted. While set, additions, removals
	 * and element changes are appended to the three queues below instead of being applied.
	 */
	private boolean _queueing = false;
	private final List<Pair<Identifier,String>> _queuedElementChanges = new LinkedList<Pair<Identifier,String>>();
	private final List<Identifier> _queuedRemovals = new LinkedList<Identifier>();
	private final List<Identifier> _queuedAdditions = new LinkedList<Identifier>();
	private final TranslationMap _translator;
	private InclusionCriteria<GuiModelElementWrapper> _elementInclusionCriteria;
	private InclusionCriteria<ColumnDefinition> _columnInclusionCriteria;
	private RowInterpretationHelper _rowInterpreter;

	private final TabularSpecialColumnDefinitions _customColumnDefiner;
	private final List<ColumnDefinition> _columnDefinitions = new ArrayList<>();
	/**
	 * Ids hidden regardless of filters; replaced only through setAutoFilteredIds.
	 */
	private final Set<Identifier> _autoFilteredIds = new HashSet<Identifier>();
	private final List<ColumnManipulatorDescriptor> _columnManipulatorDescriptors = new ArrayList<>();
	/**
	 * Set for the length of a paste. It stops per-cell manipulator reinitialisation and is passed
	 * to each manipulator so the whole paste shares manipulator state.
	 */
	private boolean _isPasting = false;
	private boolean _isInBatchElementChange = false;

	/**
	 * Takes the return value of showParseErrorDialog. Once true, no further parse error dialogs
	 * are shown until a batch element change begins or completes and resets it.
	 */
	private boolean _suppressParseErrorDialogs = false;
	private StringPairListColumnDefinitionBuilder _userAttributesColumnDefinitionBuilder;

	/**
	 * Order matters: the data model must be set before the column definer and row interpreter are
	 * created, and the manipulators and column map must exist before the listeners can deliver
	 * work. The constructor never sets a configuration, so the table stays empty until update is
	 * called.
	 */
	public TabularEditorModel(SchedulingGuiDataModel dataModel, TabularEditorContext context, DefaultTabularEditorPreferencesProvider defaultPrefsProvider) {
		_dataModel = dataModel;
		_context = context;
		_translator = GuiFacade.getTerminologyManager().getTranslator();
		_elChangeListener = createElementChangeListener();
		_modelChangeListener = createModelChangeListener();
		_terminologyChangeListener = new TerminologyChangeListener();
		_customColumnDefiner = createCustomColumnDefiner();
		_rowInterpreter = createRowInterpretationHelper(dataModel);
		initColumnManipulators();
		initDefaultColumnMap(defaultPrefsProvider);
		dataModel.getChangeHandler().addDataChangeListener(_modelChangeListener);
		dataModel.addGlobalChangeListener(_terminologyChangeListener);
		CompoundEditMessagingHub compoundEditHub = GuiFacade.getCompoundEditMessagingHub();
		compoundEditHub.addListener(this);
		// Applies the current global terminology mappings with updateStructure false, because
		// rebuilding the structure needs the configuration that only update supplies.
		setPropertyConfigurations((List<ConfigurationPair>)GuiFacade.getGuiDataModel().getGlobalValue("configurable terminology mappings"), false);
	}

	/**
	 * Overridable factory called from the constructor, so an override runs before the subclass's
	 * own fields are initialised.
	 */
	protected RowInterpretationHelper createRowInterpretationHelper(SchedulingGuiDataModel dataModel) {
		return new RowInterpretationHelper(dataModel);
	}

	public RowInterpretationHelper getRowInterpreter() {
		return _rowInterpreter;
	}

	/**
	 * Stored in AbstractTableModel's listenerList, which is why
	 * getListeners(TabularEditorModelListener.class) below reaches these listeners alongside the
	 * ordinary table listeners.
	 */
	public void addTabularEditorModelListener(TabularEditorModelListener listener) {
		listenerList.add(TabularEditorModelListener.class, listener);
	}

	public void removeTabularEditorModelListener(TabularEditorModelListener listener) {
		listenerList.remove(TabularEditorModelListener.class, listener);
	}

	protected TabularSpecialColumnDefinitions createCustomColumnDefiner() {
		return new TabularSpecialColumnDefinitions(_dataModel, this);
	}

	public TabularSpecialColumnDefinitions getCustomColumnDefiner() {
		return _customColumnDefiner;
	}

	protected DataChangeListener createElementChangeListener() {
		return new ElementChangeListener();
	}

	protected DataChangeListener createModelChangeListener() {
		return new ModelChangeListener();
	}

	public ElementTypeConfiguration getCurrentTypeConfiguration() {
		return _currentConfiguration;
	}

	public Boolean getElementIsInstance() {
		return _instance;
	}

	/**
	 * Requires update to have set a configuration first.
	 */
	public String getCurrConfigurationName() {
		String configName = _currentConfiguration.getConfigurationName(getElementIsInstance());
		return configName;
	}

	public void setFilterer(TabularEditorFilterer filterer) {
		_filterer = filterer;
	}

	protected TabularEditorFilterer getFilterer() {
		return _filterer;
	}

	public <T>TabularPropertyHandler<T> createDefaultPropertyHandler(String propertyName, TypeMultiplicity propertyType) {
		return new DefaultTabularPropertyHandler<T>(propertyName, propertyType);
	}

	/**
	 * Sets the configuration and instance flag together, then rebuilds rows and columns for the
	 * new pair.
	 */
	public void update(ElementTypeConfiguration updatedConfig, Boolean instance) {
		_currentConfiguration = updatedConfig;
		_instance = instance;
		updateTableStructure();
	}

	public void updateTableStructure() {
		// Snapshot taken before the rebuild so that a structure event is fired only when the
		// resulting column list actually differs.
		List<ColumnDefinition> columnsBefore = new ArrayList<>(_columnDefinitions);
		// Rows are rebuilt before columns. Both read the same configuration and flag, but only a
		// column change calls for the heavier structure event.
		updateElementList();
		updateColumnList();

		if (columnsBefore.equals(_columnDefinitions)) {
			// Same columns, so only the data changed. Listeners are told with -2 rather than with
			// a row index.
			fireTableDataChanged();
			for (TabularEditorModelListener listener : getListeners(TabularEditorModelListener.class)) {
				listener.columnDataChanged(-2);
			}
		} else {
			updateTableStructureSimple();
		}
	}

	/**
	 * Fires the structure change unconditionally and tells listeners the column definitions
	 * changed, without rebuilding anything.
	 */
	public void updateTableStructureSimple() {
		fireTableStructureChanged();
		for (TabularEditorModelListener listener : getListeners(TabularEditorModelListener.class)) {
			listener.columnDefinitionsChanged();
		}
	}

	/**
	 * Stores a copy of the selection in the preferences: null entries are dropped and every
	 * definition is cloned, so the caller's lists are not what the preferences hold. The table is
	 * then rebuilt.
	 */
	public void setColumnMap(Map<String, ? extends List<ColumnDefinition>> selectedColumnMap) {
		Map<String, HibernateListWrapper<ColumnDefinition>> mapCopy = new HashMap<String, HibernateListWrapper<ColumnDefinition>>();
		for (Map.Entry<String, ? extends List<ColumnDefinition>> entry : selectedColumnMap.entrySet()) {
			HibernateListWrapper<ColumnDefinition> listCopy = new HibernateListWrapper<ColumnDefinition>(entry.getValue().size());
			for (ColumnDefinition definition : entry.getValue()) {
				if (definition != null) {
					listCopy.add(definition.clone());
				}
			}
			mapCopy.put(entry.getKey(), listCopy);
		}
		_context.getPreferences().setColumnMap(mapCopy);
		updateTableStructure();
	}

	/**
	 * When the preferences hold no map, defaults are rebuilt from all possible columns and the map
	 * is read again; with assertions enabled the assert fails first.
	 */
	public Map<String, HibernateListWrapper<ColumnDefinition>> getColumnMap() {
		Map<String, HibernateListWrapper<ColumnDefinition>> columnMap = _context.getPreferences().getColumnMap();
		assert columnMap != null;
		if (columnMap == null) {
			LOGGER.warn("Received uninitialized column map. Using default values. This should not happen.");
			initDefaultColumnMap((DefaultTabularEditorPreferencesProvider)null);
			return getColumnMap();
		}
		return columnMap;
	}

	/**
	 * Saved preferences from the provider win: their custom column names are cleared and a copy of
	 * them is installed and rectified. Otherwise every possible column is used.
	 */
	private void initDefaultColumnMap(DefaultTabularEditorPreferencesProvider defaultPrefsProvider) {
		if (defaultPrefsProvider != null) {
			TabularEditorPreferences prefs = UIDefaultsManager.loadQuietly(defaultPrefsProvider);
			if (prefs != null) {
				prefs.clearCustomColumnNames();
				initDefaultColumnMap(new TabularEditorPreferences(prefs));
				return;
			}
		}
		//default default (final fallback) if provider is missing or has no saved preferences
		_context.getPreferences().setColumnMap(buildDefaultColumnMap());
	}

	protected void initColumnManipulators() {
		addColumnManipulator(new ListAugmentOrOverwriteManipulator.Descriptor());
		addColumnManipulator(new LongStringAugmentOrOverwriteManipulator.Descriptor());
	}

	public void addColumnManipulator(ColumnManipulatorDescriptor manipulator) {
		_columnManipulatorDescriptors.add(manipulator);
	}

	public boolean removeColumnManipulator(ColumnManipulatorDescriptor manipulator) {
		return _columnManipulatorDescriptors.remove(manipulator);
	}

	/**
	 * After installing the map, rectifySelectedColumnMap reconciles it with the columns the
	 * current configurations can offer.
	 */
	protected void initDefaultColumnMap(TabularEditorPreferences prefs) {
		_context.getPreferences().setColumnMap(prefs.getColumnMap());
		rectifySelectedColumnMap();
	}

	/**
	 * Clones every possible column per configuration name. A definition with desired index -1 is
	 * appended; any other is inserted at its desired index. For [A(-1), B(0)], A is appended to
	 * give [A], then B is inserted at 0 to give [B, A].
	 */
	private Map<String, HibernateListWrapper<ColumnDefinition>> buildDefaultColumnMap() {
		Map<String, HibernateListWrapper<ColumnDefinition>> defaultColumnMap = new HashMap<String, HibernateListWrapper<ColumnDefinition>>();
		for (Map.Entry<String, List<ColumnDefinition>> entry : getPossibleColumnMap().entrySet()) {
			HibernateListWrapper<ColumnDefinition> listCopy = new HibernateListWrapper<ColumnDefinition>(entry.getValue().size());
			for (ColumnDefinition definition : entry.getValue()) {
				ColumnDefinition copy = definition.clone();
				if (copy.getDesiredIndex() == -1) {
					listCopy.add(copy);
				} else {
					listCopy.add(copy.getDesiredIndex(), copy);
				}
			}
			defaultColumnMap.put(entry.getKey(), listCopy);
		}
		return defaultColumnMap;
	}

	/**
	 * The resolver edits the selected map in place against the possible map. It is skipped with a
	 * warning when either map is null.
	 */
	public void rectifySelectedColumnMap() {
		TabularEditorColumnResolver columnResolver = createColumnResolver();
		Map<String, HibernateListWrapper<ColumnDefinition>> columnMap = getColumnMap();
		Map<String, List<ColumnDefinition>> possibleMap = getPossibleColumnMap();
		if ((columnMap != null) && (possibleMap != null)) {
			columnResolver.rectifySelectedColumnMap(columnMap, possibleMap);
		} else {
			LOGGER.warn("TabularEditorConfiguration: selectedColumnMap or possibleColumnMap is null during reconstitution");
		}
	}

	protected TabularEditorColumnResolver createColumnResolver() {
		return new TabularEditorColumnResolver();
	}

	/**
	 * Keyed by configuration name, with one entry for the instance variant and one for the class
	 * variant of each configuration. If two configurations yield the same name, the first one's
	 * column list is kept, because collectPossibleColumns skips keys already present.
	 */
	protected Map<String, List<ColumnDefinition>> getPossibleColumnMap() {
		Map<String, List<ColumnDefinition>> possibleColumnMap = new HashMap<String, List<ColumnDefinition>>();
		for (ElementTypeConfiguration configuration : _context.getSettings().getElTypeConfigs()) {
			collectPossibleColumns(configuration, true, possibleColumnMap); //true for instance entries
			collectPossibleColumns(configuration, false, possibleColumnMap); //false for class entries
		}
		return possibleColumnMap;
	}

	private void collectPossibleColumns(ElementTypeConfiguration selectedConfig, boolean instance, Map<String, List<ColumnDefinition>> possibleColumnMap) {
		String mapKey = selectedConfig.getConfigurationName(instance);
		if (!possibleColumnMap.containsKey(mapKey)) {
			List<ColumnDefinition> definitions = new ArrayList<ColumnDefinition>();
			collectPossibleColumns(selectedConfig, instance, definitions);
			possibleColumnMap.put(mapKey, definitions);
		}
	}

	/**
	 * Delegates to the configuration, passing this model and the current column inclusion
	 * criteria. Criteria set later only take effect on the next call.
	 */
	List<ColumnDefinition> collectPossibleColumns(ElementTypeConfiguration selectedConfig, boolean instance, List<ColumnDefinition> definitions) {
		return selectedConfig.collectPossibleColumns(instance, definitions, this, _columnInclusionCriteria);
	}

	/**
	 * A desired index other than -1 wins outright. Otherwise the column goes after the last column
	 * of its own category. For categories [summary, summary, regular, regular, custom], inserting
	 * a regular column counts through to the custom column, stops there and returns 4. With no
	 * matching category the result is the list size, except that summary returns 0. The target
	 * category must not be null.
	 */
	public static int findInsertionPoint(ColumnDefinition columnToInsert, List<ColumnDefinition> columnList) {
		if (columnToInsert.getDesiredIndex() != -1) {
			return columnToInsert.getDesiredIndex();
		}
		int index = 0;
		boolean foundCategory = false;
		String targetCategory = columnToInsert.getPropertyCategory();
		for (ColumnDefinition definition : columnList) {
			if (targetCategory.equals(definition.getPropertyCategory())) {
				foundCategory = true;
			} else {
				if (foundCategory) {
					break;
				}
			}
			index++;
		}
		//a summary column without an existing summary category goes first
		if (!foundCategory && "summary".equals(targetCategory)) {
			index = 0;
		}
		return index;
	}

	/**
	 * Keeps only enabled columns that pass the column inclusion criteria. Abbreviated names A, B,
	 * C… are written into the stored definitions in display order, counting only kept columns that
	 * use abbreviated names. An unknown configuration name leaves the table with no columns.
	 */
	void updateColumnList() {
		_columnDefinitions.clear();
		String lookupType = _currentConfiguration.getConfigurationName(_instance);
		List<ColumnDefinition> columns = getColumnMap().get(lookupType);
		if (columns == null) {
			return;
		}
		int abbreviatedColumnIndex = 1;
		for (ColumnDefinition selectedColumn : columns) {
			if (selectedColumn.isEnabled()) {
				if ((_columnInclusionCriteria == null) || _columnInclusionCriteria.include(selectedColumn)) {
					if (selectedColumn.isUseAbbreviatedColumnName()) {
						selectedColumn.setAbbreviatedColumnName(convertNumberToStringSequence(abbreviatedColumnIndex++));
					}
					_columnDefinitions.add(selectedColumn);
				}
			}
		}
	}

	/**
	 * Spreadsheet-style lettering for number ≥ 1: 1 gives "A" and 26 gives "Z". For 27, the last
	 * letter is 'A' + (26 % 26) = 'A' and the prefix is the conversion of 26 / 26 = 1, giving
	 * "AA". For 28 the result is "AB".
	 */
	private static String convertNumberToStringSequence(int number) {
		char c = (char)('A' + ((number - 1) % 26));
		if (number <= 26) {
			return String.valueOf(c);
		}
		return new StringBuilder(convertNumberToStringSequence((number - 1) / 26)).append(c).toString();
	}

	/**
	 * The row interpreter is reset first so that constructIdList rebuilds per-row translations
	 * instead of reusing stale ones.
	 */
	protected void updateElementList() {
		_rowInterpreter.reset();
		_idList.clear();
		_idIndexMap.clear();
		_filteredSet.clear();
		constructIdList();
	}

	public Set<Identifier> getFilteredSet() {
		return _filteredSet;
	}

	protected void constructIdList() {
		fillIdList(_idList, true, true);
	}

	/**
	 * Collects into a separate list, so _idIndexMap is left untouched, and adds no change
	 * listeners. The filterer is skipped, but inclusion criteria and auto-filtered ids still
	 * exclude ids and still add them to _filteredSet.
	 */
	public Identifier[] getAllPossibleElements() {
		List<Identifier> idList = new LinkedList<Identifier>();
		fillIdList(idList, false, false);
		return idList.toArray(new Identifier[0]);
	}

	protected void fillIdList(List<Identifier> fillIdList, boolean filter, boolean listenChanges) {
		for (Identifier id : getBaseIdList()) {
			processNewElement(fillIdList, id, filter, listenChanges);
		}
	}

	/**
	 * Expands one id into its per-row identifiers and appends those that belong to the current
	 * configuration, are not root elements and pass the filters. It returns true if at least one
	 * row was added and false if the element is unknown.
	 */
	private boolean processNewElement(List<Identifier> elList, Identifier uniqueName, boolean filter, boolean listenChanges) {
		GuiModelElementWrapper el = getElementById(uniqueName);
		if (el == null) {
			return false;
		}
		// Root ids are copied into a set so that each per-row check is a hash lookup; root
		// elements never become rows.
		Set<Identifier> rootElIds = new HashSet<>(_dataModel.getRootElementIds());
		// Must run before getIdentifierPerRow so that the per-row identifiers for this id exist.
		_rowInterpreter.initRowTranslationForIdentifier(uniqueName);
		Collection<Identifier> idsToConsider = _rowInterpreter.getIdentifierPerRow(uniqueName);
		boolean added = false;
		for (Identifier idToConsider : idsToConsider) {
			GuiModelElementWrapper elToConsider = _rowInterpreter.getElementById(idToConsider);
			if (!_currentConfiguration.belongsInConfiguration(elToConsider)) {
				continue;
			}
			if (rootElIds.contains(idToConsider)) {
				continue;
			}
			// The filterer applies only when filter is true. The inclusion criteria and the
			// auto-filtered set always apply, and every excluded row id is recorded in
			// _filteredSet.
			if ((filter && (_filterer != null) && !_filterer.passesFilters(idToConsider))
					|| ((_elementInclusionCriteria != null) && !_elementInclusionCriteria.include(elToConsider))
					|| _autoFilteredIds.contains(idToConsider)) {
				_filteredSet.add(idToConsider);
				continue;
			}

			elList.add(idToConsider);
			// Identity comparison, so only the live row list updates the reverse index; the new
			// row's index is its position at the end of the list.
			if (_idList == elList) {
				_idIndexMap.put(idToConsider, (elList.size() - 1));
			}
			// Only shown rows get the element listener, so changes to filtered-out elements never
			// reach elementChanged.
			if (listenChanges) {
				elToConsider.getChangeHandler().addDataChangeListener(_elChangeListener);
			}
			added = true;
		}
		return added;
	}

	/**
	 * Undoes the constructor's registrations plus the per-element listeners of rows currently
	 * listed; the model receives no further updates after this call.
	 */
	public void unregisterListeners() {
		_dataModel.getChangeHandler().removeDataChangeListener(_modelChangeListener);
		for (Identifier id : _idList) {
			if (_dataModel.hasElement(id)) { //the element may no longer be in the data model
				GuiModelElementWrapper el = getElementById(id);
				el.getChangeHandler().removeDataChangeListener(_elChangeListener);
			}
		}
		CompoundEditMessagingHub compoundEditHub = GuiFacade.getCompoundEditMessagingHub();
		compoundEditHub.removeListener(this);
	}

	public int getRowCount() {
		return _idList.size();
	}

	public int getColumnCount() {
		return _columnDefinitions.size();
	}

	/**
	 * Returns null rather than throwing for an out-of-range index.
	 */
	public ColumnDefinition getColumnDefinition(int columnIndex) {
		if ((columnIndex >= 0) && (_columnDefinitions.size() > columnIndex)) {
			return _columnDefinitions.get(columnIndex);
		}
		return null;
	}

	public String getColumnName(int columnIndex) {
		if ((columnIndex >= 0) && (columnIndex < getColumnCount())) {
			ColumnDefinition definition = getColumnDefinition(columnIndex);
			return definition.isUseAbbreviatedColumnName() ? definition.getAbbreviatedColumnName() : definition.getColumnName();
		}
		return "";
	}

	/**
	 * Matches on property name, not column name, and returns the first match or -1.
	 */
	public int indexOfColumn(String propertyName) {
		for (int i = 0; i < getColumnCount(); i++) {
			ColumnDefinition definition = getColumnDefinition(i);
			if (propertyName.equals(definition.getPropertyName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Compares against the full column name, even when the header shows the abbreviated one;
	 * returns null when no column matches.
	 */
	public ColumnDefinition getColumnDefinitionFromColumnName(String columnName) {
		return _columnDefinitions.stream().filter(definition -> {
			return columnName.equals(definition.getColumnName());
		}).findFirst().orElse(null);
	}

	public TranslationMap getTranslator() {
		return _translator;
	}

	public Class<?> getColumnClass(int columnIndex) {
		return Object.class; //we'll allow StringParsers to handle display
	}

	/**
	 * A cell is editable only when every check passes in turn: the row's element is editable, the
	 * column exists and is editable in general and for this id, its parser can parse in this row's
	 * context, and the user level and property handler allow it.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		Identifier id = getIdentifierAt(rowIndex);
		if (!isElementEditable(id)) {
			return false;
		}
		ColumnDefinition columnDef = getColumnDefinition(columnIndex);
		if (columnDef == null) {
			return false;
		}
		if (!columnDef.isEditable()) {
			return false;
		}
		if (!columnDef.isEditable(id)) {
			return false;
		}
		StringParser<?> parser = columnDef.getParser();
		TabularParserContext parserContext = getParserContext(rowIndex);
		if ((parser != null) && parser.canParse(parserContext)) {
			if (isCellOtherwiseEditable(rowIndex, columnIndex)) {
				return true;
			}
		}
		return false;
	}

	protected boolean isElementEditable(Identifier id) {
		if ((id == null) || !_rowInterpreter.isEditable(id)) {
			return false;
		}
		// With no configuration set, only the row interpreter decides.
		if ((_currentConfiguration != null) && !_currentConfiguration.isElementEditable(id)) {
			return false;
		}
		return true;
	}

	/**
	 * Same shape as isCellEditable but asks whether the parser accepts a blank value. It skips the
	 * configuration and column-level editability checks.
	 */
	public boolean isCellClearable(int rowIndex, int columnIndex) {
		Identifier id = getIdentifierAt(rowIndex);
		if ((id != null) && _rowInterpreter.isEditable(id)) {
			StringParser<?> parser = getColumnDefinition(columnIndex).getParser();
			TabularParserContext parserContext = getParserContext(rowIndex);
			if ((parser != null) && parser.canParseBlank(parserContext)) {
				if (isCellOtherwiseEditable(rowIndex, columnIndex)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Final gate shared by editing and clearing: role level first, then column range, then the
	 * property handler for the row's element. A missing element counts as not editable.
	 */
	private boolean isCellOtherwiseEditable(int rowIndex, int columnIndex) {
		if (!RoleManager.getInstance().isOfLevel(MIN_USER_LEVEL)) {
			return false; //users below the minimum level may not edit
		}

		if ((columnIndex < 0) || (columnIndex >= getColumnCount())) {
			return false;
		}
		ColumnDefinition definition = getColumnDefinition(columnIndex);
		TabularPropertyHandler<?> propertyHandler = definition.getPropertyHandler();
		GuiModelElementWrapper el = getElementAt(rowIndex);
		return (el != null) ? propertyHandler.isEditable(el) : false;
	}

	public final Object getUnparsedValue(int rowIndex, int columnIndex) {
		return getUnparsedValue(getElementAt(rowIndex), columnIndex);
	}

	/**
	 * Out-of-range columns give null; the definition-based overload is the one that can be
	 * overridden.
	 */
	public final Object getUnparsedValue(GuiModelElementWrapper el, int columnIndex) {
		if ((columnIndex < 0) || (columnIndex >= getColumnCount())) {
			return null;
		}
		return getUnparsedValue(el, getColumnDefinition(columnIndex));
	}

	/**
	 * Reads the raw stored value through the column's property handler. A null element or a
	 * missing handler gives null, and the missing handler is also logged.
	 */
	public Object getUnparsedValue(GuiModelElementWrapper el, ColumnDefinition columnDef) {
		if (el == null) {
			return null;
		}
		TabularPropertyHandler<?> propertyHandler = columnDef.getPropertyHandler();
		if (propertyHandler == null) {
			LOGGER.warn(String.format("TabularEditor: Could not find PropertyHandler for property %s", columnDef.getColumnName()));
			return null;
		}
		return propertyHandler.getValue(el);
	}

	/**
	 * Raw value from the property handler, then formatted by the column's parser with this row's
	 * context.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if ((columnIndex < 0) || (columnIndex >= getColumnCount())) {
			return null;
		}
		Object unparsed = getUnparsedValue(rowIndex, columnIndex);
		Identifier id = getIdentifierAt(rowIndex);
		return formatValue(unparsed, columnIndex, id);
	}

	public Object getFormattedValueForId(Identifier id, int columnIndex) {
		return getValue(id, columnIndex);
	}

	/**
	 * A column without a parser shows the raw value. A value of the wrong type for the parser is
	 * shown as "UNKNOWN" instead of failing the paint.
	 */
	protected Object formatValue(Object unparsed, int columnIndex, Identifier id) {
		ColumnDefinition definition = getColumnDefinition(columnIndex);
		if (definition == null) {
			return null;
		}
		StringParser<Object> parser = definition.getParser();
		if (parser == null) {
			return unparsed;
		}
		try {
			TabularParserContext context = getParserContext(id);
			return parser.format(unparsed, context);
		} catch (ClassCastException cce) {
			cce.printStackTrace();
			return "UNKNOWN";
		}
	}

	/**
	 * Errors are not thrown to the caller here; setValueForEl reports them through dialogs.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if ((columnIndex < 0) || (columnIndex >= getColumnCount())) {
			return;
		}
		ColumnDefinition definition = getColumnDefinition(columnIndex);
		GuiModelElementWrapper el = getElementAt(rowIndex);
		setValueForEl(el, aValue, definition, rowIndex, columnIndex);
	}

	/**
	 * Unlike setValueAt, a bad column index throws, and a thrown parse exception reaches the
	 * caller.
	 */
	@Override
	public Object parseValueAt(Object aValue, int rowIndex, int columnIndex,
			List<TabularParseWarning> outWarnings, List<TabularParseException> outExceptions)
			throws TabularParseException {
		if ((columnIndex < 0) || (columnIndex >= getColumnCount())) {
			throw new IndexOutOfBoundsException("Column " + columnIndex + " outside of table range");
		}
		ColumnDefinition definition = getColumnDefinition(columnIndex);
		GuiModelElementWrapper el = getElementAt(rowIndex);
		return parseValueForEl(el, aValue, definition, rowIndex, columnIndex, outWarnings, outExceptions);
	}

	@Override
	public void setParsedValueAt(Object parsedValue, int rowIndex, int columnIndex) {
		if ((columnIndex < 0) || (columnIndex >= getColumnCount())) {
			throw new IndexOutOfBoundsException("Column " + columnIndex + " outside of table range");
		}
		ColumnDefinition definition = getColumnDefinition(columnIndex);
		GuiModelElementWrapper el = getElementAt(rowIndex);
		setParsedValueForEl(el, parsedValue, definition, rowIndex, columnIndex);
	}

	/**
	 * Parses, shows any warnings, then stores the value. Exceptions the parser only reported are
	 * collected and shown, but the value is still stored; a thrown parse exception skips storing.
	 * Outside a paste, the column's manipulators are reinitialised for each single edit.
	 */
	protected void setValueForEl(GuiModelElementWrapper el, Object aValue, ColumnDefinition definition, int rowIndex, int columnIndex) {
		List<TabularParseException> outExceptions = Lists.newArrayList();
		try {
			if (!_isPasting) {
				reinitManipulators(definition);
			}
			List<TabularParseWarning> outWarnings = Lists.newArrayList();
			Object parsed = parseValueForEl(el, aValue, definition, rowIndex, columnIndex, outWarnings, outExceptions);
			_context.showParseWarningDialog(outWarnings); //warnings don't prevent updates
			setParsedValueForEl(el, parsed, definition, rowIndex, columnIndex);
		} catch (TabularParseException pe) {
			outExceptions.add(pe);
		}
		if (!outExceptions.isEmpty()) {
			// Repaints the cell so it shows the stored value again instead of the rejected text.
			fireTableCellUpdated(rowIndex, columnIndex); //force a repaint of the cell
			for (TabularParseException pe : outExceptions) {
				if (!_suppressParseErrorDialogs) {
					// Each collected exception gets a dialog until a dialog returns true, which
					// silences the rest.
					_suppressParseErrorDialogs = _context.showParseErrorDialog(pe, _isInBatchElementChange);
				}
			}
		}
	}

	/**
	 * With no parser, the value passes through unchanged and no manipulators run. With a parser,
	 * the unparsed value must be a String, because it is cast before parsing.
	 */
	protected Object parseValueForEl(GuiModelElementWrapper element, Object unparsedValue, ColumnDefinition definition,
			int rowIndex, int columnIndex, List<TabularParseWarning> outWarnings, List<TabularParseException> outExceptions)
			throws TabularParseException {
		if (element == null) {
			return null;
		}
		StringParser<Object> parser = definition.getParser();
		TabularPropertyHandler<Object> propertyHandler = definition.getPropertyHandler();
		Object parsedValue = unparsedValue; //will be over-written by parser if applicable
		try {
			if (parser != null) {
				// A fresh context per call, so setting the column and old value here does not leak
				// into other parses.
				TabularParserContext context = getParserContext(element.getUniqueName());
				context.setColumn(definition);
				// Some parsers build the new value from the old one, so the current stored value
				// is supplied for them.
				if (parser.requiresPrevValToParse()) {
					Object unparsed = getUnparsedValue(element, columnIndex);
					context.setOldVal(unparsed);
				}
				parsedValue = parser.parse((String)unparsedValue, context);
				for (StringParserWarning warning : parser.getPendingWarnings()) {
					outWarnings.add(createParseWarning(warning, definition, element.getUniqueName()));
				}
				for (ParseException exception : parser.getPendingExceptions()) {
					outExceptions.add(createParseException(parser, element.getUniqueName(), definition.getPropertyName(), (String)unparsedValue, exception));
				}
				// Pending lists are kept on the parser, which is shared by all rows of the column,
				// so they are cleared to avoid reporting the same problems on the next cell.
				parser.clearPendingExceptions();
				parser.clearPendingWarnings();
				parsedValue = applyColumnManipulators(propertyHandler, element, definition, parsedValue);
			}
		} catch (java.text.ParseException exc) {
			// A thrown ParseException is wrapped and given the element's display name and the
			// column name for the error dialog.
			TabularParseException parseException = createParseException(parser, element.getUniqueName(), definition.getPropertyName(), (String)unparsedValue, exc);
			String strId = GuiFacade.getTerminologyManager().getDisplayName(element);
			parseException.setStrId(strId);
			parseException.setColumnName(definition.getColumnName());
			throw parseException;
		}
		return parsedValue;
	}

	/**
	 * Values for the Custom category are parsed but never stored.
	 */
	protected void setParsedValueForEl(GuiModelElementWrapper el, Object parsedValue, ColumnDefinition definition, int rowIndex, int columnIndex) {
		//skip custom columns
		if ("Custom".equals(definition.getPropertyCategory())) {
			return;
		}
		TabularPropertyHandler<Object> propertyHandler = definition.getPropertyHandler();
		propertyHandler.setValue(el, parsedValue);
	}

	/**
	 * Manipulators are chained: each receives the element's currently stored value and the output
	 * of the previous manipulator, and the last output is what gets stored.
	 */
	private Object applyColumnManipulators(TabularPropertyHandler<Object> propertyHandler, GuiModelElementWrapper el, ColumnDefinition definition, Object aValue) {
		maybeInstallManipulators(definition);
		for (ColumnManipulator manipulator : definition.getManipulators()) {
			Object oldValue = propertyHandler.getValue(el);
			aValue = manipulator.apply(el, oldValue, aValue, _isPasting);
		}
		return aValue;
	}

	/**
	 * Reinitialises every visible column at once; used at the start of a paste so state carries
	 * across all pasted cells.
	 */
	private void reinitManipulators() {
		for (ColumnDefinition def : _columnDefinitions) {
			reinitManipulators(def);
		}
	}

	private void reinitManipulators(ColumnDefinition definition) {
		for (ColumnManipulator manipulator : definition.getManipulators()) {
			manipulator.reinit();
		}
	}

	/**
	 * Installs manipulators lazily, once per definition, from every descriptor that applies to it.
	 * The installed flag is set even when none apply, so descriptors added later never reach a
	 * definition that has already been through here.
	 */
	private void maybeInstallManipulators(ColumnDefinition definition) {
		if (!definition.areManipulatorsInstalled()) {
			for (ColumnManipulatorDescriptor desc : _columnManipulatorDescriptors) {
				if (desc.isApplicable(definition)) {
					ColumnManipulator manipulator = desc.createManipulator(definition, this, getContext().getParentComponentForDialogs());
					definition.installManipulator(desc.getKey(), manipulator);
				}
			}
		}
		definition.setManipulatorsInstalled();
	}

	/**
	 * The exception carries both the visible and the real property name, plus the parser's
	 * description of acceptable input for this id.
	 */
	TabularParseException createParseException(StringParser<Object> parser, Identifier id, String propertyName, String attemptedValue, ParseException exc) {
		String realPropertyName = _translator.getReal(propertyName);
		String expectation = parser.getExpectation(getParserContext(id));
		return new TabularParseException(id, propertyName, realPropertyName, expectation, attemptedValue, exc);
	}

	/**
	 * UNKNOWN_ID warnings get a richer warning type; all others share the generic form.
	 */
	private TabularParseWarning createParseWarning(StringParserWarning source, ColumnDefinition definition, Identifier elementId) {
		switch (source.getWarningType()) {
		case UNKNOWN_ID:
			return createUnknownIdWarning(source, elementId, definition.getPropertyName());
		default:
			return createParseWarning(source, elementId, definition.getPropertyName());
		}
	}

	private TabularParseWarning createParseWarning(StringParserWarning source, Identifier id, String propertyName) {
		String realPropertyName = _translator.getReal(propertyName);
		String expectation = source.getParser().getExpectation(getParserContext(id));
		String warningStr = source.getWarningStr();
		String attemptedValue = source.getAttemptedValue();
		return new TabularParseWarning(id, propertyName, realPropertyName, expectation, attemptedValue, warningStr);
	}

	/**
	 * Assumes the warning came from an IdentifierParser, since the cast fails otherwise. The
	 * referenced type name is lowercased, translated and lowercased again for display.
	 */
	private TabularUnknownIdWarning createUnknownIdWarning(StringParserWarning source, Identifier elementId, String propertyName) {
		IdentifierParser idParser = (IdentifierParser)source.getParser();
		String columnType = idParser.getType().getType().toLowerCase();
		String allowedType = GuiFacade.getTerminologyManager().getTranslatedTypeName(columnType).toLowerCase();
		String idPropName = idParser.getTranslatedField(columnType, getParserContext(elementId));
		String warningStr = source.getWarningStr();
		String attemptedValue = source.getAttemptedValue();
		return new TabularUnknownIdWarning(elementId, propertyName, _translator.getReal(propertyName), attemptedValue, warningStr, idPropName, allowedType);
	}

	protected TabularParserContext getParserContext(int rowIndex) {
		Identifier id = getIdentifierAt(rowIndex);
		return getParserContext(id);
	}

	/**
	 * A new context is built on every call from the current preferences and the given id, which
	 * may be null or UNKNOWN_ID.
	 */
	protected TabularParserContext getParserContext(Identifier id) {
		TabularEditorPreferences config = _context.getPreferences();
		return new TabularParserContext(config, id);
	}

	public GuiModelElementWrapper getElementAt(int rowIndex) {
		if ((rowIndex >= 0) && (rowIndex < _idList.size())) {
			Identifier id = _idList.get(rowIndex);
			return getElementById(id);
		}
		return null;
	}

	/**
	 * Looks the element up by id instead of by row, so it also works for ids that are not
	 * currently listed, as long as the row interpreter resolves them.
	 */
	public Object getValue(Identifier id, int columnIndex) {
		GuiModelElementWrapper el = getElementById(id);
		Object unparsed = getUnparsedValue(el, columnIndex);
		return formatValue(unparsed, columnIndex, id);
	}

	/**
	 * Asks the configuration which ids match, given the root ids and the instance flag. While
	 * multi-row support is off, each match is replaced by its per-row identifiers; a null result
	 * is returned unchanged.
	 */
	public List<Identifier> getBaseIdList() {
		List<Identifier> roots = _dataModel.getRootElementIds();
		List<Identifier> idList = _currentConfiguration.getMatchingIds(new HashSet<Identifier>(roots), _instance);
		if (!SUPPORT_MULTI_ROW_PER_ID && (idList != null)) {
			ArrayList<Identifier> expandedList = new ArrayList<Identifier>(idList.size() * 2);
			for (Identifier id : idList) {
				Collection<Identifier> rowIds = _rowInterpreter.getIdentifierPerRow(id);
				expandedList.addAll(rowIds);
			}
			return expandedList;
		} else {
			return idList;
		}
	}

	/**
	 * true returns only the rows currently shown; false returns every element the configuration
	 * and criteria allow, ignoring the filterer.
	 */
	public Identifier[] getElements(boolean filteredOnly) {
		if (filteredOnly) {
			return getActiveElements();
		} else {
			return getAllPossibleElements();
		}
	}

	public Identifier[] getActiveElements() {
		return _idList.toArray(new Identifier[0]);
	}

	public TabularEditorContext getContext() {
		return _context;
	}

	public GuiModelElementWrapper getElementById(Identifier id) {
		return _rowInterpreter.getElementById(id);
	}

	public GuiModelElementWrapper getFiltrationElement(Identifier id) {
		return getElementById(id);
	}

	public void setElementInclusionCriteria(InclusionCriteria<GuiModelElementWrapper> inclusionCriteria) {
		_elementInclusionCriteria = inclusionCriteria;
	}

	public void setColumnInclusionCriteria(InclusionCriteria<ColumnDefinition> inclusionCriteria) {
		_columnInclusionCriteria = inclusionCriteria;
	}

	/**
	 * Called by the compound edit hub; from now until completion, structural and element changes
	 * are queued.
	 */
	public void compoundEditStarting() {
		_queueing = true;
	}

	/**
	 * Queueing is switched off first, so that the replay below applies changes instead of
	 * re-queueing them. With 150 queued entries, above the threshold of 100, additions and
	 * removals are applied quietly, the queued cell changes are dropped and one full data-changed
	 * event covers everything. With 40 entries, each is applied with its own row and cell events.
	 */
	public void compoundEditCompleted(AuroraMessage editCompleteMsg, boolean forceAbsoluteCompletion) {
		_queueing = false;
		int totalChanges = _queuedElementChanges.size() + _queuedRemovals.size() + _queuedAdditions.size();
		if (totalChanges > QUEUED_EDIT_THRESHOLD) {
			unqueueAdditionsAndRemovals(true);
			fireTableDataChanged();
		} else {
			unqueueAdditionsAndRemovals(false);
			unqueueElementChanges();
		}
		// All queues are emptied on both paths; on the large path the full refresh already covers
		// the dropped element changes.
		_queuedElementChanges.clear();
		_queuedAdditions.clear();
		_queuedRemovals.clear();
	}

	/**
	 * Manipulators are reset once for every column before the batch starts; setValueForEl then
	 * skips per-cell resets while _isPasting is set.
	 */
	public void beginPasteOperation() {
		_isPasting = true;
		reinitManipulators();
		beginBatchElementChange();
	}

	/**
	 * The batch is closed while _isPasting is still true, mirroring the order used when the paste
	 * began.
	 */
	public void completePasteOperation() {
		completeBatchElementChange();
		_isPasting = false;
	}

	/**
	 * Re-enables error dialogs for the new batch and tells every visible column's property handler
	 * and parser it has begun. Parsers get a context with UNKNOWN_ID because the batch is not tied
	 * to one row.
	 */
	public void beginBatchElementChange() {
		_isInBatchElementChange = true;
		_suppressParseErrorDialogs = false;
		for (ColumnDefinition columnDefinition : _columnDefinitions) {
			columnDefinition.getPropertyHandler().beginBatchElementChange();
			if (columnDefinition.getParser() != null) {
				TabularParserContext parserContext = getParserContext(Identifier.UNKNOWN_ID);
				columnDefinition.getParser().beginBatchElementChange(parserContext);
			}
		}
	}

	public void completeBatchElementChange() {
		_isInBatchElementChange = false;
		_suppressParseErrorDialogs = false;
		for (ColumnDefinition columnDefinition : _columnDefinitions) {
			columnDefinition.getPropertyHandler().completeBatchElementChange();
			if (columnDefinition.getParser() != null) {
				columnDefinition.getParser().completeBatchElementChange();
			}
		}
	}

	/**
	 * Additions are applied before removals. With more than 10 removals, per-row index shifting
	 * and delete events are skipped and the index map is rebuilt once. Eleven removals, for
	 * example, cost one updateIdIndexMap and, unless quiet, one data-changed event.
	 */
	private void unqueueAdditionsAndRemovals(boolean quiet) {
		for (Identifier addition : _queuedAdditions) {
			addElement(addition, quiet);
		}
		boolean isLargeBatchRemove = _queuedRemovals.size() > 10;
		for (Identifier removal : _queuedRemovals) {
			removeElement(removal, quiet, isLargeBatchRemove);
		}
		if (isLargeBatchRemove) { //if we removed enough rows to make the shift prohibitively expensive, just do a full update
			updateIdIndexMap();
			if (!quiet) {
				fireTableDataChanged();
			}
		}
	}

	private void unqueueElementChanges() {
		for (Pair<Identifier,String> change : _queuedElementChanges) {
			if (change == null) {
				continue;
			}
			elementChanged(change.getFirst(), change.getSecond());
		}
	}

	/**
	 * -1 means the id is not a shown row.
	 */
	protected int getElementIndex(Identifier identifier) {
		Integer row = _idIndexMap.get(identifier);
		if (row == null) {
			row = -1;
		}
		return row;
	}

	/**
	 * Finds every column whose property handler handles the changed property and fires a cell
	 * update for each row of the element. With no matching column, only a mismatches change
	 * repaints the whole row. Model listeners are told for every shown row either way. Rows not in
	 * the table are skipped, and during a compound edit the change is queued.
	 */
	private void elementChanged(Identifier identifier, String propName) {
		if (!_queueing) {
			List<Integer> cols = new ArrayList<Integer>();
			for (int i = 0; i < getColumnCount(); i++) {
				ColumnDefinition definition = getColumnDefinition(i);
				TabularPropertyHandler<?> propertyHandler = definition.getPropertyHandler();
				if ((propName != null) && (propertyHandler != null) && propName.equals(propertyHandler.getHandledProperty())) {
					cols.add(Integer.valueOf(i));
				}
			}
			Collection<Identifier> rowBasedIdentifiers = _rowInterpreter.getIdentifierPerRow(identifier);
			for (Identifier idToUpdate : rowBasedIdentifiers) {
				int row = getElementIndex(idToUpdate);
				if (row != -1) {
					if (!cols.isEmpty()) {
						for (Integer col : cols) {
							fireTableCellUpdated(row, col);
						}
					} else if (DetailedModelComparisonManager.MISMATCHES.equals(propName)) {
						fireTableRowsUpdated(row, row);
					}
					for (TabularEditorModelListener listener : getListeners(TabularEditorModelListener.class)) {
						listener.columnDataChanged(row);
					}
				}
			}
		} else {
			_queuedElementChanges.add(new Pair<Identifier,String>(identifier, propName));
		}
	}

	/**
	 * During a compound edit the id is only queued. Otherwise a row event is fired only if the
	 * element produced at least one visible row and the caller did not ask for quiet.
	 */
	private void addElement(Identifier identifier, boolean quiet) {
		if (_queueing) {
			_queuedAdditions.add(identifier);
		} else {
			if (processNewElement(_idList, identifier, true, true) && !quiet) {
				int index = _idList.indexOf(identifier);
				fireTableRowsInserted(index, index);
			}
		}
	}

	/**
	 * Removes each per-row identifier of the element from the list and the index map. Each later
	 * row's index is then shifted down: removing row 2 of 5 remaps the ids at 3 and 4 to 2 and 3.
	 * A large batch skips the shift and the event and leaves both to the caller.
	 */
	private void removeElement(Identifier identifier, boolean quiet, boolean isLargeBatchRemove) {
		if (!_queueing) {
			Collection<Identifier> rowsToRemove = _rowInterpreter.getIdentifierPerRow(identifier);
			for (Identifier rowId : rowsToRemove) {
				int index = _idList.indexOf(rowId);
				if (index != -1) {
					_idList.remove(index);
					_idIndexMap.remove(rowId);
					if (!isLargeBatchRemove) {
						int ii = index;
						for (Identifier id : _idList.subList(index, _idList.size())) {
							_idIndexMap.put(id, ii++);
						}
						if (!quiet) {
							fireTableRowsDeleted(index, index);
						}
					}
				}
			}
		} else {
			_queuedRemovals.add(identifier);
		}
	}

	/**
	 * Only overwrites entries, never clears them; removed ids must already have been dropped from
	 * the map.
	 */
	protected void updateIdIndexMap() {
		for (int ii = 0; ii < _idList.size(); ii++) {
			_idIndexMap.put(_idList.get(ii), ii);
		}
	}

	public Identifier getIdentifierAt(int rowIndex) {
		if ((rowIndex >= 0) && (rowIndex < _idList.size())) {
			return _idList.get(rowIndex);
		}
		return null;
	}

	/**
	 * Rebuilds rows only when the new set differs from the current one, so repeated calls with the
	 * same ids cost nothing.
	 */
	public void setAutoFilteredIds(Set<Identifier> ids) {
		if (!_autoFilteredIds.equals(ids)) {
			_autoFilteredIds.clear();
			_autoFilteredIds.addAll(ids);
			refreshTableContent();
		}
	}

	public void refreshTableContent() {
		updateElementList();
		fireTableDataChanged();
	}

	/**
	 * Created once on first use; a later call with a different property name still returns the
	 * first builder.
	 */
	public StringPairListColumnDefinitionBuilder getUserAttributesColumnDefinitionBuilder(String propName) {
		if (_userAttributesColumnDefinitionBuilder == null) {
			_userAttributesColumnDefinitionBuilder = new StringPairListColumnDefinitionBuilder(this, propName);
		}
		return _userAttributesColumnDefinitionBuilder;
	}

	/**
	 * Each mapping pairs a real property name with a display name. In every column list, the first
	 * non-custom definition with that property name whose column name differs is replaced by a
	 * clone showing the display name; the stored definition is never edited. Null mappings do
	 * nothing.
	 */
	protected void setPropertyConfigurations(List<ConfigurationPair> mappings, boolean updateStructure) {
		if (mappings == null) {
			return;
		}
		for (ConfigurationPair mapping : mappings) {
			String real = mapping.getFirst();
			String display = mapping.getSecond();
			for (HibernateListWrapper<ColumnDefinition> definitions : getColumnMap().values()) {
				int index = 0;
				for (ColumnDefinition definition : definitions) {
					if ((definition == null) || (definition.getPropertyName() == null)) {
						continue;
					}
					if (definition.getPropertyName().equals(real) && !(definition instanceof CustomColumnDefinition) && !definition.getColumnName().equals(display)) {
						ColumnDefinition definitionCopy = definition.clone(); //replace with a copy instead of modifying the stored definition
						definitionCopy.setVisiblePropertyName(mapping.getSecond());
						definitions.set(index, definitionCopy);
						break;
					}
					index++;
				}
			}
		}
		if (updateStructure) {
			updateTableStructure();
		}
	}

	/**
	 * Registered on each shown row's element. The event source must be a
	 * ModelElementChangeHandler, whose client identifies the changed row.
	 */
	public class ElementChangeListener implements DataChangeListener {
		protected ElementChangeListener() {
		}
		public void changedState(DataChangeEvent change) {
			ModelElementChangeHandler source = (ModelElementChangeHandler) change.getSource();
			GuiModelElementWrapper el = source.getClient();
			elementChanged(el.getUniqueName(), change.getPropertyName());
		}
	}

	/**
	 * Listens on the data model itself. The event's new value carries the identifier added or
	 * removed.
	 */
	private class ModelChangeListener implements DataChangeListener {
		public void changedState(DataChangeEvent change) {
			if ("remove element".equals(change.getPropertyName())) {
				removeElement((Identifier)change.getNewValue(), false, false); //not a large batch remove, since we're only removing one
			}
			else if ("add element".equals(change.getPropertyName())) {
				addElement((Identifier)change.getNewValue(), false);
			}
		}
	}

	/**
	 * Reapplies the terminology mappings when the global value changes and rebuilds the structure
	 * so the new column names appear.
	 */
	private class TerminologyChangeListener implements AbstractNotifierListener<SchedulingGuiDataModel.GlobalUpdatePacket> {
		public void changedState(SchedulingGuiDataModel.GlobalUpdatePacket change) {
			if ("configurable terminology mappings".equals(change.getPropName())) {
				@SuppressWarnings("unchecked")List<ConfigurationPair> mappings = (List<ConfigurationPair>)change.getNewVal();
				setPropertyConfigurations(mappings, true);
			}
		}
	}
}
