/*
 * Builds the extra tabular-editor columns that generic property columns do not cover, keyed by
 * element type: activities, resources, flows and calendars. getCustomDefinitions dispatches to
 * per-type init methods that append ColumnDefinition objects, each pairing a StringParser for cell
 * text with a property handler that reads and writes element values. Protected factory and hook
 * methods let subclasses swap parsers, handlers, resource types and duration units. Every
 * constraint handler built through getConstraintPropertyHandler shares one
 * ConstraintPropertyBatchInfo, and finalizeDefinitions later rewrites the finished activity column
 * list so that duration columns are shown in chosen units.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.model.elements.properties.UserAttributesByType;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.stringparser.ConstraintIdentifierHolder;
import com.drarator.aurora.ui.logic.stringparser.ConstraintParser;
import com.drarator.aurora.ui.logic.stringparser.DailyRoutineParser;
import com.drarator.aurora.ui.logic.stringparser.DurationManipulationParser;
import com.drarator.aurora.ui.logic.stringparser.DurationParser;
import com.drarator.aurora.ui.logic.stringparser.IntegerParser;
import com.drarator.aurora.ui.logic.stringparser.ListParser;
import com.drarator.aurora.ui.logic.stringparser.NonParser;
import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.RowInterpretationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.StringPairListColumnDefinitionBuilder;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;
import com.drarator.aurora.ui.plugins.tabulareditor.rows.LayerDefinitionRowManipulationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.rows.RowManipulationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.rows.SummaryColumnDefinition;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.hierarchy.HierarchyHelper;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.RobustLogicalStringComparator;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.plugins.tabulareditor.propertyhandlers.BoeingCapacityPlanPropertyHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TabularSpecialColumnDefinitions {
	/**
	 * Column and category names for the special columns; the requirement names match what the
	 * per-type loop builds, since "Labor" lowercased plus " requirements" gives LABOR_PROPERTY.
	 */
	public static final String CONSTRAINT_CATEGORY = "Constraints"; 
	public static final String PREDECESSORS_PROPERTY = "predecessors";
	public static final String SUCCESSORS_PROPERTY = "successors";
	public static final String OTHER_NEIGHBORS_PROPERTY = "other neighbors";
	public static final String CAPACITY_CHANGE_PROPERTY = "capacity change";
	public static final String SAME_RESOURCE_CONSTRAINT_PROPERTY = "same resource constraint";
	public static final String RSRC_MAINT_CONSTRAINT_PROPERTY = "resource maintenance constraint";
	public static final String CAPACITY_PLAN_CATEGORY = "Capacity Plan";
	public static final String CAPACITY_PLAN_PROPERTY = "capacity plan";
	public static final String REQUIREMENTS_CATEGORY = "Requirements"; 
	public static final String REQUIREMENTS_PROPERTY = "all requirements";
	public static final String LABOR_PROPERTY = "labor requirements";
	public static final String ZONE_PROPERTY = "zone requirements";
	public static final String EQUIPMENT_PROPERTY = "equipment requirements";
	public static final String DAILY_ROUTINE_PROPERTY = "daily routine";

	
	
	/**
	 * Supplies snapshot names, element lists, globals and the root resource that decide which
	 * columns exist.
	 */
	protected SchedulingGuiDataModel _dataModel;
	protected TabularEditorModel _editorModel;
	/**
	 * Created lazily by the first addEmbeddedSnapshotProperties call and then reused by every
	 * snapshot column.
	 */
	private StringParser<String> _stringParser = null;	// cached string parser
	/**
	 * One instance, handed to every ConstraintPropertyHandler made by
	 * getConstraintPropertyHandler, so all constraint columns share the same batch state.
	 */
	protected final ConstraintPropertyBatchInfo _constraintBatchInfo;

	
	public TabularSpecialColumnDefinitions(
			SchedulingGuiDataModel dataModel,
			TabularEditorModel editorModel) {
		_dataModel = dataModel;
		_editorModel = editorModel;
		_constraintBatchInfo = new ConstraintPropertyBatchInfo();
	}

	/**
	 * Compares the type name exactly, so an unknown type yields an empty list; elType must be
	 * non-null because contentEquals is called with it as the argument.
	 */
	public List<ColumnDefinition> getCustomDefinitions(String elType) {
		List<ColumnDefinition> definitions = new ArrayList<ColumnDefinition>();

		if ("activity".equals(elType)) {
			initDefaultActivityDefinitions(definitions);
		}

		if ("resource".equals(elType)) {
			initDefaultResourceDefinitions(definitions);
		}

		if ("flow".contentEquals(elType)) {
			initDefaultFlowDefinitions(definitions);
		}

		if ("calendar".contentEquals(elType)) {
			initDefaultCalendarDefinitions(definitions);
		}

		return definitions;
	}

	/**
	 * Linear search that returns the first column whose name matches, or null when none does.
	 */
	public ColumnDefinition getColumnDefinition(List<ColumnDefinition> definitions, String columnName) {
		for (ColumnDefinition column : definitions) {
			if (column.getColumnName().equals(columnName))
				return column;
		}
		return null;
	}

	/**
	 * Asks the type configuration for a default column of the same category and property under the
	 * new type, then copies only its handler and parser onto the existing column, so name,
	 * category and enabled state stay as they were; a null result leaves the column untouched.
	 */
	public void resetColumnDefinitionType(
			ElementTypeConfiguration typeConfig,
			ColumnDefinition origColumn,
			TypeMultiplicity type) {
		ColumnDefinition newDef = typeConfig.createDefaultColumnDefinition(
				_editorModel,
				origColumn.getPropertyCategory(),
				origColumn.getPropertyName(),
				type);
		if (newDef != null) {
			origColumn.setPropertyHandler(newDef.getPropertyHandler());
			origColumn.setParser(newDef.getParser());
		}
	}

	/** Get a set of custom definitions based on the rich type name */
	public List<ColumnDefinition> getCustomDefinitionsByRichType(
			String elType,
			ElementTypeConfiguration typeConfiguration) {
		// Returns a fresh empty list each call so a caller may add to it; subclasses override this
		// to supply columns.
		List<ColumnDefinition> definitions = new ArrayList<ColumnDefinition>();
		// by default, do nothing
		return definitions;
	}

	protected void initDefaultFlowDefinitions(List<ColumnDefinition> flowDefs) {
		addUserAttributeProperties(flowDefs, "flow", "user attributes");
	}

	protected void initDefaultCalendarDefinitions(List<ColumnDefinition> calendarDefs) {
		// One parser instance serves all seven weekday columns, while each column gets its own
		// handler.
		StringParser<?> parser = new DailyRoutineParser();
		String propertyCategory = "Properties";
		boolean enabled = true;

		// The handler receives i from 0 to 6 while the weekday name lookup receives i + 1, i.e. 1
		// to 7; for i = 0 the column is that day's short name followed by " schedule".
		for (int i = 0; i < 7; ++i) {
			TabularPropertyHandler<?> propertyHandler = new DailyRoutinePropertyHandler(i);
			String columnName = ShaiCalendar.getShortWeekdayName(i + 1) + " schedule";
			ColumnDefinition columnDef = new ColumnDefinition(columnName, columnName,
				parser,
				propertyHandler,
				propertyCategory,
				enabled
			);
			calendarDefs.add(columnDef);
		}
	}

	/**
	 * Adds one read-only summary column per active hierarchy layer, and only when rows are managed
	 * by a LayerDefinitionRowManipulationHelper; any other row helper, or no layers, adds nothing.
	 */
	protected void tryAddSummaryColumns(List<ColumnDefinition> activityDefs) {
		RowInterpretationHelper rowInterpreter = _editorModel.getRowInterpreter();
		RowManipulationHelper rowManipulator = rowInterpreter.getRowInterpreter();
		if (!(rowManipulator instanceof LayerDefinitionRowManipulationHelper)) {
			return;
		}
		LayerDefinitionRowManipulationHelper layerHelper = (LayerDefinitionRowManipulationHelper)rowManipulator;
		HierarchyHelper hierHelper = layerHelper.getHierarchyHelper();
		List<IntermediateActivityLayerManager.LayerDefinition> activeLayers = hierHelper.getLayerDefinitions();
		if (activeLayers == null || activeLayers.size() == 0) {
			return;
		}
		// The position of each layer in the list becomes the index its handler compares against
		// the summary row's hierarchy key.
		int summaryIndex = 0;
		for (IntermediateActivityLayerManager.LayerDefinition layer : activeLayers) {
			String layerProp = layer.toString();
			// The layer's string form is translated through the terminology manager, so the column
			// name follows the display terminology rather than the raw layer name.
			String uiProp = GuiFacade.getTerminologyManager().getTranslator().getDisplay(layerProp);
			String layerName = uiProp + " summary";
			ColumnDefinition summaryOffset = new SummaryColumnDefinition(
					layerName,
					new NonParser(),
					getSummaryColumnPropertyHandler(layerName, summaryIndex),
					"summary",
					true);
			activityDefs.add(summaryOffset);
			++summaryIndex;
		}
	}

	/**
	 * Builds an anonymous handler whose value depends on the row: normal elements give null, and
	 * summary rows show their own key part only in the column for their depth.
	 */
	protected TabularPropertyHandler<?> getSummaryColumnPropertyHandler(String summaryCol, final int summaryIndex) {
		TabularPropertyHandler<String> summaryColumnPropertyHandler = new DefaultTabularPropertyHandler<String>(summaryCol, new TypeMultiplicity("String", TypeMultiplicity.Multiplicity.SINGLE)) {
			@Override
			public String getValue(GuiModelElementWrapper element) {
				if (element instanceof RowInterpretationHelper.SummaryRowElement) {
					Identifier summaryId = element.getId();
					if (summaryId instanceof RowInterpretationHelper.SummaryRowIdentifier) {
						RowInterpretationHelper.SummaryRowIdentifier summaryRowId = (RowInterpretationHelper.SummaryRowIdentifier)summaryId;
						List<?> hierarchyKey = summaryRowId.getHierarchyKey();
						// A key of size n belongs to layer n - 1; with summaryIndex 1 a key of two
						// entries shows its second entry, while a key of one or three entries
						// shows a blank.
						if (hierarchyKey.size() - 1 == summaryIndex) {
							return hierarchyKey.get(summaryIndex).toString(); 
						}
						return " ";
					}
					// Marks a summary row whose identifier is not a SummaryRowIdentifier.
					return "x";
				}
				return null;
			}
		};
		return summaryColumnPropertyHandler;
	}

	/**
	 * Column order here is the order the list receives them: summary columns first, then flow,
	 * user attributes, assignments, constraints, requirements and finally snapshot columns.
	 */
	protected void initDefaultActivityDefinitions(List<ColumnDefinition> activityDefs) {
		tryAddSummaryColumns(activityDefs);
		
		String[] resourceTypes = getResourceTypesForColumnGeneration();
		
		StringParser<?> flowParser = ParserFactory.getInstance().getParser(new TypeMultiplicity("Flow", false));
		// The flow cell rejects an empty value instead of clearing the flow.
		flowParser.setNullAllowed(false);
		// The flow column starts disabled, and editing is controlled per domain through
		// domainSupportsFlowEdits.
		activityDefs.add(new ColumnDefinition("flow", flowParser, new FlowPropertyHandler(_dataModel) {
			@Override
			public boolean isEditable(GuiModelElementWrapper element) {
				return domainSupportsFlowEdits();
			}
		}, "Properties", false));
		
		addUserAttributeProperties(activityDefs, "activity", "user attributes");
		
		// One list parser is shared by the combined assignment column and every per-type
		// assignment column.
		StringParser<Object> resourceListParser = ParserFactory.getInstance().getParser(new TypeMultiplicity("Resource", true));

		TabularPropertyHandler<?> resourcePropertyHandler = new ResourceAssignmentPropertyHandler();
		activityDefs.add(new ColumnDefinition("resource assignments", resourceListParser,
				resourcePropertyHandler,
				"Assignments",
				true));

		// Each resource type gets its own disabled assignment column, filtered by the type passed
		// to the handler; e.g. "Zone" yields "resource assignments (Zone)".
		for (String type : resourceTypes) {
			activityDefs.add(new ColumnDefinition("resource assignments (" + type + ")", resourceListParser, new ResourceAssignmentPropertyHandler(type), 
					REQUIREMENTS_CATEGORY, false));
		}
		
		PredecessorInclusionHelper predecessorInclusion = new PredecessorInclusionHelper();
		SuccessorInclusionHelper successorInclusion = new SuccessorInclusionHelper();
		OtherTemporalConstraintsInclusionHelper otherInclusion = new OtherTemporalConstraintsInclusionHelper();
		
		TemporalConstraintCreationHelper.ForwardConstraintCreationHelper forwardCreation = new TemporalConstraintCreationHelper.ForwardConstraintCreationHelper();
		TemporalConstraintCreationHelper.ReverseConstraintCreationHelper reverseCreation = new TemporalConstraintCreationHelper.ReverseConstraintCreationHelper();
		
		StringParser<?> constraintParser = getConstraintParser();
		
		// Predecessors pair with reverse creation and successors with forward creation, so a
		// constraint typed into either column links the two activities in the direction that
		// column implies.
		ConstraintPropertyHandler predAnalyzer = getConstraintPropertyHandler(_editorModel, predecessorInclusion, reverseCreation);
		activityDefs.add(new ColumnDefinition(PREDECESSORS_PROPERTY, constraintParser,
				predAnalyzer, CONSTRAINT_CATEGORY, true));
		
		ConstraintPropertyHandler succAnalyzer = getConstraintPropertyHandler(_editorModel, successorInclusion, forwardCreation);
		activityDefs.add(new ColumnDefinition(SUCCESSORS_PROPERTY, constraintParser,
				succAnalyzer, CONSTRAINT_CATEGORY, true));
		
		
		// The other-neighbors parser is fetched on its own and, when it is a list parser wrapping
		// a ConstraintParser, its single parser is limited to detailed input only.
		StringParser<?> otherConstraintParser = getConstraintParser();
		if (otherConstraintParser instanceof ListParser<?>) {
			StringParser<?> singleParser = ((ListParser<?>)otherConstraintParser).getSingleParser();
			if (singleParser instanceof ConstraintParser) {
				((ConstraintParser)singleParser).setCanParseDetailedOnly(true);
			}
		}
		ConstraintPropertyHandler otherAnalyzer = getConstraintPropertyHandler(_editorModel, otherInclusion, forwardCreation);
		activityDefs.add(new ColumnDefinition(OTHER_NEIGHBORS_PROPERTY, otherConstraintParser, 
				otherAnalyzer, CONSTRAINT_CATEGORY, true));
		
		// The count columns wrap the predecessor and successor handlers built above, so counts
		// come from the same constraints those columns show.
		activityDefs.add(new ColumnDefinition("predecessors count", new IntegerParser(),
				new ConstraintCountPropertyHandler(predAnalyzer), CONSTRAINT_CATEGORY, true));
		
		activityDefs.add(new ColumnDefinition("successors count", new IntegerParser(),
				new ConstraintCountPropertyHandler(succAnalyzer), CONSTRAINT_CATEGORY, true));
		
		StringParser<?> capacityChangeParser = getCapacityChangeParser();
		CapacityChangeConstraintHelper capChangeHelper = new CapacityChangeConstraintHelper();
		// The capacity-change helper serves both as inclusion and creation helper.
		activityDefs.add(new ColumnDefinition(CAPACITY_CHANGE_PROPERTY, capacityChangeParser, 
				getConstraintPropertyHandler(_editorModel, capChangeHelper, capChangeHelper), CONSTRAINT_CATEGORY, true));
		
		
		StringParser<?> sameRsrcConstraintParser = getSameResourceConstraintParser();
		SameResourceConstraintHelper sameRsrcHelper = new SameResourceConstraintHelper();
		activityDefs.add(new ColumnDefinition(SAME_RESOURCE_CONSTRAINT_PROPERTY, 
				sameRsrcConstraintParser, getConstraintPropertyHandler(_editorModel, sameRsrcHelper, sameRsrcHelper), CONSTRAINT_CATEGORY, true));
		
		ResourceMaintenanceConstraintHelper rsrcMaintHelper = new ResourceMaintenanceConstraintHelper();
		// The resource maintenance column reuses the same-resource parser but has its own helper
		// for inclusion and creation.
		activityDefs.add(new ColumnDefinition(RSRC_MAINT_CONSTRAINT_PROPERTY, 
				sameRsrcConstraintParser, getConstraintPropertyHandler(_editorModel, rsrcMaintHelper, rsrcMaintHelper), CONSTRAINT_CATEGORY, true));
		
		
		StringParser<?> requirementParser = getResourceRequirementParser();
		activityDefs.add(new ColumnDefinition(REQUIREMENTS_PROPERTY, requirementParser, 
				getResourceRequirementPropertyHandler(null), REQUIREMENTS_CATEGORY, true));
		
		for (String type : resourceTypes) {
			activityDefs.add(new ColumnDefinition(type.toLowerCase() + " requirements", requirementParser, 
					getResourceRequirementPropertyHandler(type), REQUIREMENTS_CATEGORY, false));
		}
		
		addEmbeddedSnapshotProperties(activityDefs);
	}

	/**
	 * Only activity columns get duration variants; other types pass through untouched.
	 */
	public void finalizeDefinitions(ElementTypeConfiguration typeConfigurations, String type, List<ColumnDefinition> columnDefs) {
		if ("activity".equals(type)) {
			addDurationVariant(columnDefs);
		}
	}

	/**
	 * Walks the list by index because it removes and inserts columns while scanning; index always
	 * moves past every column it inserts, so new variants are not examined again.
	 */
	protected void addDurationVariant(List<ColumnDefinition> activityDefs) {
		int index = 0;
		while (index < activityDefs.size()) {
			ColumnDefinition colDef = activityDefs.get(index);
			if ("scheduled duration".equals(colDef.getPropertyName())) {
				System.out.println("?");
			}
			StringParser parser = colDef.getParser(); 
			if (parser instanceof DurationParser) {
				// Each unit in the list becomes one variant column; a null entry in the list means
				// the original column is kept as well.
				List<DurationParser.DurationUnit> variants = getUnitsToDisplay(colDef);
				if (variants != null && !variants.isEmpty()) {
					boolean removeOriginal = true;
					// The copy lets null be removed without touching the overridden method's list
					// and works even when that list is fixed-size like Arrays.asList; incrementing
					// index here keeps the original and puts the variants after it.
					if (variants.contains(null)) {
						removeOriginal = false;
						variants = new ArrayList<DurationParser.DurationUnit>(variants);
						variants.remove(null);
						++index;
					}
					if (removeOriginal) {
						// Without a null entry the original column is removed and its variants
						// take its place at the same index.
						activityDefs.remove(index);
					}
					for (DurationParser.DurationUnit variant : variants) {
						// Each variant shares the original handler, category and enabled state,
						// and wraps the original parser with the unit; the name is the original
						// name plus the unit's short string and "s" in parentheses.
						ColumnDefinition newColDef = new ColumnDefinition(
								colDef.getColumnName() + " (" + DurationParser.getUnitStrShort(variant) + "s" + ")",
								new DurationManipulationParser((DurationParser)parser, variant),
								colDef.getPropertyHandler(),
								colDef.getPropertyCategory(),
								colDef.isEnabled());
						activityDefs.add(index, newColDef);
						++index;
					}
				} else {
					++index;
				}
			} else {
				++index;
			}
		}
	}

	/**
	 * Default shows every duration column in hours only, and since no null is returned the
	 * original column is replaced.
	 */
	protected List<DurationParser.DurationUnit> getUnitsToDisplay(ColumnDefinition origColumn) {
		return Arrays.asList(DurationParser.DurationUnit.HOURS);
	}

	/**
	 * Drives both the per-type assignment columns and the per-type requirement columns.
	 */
	protected String[] getResourceTypesForColumnGeneration() {
		String[] rsrcTypes = { "Labor", "Zone", "Equipment" };
		return rsrcTypes;
	}

	protected boolean domainSupportsFlowEdits() { return true; }

	/**
	 * BEMS columns come first, then user attributes, capacity change and capacity plan.
	 */
	protected void initDefaultResourceDefinitions(List<ColumnDefinition> resourceDefs) {
		addBemsInfoProperties(resourceDefs);
		addUserAttributeProperties(resourceDefs, "resource", "user attributes");
		
		StringParser<?> capacityChangeParser = getCapacityChangeParser();
		CapacityChangeConstraintHelper capChangeHelper = new CapacityChangeConstraintHelper();
		resourceDefs.add(new ColumnDefinition(CAPACITY_CHANGE_PROPERTY, 
				capacityChangeParser, getConstraintPropertyHandler(_editorModel, capChangeHelper, capChangeHelper), 
				CONSTRAINT_CATEGORY, true));
		
		resourceDefs.add(new ColumnDefinition(CAPACITY_PLAN_PROPERTY, 
				ParserFactory.getInstance().getParser(new TypeMultiplicity("CapacityRoutine", true)), 
				new BoeingCapacityPlanPropertyHandler(_dataModel), CAPACITY_PLAN_CATEGORY, true));
	}

	/** Add the start/end date/resource assignment properties for all snapshots */
	protected void addEmbeddedSnapshotProperties(List<ColumnDefinition> columnDefsForType) {
		// Built on first use and kept in the field, so later calls and every snapshot column reuse
		// the same parser.
		if (_stringParser == null) {
			TypeMultiplicity type = new TypeMultiplicity("String", false);
			_stringParser = ParserFactory.getInstance().getParser(type);
		}

		List<SnapshotName> snapshotNames = _dataModel.getSnapshotNames();
		if (snapshotNames == null)
			return;

		String[] snapshotProps = { "start date", "end date", "resource assignments" };
		// Each snapshot gets three disabled columns named "snapshot-<name>.<property>"; a snapshot
		// named base yields "snapshot-base.start date", "snapshot-base.end date" and
		// "snapshot-base.resource assignments".
		for (final SnapshotName baseline : snapshotNames) {
			for (String prop : snapshotProps) {
				final String propertyName = String.format("snapshot-%s.%s", baseline.getName(), prop);
				// columns are disabled by default
				SnapshotPropertyHandler snapshotPropHandler = new SnapshotPropertyHandler(baseline.getUniqueId(), prop);

				ColumnDefinition colDef = new ColumnDefinition(propertyName, _stringParser, 
						snapshotPropHandler, "Snapshots", false);
				columnDefsForType.add(colDef);
			}
		}
	}
	
	/**
	 * Builds one column per known attribute key, after sorting the keys with
	 * RobustLogicalStringComparator so column order does not depend on the hash set's order.
	 */
	protected void addUserAttributeProperties(List<ColumnDefinition> columnDefsForType, String elType, String propName) {
		Set<String> attributeSet = getUserAttributeKeys(_dataModel, elType, propName);
		String[] sortedAttributes = attributeSet.toArray(new String[0]);
		Arrays.sort(sortedAttributes, new RobustLogicalStringComparator());
		
		StringPairListColumnDefinitionBuilder colDefBuilder = _editorModel.getUserAttributesColumnDefinitionBuilder(propName);
		for (String attribute : sortedAttributes) {
			columnDefsForType.add(colDefBuilder.buildColumnDefinition(attribute));
		}
	}
	
	@SuppressWarnings("unchecked")
	public static Set<String> getUserAttributeKeys(CoreModel dataModel, String elType, String propName) {
		Set<String> attributeSet = new HashSet<String>();
		attributeSet.addAll(getGlobalUserAttributeNames(dataModel, elType));
		List<GuiModelElementWrapper> elements = dataModel.getElementsOfType(elType);
		for (GuiModelElementWrapper el : elements) {
			// The property is cast unchecked to a list of string pairs.
			List<Pair<String, String>> attributes = (List<Pair<String, String>>)el.getPropertyValue(propName);
			if (attributes != null) {
				for (Pair<String, String> attribute : attributes) {
					if (attribute == null) {
						continue;
					}
					attributeSet.add(attribute.getFirst());
				}
			}
		}
		return attributeSet;
	}

	/**
	 * Returns an empty set when no "user attributes by type" global or no directory for the type
	 * exists.
	 */
	private static Set<String> getGlobalUserAttributeNames(CoreModel model, String elType) {
		UserAttributesByType userAttributesByType = (UserAttributesByType)model.getGlobal("user attributes by type");
		if (userAttributesByType != null) {
			UserAttributesByType.UserAttributeDirectory userAttributeDirectory = userAttributesByType.getUserAttributesForType(elType);
			if (userAttributeDirectory != null) {
				return userAttributeDirectory.getPersistentAttributeNames();
			}
		}
		return Collections.emptySet();
	}

	/**
	 * Adds BEMS columns only when a root resource exists and it has a "labor by shift" property.
	 */
	private void addBemsInfoProperties(List<ColumnDefinition> resourceDefs) {
		GuiModelElementWrapper rootResource = _dataModel.getRootElement("resource");
		if (rootResource == null) {
			return;
		}
		
		if (!rootResource.hasProperty("labor by shift")) {
			return;
		}
		StringParser<String> stringParser = ParserFactory.getInstance().getParser(new TypeMultiplicity("String", false));
		final String label = "Properties";
		final boolean enabled = true;
		
		// Three slots, each with an id and a detail column, named "bems id 1" to "bems id 3" and
		// "bems detail 1" to "bems detail 3"; the handler gets the 0-based slot.
		for (int i = 0; i < 3; ++i) {
			TabularPropertyHandler<String> idHandler = new BemsInfoPropertyHandler(i, true);
			TabularPropertyHandler<String> detailHandler = new BemsInfoPropertyHandler(i, false);
			
			resourceDefs.add(
					new ColumnDefinition(String.format("bems id %d", i + 1), stringParser, idHandler, label, enabled));
			
			resourceDefs.add(
					new ColumnDefinition(String.format("bems detail %d", i + 1), stringParser, detailHandler, label, enabled));
		}
	}

	// override-able
	protected ConstraintPropertyHandler getConstraintPropertyHandler(TabularEditorModel editorModel,
			ConstraintPropertyHandler.InclusionHelper inclusionHelper, ConstraintPropertyHandler.CreationHelper creationHelper) {
		// Passes a null editability helper, leaving editability to ConstraintPropertyHandler's own
		// handling of null.
		return getConstraintPropertyHandler(editorModel, null, inclusionHelper, creationHelper);
	}
	
	// override-able
	protected ConstraintPropertyHandler getConstraintPropertyHandler(TabularEditorModel editorModel,
			ConstraintPropertyHandler.EditabilityHelper editabilityHelper, 
			ConstraintPropertyHandler.InclusionHelper inclusionHelper, ConstraintPropertyHandler.CreationHelper creationHelper) {
		// Every handler receives the shared _constraintBatchInfo.
		return new ConstraintPropertyHandler(editorModel, editabilityHelper, inclusionHelper, creationHelper, _constraintBatchInfo);
	}	
	
	protected StringParser<List<ResourceCombination>> getResourceRequirementParser() {
		return ParserFactory.getInstance().getParser(new TypeMultiplicity("ResourceRequirement", true));
	}

	protected StringParser<Collection<ConstraintIdentifierHolder>> getConstraintParser() {
		return ParserFactory.getInstance().getParser(new TypeMultiplicity("Constraint", true));
	}
	
	protected StringParser<Collection<Identifier>> getCapacityChangeParser() {
		return ParserFactory.getInstance().getParser(new TypeMultiplicity("CapacityConstraint", true));
	}

	protected StringParser<Collection<Identifier>> getSameResourceConstraintParser() {
		return ParserFactory.getInstance().getParser(new TypeMultiplicity("SameResourceConstraint", true));
	}

	protected TabularPropertyHandler<List<ResourceCombination>> getResourceRequirementPropertyHandler(String allowedType) {
		// The allowed type filters which requirements this handler covers; null is used for the
		// all-requirements column.
		return new ResourceRequirementPropertyHandler(_editorModel, allowedType);
	}

}
