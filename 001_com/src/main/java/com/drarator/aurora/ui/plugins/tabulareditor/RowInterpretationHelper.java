/*
 * Maps table row identifiers to the elements shown in a tabular editor, handing row translation to
 * a swappable RowManipulationHelper that starts as a LayerDefinitionRowManipulationHelper. Summary
 * rows pair a SummaryRowIdentifier with a SummaryRowElement, whose values come from
 * PropertySummarizer objects that fold each added member's value into a property override. Detail
 * rows pair a DetailRowIdentifier with a DetailRowElement: one real element appears under several
 * row contexts and reads through to that element unless a property is overridden.
 * applySummaryConfiguration picks the interpreter for the requested mode, then
 * finalizeTabularEditorUpdate enables or drops the " summary" columns and refreshes the editor.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.google.common.base.Objects;
import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.rows.LayerDefinitionRowManipulationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.rows.RowManipulationHelper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RowInterpretationHelper {

	
	
	/**
	 * The defaults describe a plain row: editable, no translation work, no element override, and
	 * the row maps to its own identifier alone.
	 */
	public interface RowInterpreter {
		public default void reset() {}
		
		public default boolean isEditable(Identifier rowId) { return true; }
		
		public default void initRowTranslationForIdentifier(Identifier id) {}
		
		public default void removeRowTranslationForIdentifier(Identifier id) { }
		
		public default boolean hasElementOverride(Identifier id) { return false; }
		
		
		public default GuiModelElementWrapper getElementById(Identifier id) {
			return null;
		}
		
		public default Collection<Identifier> getIdentifierPerRow(Identifier id){ return Arrays.asList(id); };
	}
	
	/**
	 * Adds nothing to RowManipulationHelper; applySummaryConfiguration installs it when summary
	 * rows are switched off.
	 */
	public static class OneToOneRowInterpreter extends RowManipulationHelper {

		public OneToOneRowInterpreter(SchedulingGuiDataModel dataModel) {
			super(dataModel);
		}
		
		
	}
	
	
	public static abstract class ManipulatedRowIdentifier extends Identifier {

		public ManipulatedRowIdentifier(long id) {
			super(id);
		}
		
	}
	
	
	/**
	 * A GuiModelElementWrapper for synthetic rows whose properties can be overridden.
	 */
	public static abstract class ManipulatedRowElement extends GuiModelElementWrapper {
		/**
		 * Keyed by property name; because hasOverride uses containsKey, a key stored with a null
		 * value still counts as an override.
		 */
		Map<String, Object> _propertyOverrides = new HashMap<>();
		
		public ManipulatedRowElement(ManipulatedRowIdentifier identifier) {
			super(identifier, null, null);
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> T getPropertyValue(String name) {
			// Only overridden names have values here; any other property reads as null, so a
			// summary row shows nothing in columns no summarizer has filled.
			if(hasOverride(name)) {
				return (T) getPropertyOverride(name);
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		public <T> T getPropertyOverride(String propName) {
			return (T) _propertyOverrides.get(propName);
		}
		
		public boolean hasOverride(String propName) {
			return _propertyOverrides.containsKey(propName);
		}
		
		@Override
		public String getElementType() {
			// The element type exists only if someone stored an "elem_type" override; otherwise it
			// is null.
			return (String) getPropertyValue("elem_type");
		}
		
		public void overrideProperty(String prop, Object value) {
			_propertyOverrides.put(prop, value);
		}
		
		public void clearOverride(String prop) {
			_propertyOverrides.remove(prop);
		}
	}
	
	
	/**
	 * Row element that summarizes a set of member elements.
	 */
	public static class SummaryRowElement extends ManipulatedRowElement {
		/**
		 * A set, so adding the same element again stores it once, although addElementToSummary
		 * still runs every summarizer for it.
		 */
		Set<GuiModelElementWrapper> _summarizedElements = new HashSet<>();
		List<PropertySummarizer<?>> _summarizers;
		
		public SummaryRowElement(SummaryRowIdentifier identifier, List<PropertySummarizer<?>> summarizers) {
			super(identifier);
			identifier.finalizeElement(this);
			_summarizers = summarizers;
		}
		
		public void addElementToSummary(GuiModelElementWrapper el) {
			_summarizedElements.add(el);
			// Each summarizer merges the new member's value into this row's override, so the
			// summary is kept up to date one element at a time.
			for(PropertySummarizer<?> summarizer : _summarizers) {
				summarizer.updateOverride(this, el);
			}
		}
		
		public Set<GuiModelElementWrapper> getSummarizedElements() {
			return _summarizedElements;
		}
		
	}
	
	/**
	 * Class tasked with overwriting the properties of a summary row
	 * based on the member elements in this row. 
	 */
	public static class PropertySummarizer<T> {
		protected String _propName;
		
		public PropertySummarizer(String propName) {
			_propName = propName;
		}
		
		/**
		 * Null member values are skipped; the first non-null value becomes the override unchanged,
		 * and later values are merged through getNewOverride.
		 */
		public void updateOverride(SummaryRowElement summaryEl, GuiModelElementWrapper newEl) {
			@SuppressWarnings("unchecked")
			T elVal = (T) newEl.getPropertyValue(_propName);
			if(elVal == null) {
				return;
			}
			if(!summaryEl.hasOverride(_propName)) {
				summaryEl.overrideProperty(_propName, elVal);
			}
			else {
				@SuppressWarnings("unchecked")
				T summaryValue = (T) summaryEl.getPropertyOverride(_propName);
				T newOverrideVal = getNewOverride(summaryValue, elVal);
				summaryEl.overrideProperty(_propName, newOverrideVal);
			}
		}
		
		/**
		 * The base rule keeps whichever non-null value arrived first.
		 */
		protected T getNewOverride(T currOverride, T newValue) {
			return currOverride; // default no change
		}
		
		/**
		 * Full recompute: clears the override and replays every summarized element in the set's
		 * iteration order, for cases where incremental merging cannot take back an earlier value.
		 */
		public void updateOverride(SummaryRowElement summaryEl) {
			summaryEl.clearOverride(_propName);
			for(GuiModelElementWrapper el : summaryEl._summarizedElements) {
				updateOverride(summaryEl, el);
			}
		}
		
	}
	
	
	/**
	 * Keeps the smaller value by default and the larger when inverted; for current 7 and new 4,
	 * compareTo is positive, so 4 is kept, while inverted the sign flips and 7 stays.
	 */
	public static class ComparablePropertySummarizer<T extends Comparable> extends PropertySummarizer<T> {
		
		boolean _invertOrder = false;
		
		public ComparablePropertySummarizer(String propName) {
			super(propName);
		}

		public ComparablePropertySummarizer(String propName, boolean invert) {
			super(propName);
			_invertOrder = invert;
		}
		
		
		@SuppressWarnings("unchecked")
		@Override
		protected T getNewOverride(T currOverride, T newValue) {
			int comparison = currOverride.compareTo(newValue);
			// Ties keep the current object regardless of inversion.
			if(comparison == 0) {
				return currOverride;
			}
			if(_invertOrder) {
				comparison = -comparison;
			}
			if(comparison < 0) {
				return currOverride;
			}
			return newValue;
		}
		
	}
	
	
	/**
	 * An ArrayList that keeps insertion order but rejects duplicate identifiers, using a hash set
	 * for the membership check; only add(Identifier), remove(Object) and clear keep that set in
	 * step with the list.
	 */
	public static class UniqueIdList extends ArrayList<Identifier> {
		protected Set<Identifier> _quickCheckSet = new HashSet<>();
		
		@Override
		public boolean add(Identifier id) {
			if(_quickCheckSet.contains(id)) {
				return false;
			}
			if(super.add(id)) {
				_quickCheckSet.add(id);
				return true;
			}
			return false;
			
		}
		
		@Override
		public boolean remove(Object id) {
			// The set entry is removed only when the list really held the id; since add keeps each
			// id once, nothing of it stays behind.
			if(super.remove(id)) {
				_quickCheckSet.remove(id);
				return true;
			}
			return false;
		}
		
		@Override
		public void clear() {
			super.clear();
			_quickCheckSet.clear();
		}
	}
	
	public static class SummaryRowIdentifier extends ManipulatedRowIdentifier {

		protected Object _uniqueSummaryId;
		
		public SummaryRowIdentifier(Object uniqueSummaryId) {
			// Every summary identifier carries this same numeric value, so hashCode and equals
			// below use the summary key instead.
			super(-100); // Summary rows have an internal ID of -100. cannot be IDs of real elements
			_uniqueSummaryId = uniqueSummaryId;
		}
		
		/**
		 * A List key is returned as the hierarchy path itself; any other key becomes a one-element
		 * path, e.g. "A" gives ["A"].
		 */
		public <T> List<T> getHierarchyKey(){
			Object key = getUniqueSummaryId();
			if(key instanceof List) {
				return (List<T>) key;
			}
			return Arrays.asList((T) key);
		}
		
		public Object getUniqueSummaryId() {
			return _uniqueSummaryId;
		}

		public void finalizeElement(SummaryRowElement element) {
		}
		
		@Override
		public int hashCode()
		{
			// The summary key must be non-null, as both hashCode and equals dereference it.
			return _uniqueSummaryId.hashCode();
		}
		
		@Override
		public boolean equals(Object o)
		{
			if(!(o instanceof SummaryRowIdentifier))
			{
				return false;
			}
			SummaryRowIdentifier row2 = (SummaryRowIdentifier) o;
			if(!_uniqueSummaryId.equals(row2._uniqueSummaryId))
			{
				return false;
			}
			return true;
		}
	}
	
	
	/**
	 * We need a unique identifier for a row that may have multiple columns.
	 */
	public static class DetailRowIdentifier extends ManipulatedRowIdentifier {

		protected Identifier _realElId;
		protected Object _rowContext;
		
		public DetailRowIdentifier(Identifier id, Object rowContext) {
			// Reuses the real element's numeric value, so all detail rows of one element share it;
			// equals and hashCode tell them apart by context.
			super(id.getValue());
			_realElId = id;
			_rowContext = rowContext;
		}
		
		@Override
		public int hashCode()
		{
			// A null context adds 0; this stays consistent with equals, which compares both parts
			// null-safely.
			return _realElId.hashCode() + (_rowContext == null ? 0 : _rowContext.hashCode());
		}
		
		@Override
		public boolean equals(Object o)
		{
			if(!(o instanceof DetailRowIdentifier))
			{
				return false;
			}
			DetailRowIdentifier row2 = (DetailRowIdentifier) o;
			if(!Objects.equal(_realElId, row2._realElId))
			{
				return false;
			}
			if(!Objects.equal(_rowContext, row2._rowContext))
			{
				return false;
			}
			return true;
		}
		
	
	}
	
	/**
	 * In a column-split view, one element appears in multiple rows. 
	 * 
	 * The rows are identified by the element id, but also by a per-row context.
	 */
	public static class DetailRowElement extends ManipulatedRowElement {
		
		GuiModelElementWrapper _realEl;

		
		public DetailRowElement(DetailRowIdentifier identifier) {
			super(identifier);
			// The real element is fetched once, from the global GUI data model rather than the one
			// given to RowInterpretationHelper, and its model element is shared with this row.
			_realEl = GuiFacade.getGuiDataModel().getElement(identifier._realElId);
			_modelElement = _realEl.getModelElement();
		}



		@SuppressWarnings("unchecked")
		@Override
		public <T> T getPropertyValue(String name) {
			if(_propertyOverrides.containsKey(name)) {
				return (T) _propertyOverrides.get(name);
			}
			// Unlike summary rows, properties without an override fall through to the real
			// element.
			return _realEl.getPropertyValue(name);
		}



		public GuiModelElementWrapper getRealEl() {
			return _realEl;
		}



		

	}

	
	protected SchedulingGuiDataModel _dataModel;
	
	protected RowManipulationHelper _helper;
	
	
	public RowInterpretationHelper(SchedulingGuiDataModel dataModel) {
		_dataModel = dataModel;
		// This helper stays in use until applySummaryConfiguration or setRowInterpreter replaces
		// it.
		_helper = new LayerDefinitionRowManipulationHelper(dataModel);
	}
	
	public boolean isHierarchyOrganization() {
		return _helper.isHierarchyOrganization();
	}

	public <T> List<T> getHierarchyKey(Identifier id, GuiModelElementWrapper el) {
		// Summary rows carry their key in the identifier; other rows have the helper derive it
		// from the element.
		if(id instanceof SummaryRowIdentifier) {
			return ((SummaryRowIdentifier) id).getHierarchyKey();
		}
		return _helper.getHierarchyKey(el);
	}
	
	public void setRowInterpreter(RowManipulationHelper helper) {
		_helper = helper;
	}
	
	public RowManipulationHelper getRowInterpreter() {
		return _helper;
	}
	
	public void reset() {
		_helper.reset();
	}
	
	public boolean isEditable(Identifier rowId) {
		return _helper.isEditable(rowId);
	}
	
	public void initRowTranslationForIdentifier(Identifier id) {
		_helper.initRowTranslationForIdentifier(id);
	}
	
	public void updateRowTranslationForIdentifier(Identifier id) {
		// The old translation is removed before it is rebuilt, so an update never stacks on stale
		// state.
		_helper.removeRowTranslationForIdentifier(id);
		initRowTranslationForIdentifier(id);
	}
	
	public GuiModelElementWrapper getElementById(Identifier id) {
		if(!_helper.hasElementOverride(id)) {
			// Unknown ids yield null here instead of reaching getElement.
			return _dataModel.hasElement(id) ? _dataModel.getElement(id) : null;
		}
		return _helper.getElementById(id);
	}
	
	protected Collection<Identifier> getIdentifierPerRow(Identifier id){
		return _helper.getIdentifierPerRow(id);
	}
	
	/*
	 * Finalize summary configuration on the tabular editor
	 */
	public void applySummaryConfiguration(TabularEditor tabEditor, List<IntermediateActivityLayerManager.LayerDefinition> layerDefinitions, boolean willUseSummary) {
 		// Four cases: layer helper without summary switches to one-to-one; layer helper with
 		// summary is reused; another interpreter without summary is kept; another interpreter with
 		// summary gets a new layer helper installed.
 		RowManipulationHelper rowManipulator = getRowInterpreter();
 		LayerDefinitionRowManipulationHelper layerHelper = null;
 		if(rowManipulator instanceof LayerDefinitionRowManipulationHelper) {
 			if(!willUseSummary) {
 				setRowInterpreter(new OneToOneRowInterpreter(GuiFacade.getGuiDataModel()));
 				// Returning here skips setting layer definitions, which only matter in summary
 				// mode.
 				finalizeTabularEditorUpdate(tabEditor, false);
 				return;
 				 			}
 			layerHelper = (LayerDefinitionRowManipulationHelper) rowManipulator;
 		}
 		else { // current interpreter does not work with the summary layer; initialize the summary layer
 			if(!willUseSummary) {
 				finalizeTabularEditorUpdate(tabEditor, false);
 				return;
 			}
 			layerHelper = new LayerDefinitionRowManipulationHelper(GuiFacade.getGuiDataModel());
 			setRowInterpreter(layerHelper);
 		}
 		// Layer definitions are set before the column update so the refreshed display uses the new
 		// hierarchy.
 		layerHelper.getHierarchyHelper().setLayerDefinitions(layerDefinitions);
 		finalizeTabularEditorUpdate(tabEditor, true);

 	}
	
	
	protected void finalizeTabularEditorUpdate(TabularEditor tabEditor, boolean showSummaryRows) {
 		TabularEditorModel teModel = tabEditor.getPrimaryTableModel();
 		// reset tabular editor columns
 		teModel.rectifySelectedColumnMap();
 		
 		Map<String, HibernateListWrapper<ColumnDefinition>> columnMap = teModel.getContext().getPreferences().getColumnMap();
 		HibernateListWrapper<ColumnDefinition> actColumns = columnMap.get("activity instance");
 		if(actColumns == null) {
 			// With no column list for "activity instance", updateDisplayConfigurations is not
 			// called either.
 			return;
 		}
 		// enable or remove the summary columns as needed. 
 		List<ColumnDefinition> toRemove = new LinkedList<ColumnDefinition>();
 		for(ColumnDefinition column : actColumns) {
 			String columnName = column.getColumnName();
 			// Matches by suffix, e.g. "duration summary".
 			if(columnName.endsWith(" summary")) {
 				if(showSummaryRows) { // only keep summary columns if using a layer definition
 					column.setEnabled(true);
 				}
 				else {
 					toRemove.add(column);
 				}
 				
 			}
 		}
 		if(!toRemove.isEmpty()) {
 			actColumns.removeAll(toRemove);
 		}
 		tabEditor.updateDisplayConfigurations();
 	}
	
	
	
}
