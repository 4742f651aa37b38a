/*
 * Builds, for one filtration context, the tables that a query-filter UI reads to decide which
 * relations a property type offers, which interpreter handles a relation's value, which extractor
 * reads a named property, and which editor edits a value. init stores the context and then fills
 * the tables through overridable register steps that run in a fixed order. The default steps read
 * the context's relation registry, so init must run before any getter is used. Every getter reads
 * these maps and falls back to a shared default when no entry is found. getValueHusk and
 * getValueEditor choose a wrapper or an editor from the property's value, its type name and the
 * chosen relation.
 */
package com.drarator.aurora.ui.view.query;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMgr;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.Pair;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyFilterCoordinator implements CommonQueryRelations {

    /**
     * Shared by every instance. getPropertyExtractor returns it for any name that has no extractor
     * registered.
     */
    protected static final PropertyExtractor DEFAULT_PROPERTY_EXTRACTOR =
            new ElementPropertyExtractor();

    /**
     * registerRelations resolves these ids, in this order, into DEFAULT_RELATIONS. That list is
     * what getApplicableRelations returns for a type with no registered relations.
     */
    static final String[] DEFAULT_RELATION_IDS = {
            "EQUALS", "NOT_EQUAL", "LESS_THAN", "LESS_THAN_OR_EQUAL_TO", "GREATER_THAN",
            "GREATER_THAN_OR_EQUAL_TO"
    };

    /**
     * getQueryValueInterpretter returns this for any relation that has no interpreter registered.
     */
    private static final QueryValueInterpreter DEFAULT_QUERY_VALUE_INTERPRETTER =
            new DefaultQueryValueInterpreter();

    /**
     * Each key pairs a type name with a multiplicity flag, so single "String" and multiple
     * "String" map to different arrays. These maps belong to each instance and stay empty until
     * init fills them.
     */
    private final HashMap<TypeMultiplicity, QueryRelationDescriptor[]> TYPE_RELATION_MAP =
            Maps.newHashMap();

    /**
     * Several relations map to one shared interpreter instance, as registerInterpretters shows.
     */
    private final Map<QueryRelationDescriptor, QueryValueInterpreter> VALUE_INTERPRETTER_MAP =
            Maps.newHashMap();

    /**
     * Stays empty unless a subclass calls registerPropertyExtractor, typically from
     * registerExtractors.
     */
    private final Map<String, PropertyExtractor> EXTRACTOR_MAP =
            Maps.newHashMap();

    /**
     * Holds one looked-up descriptor for each DEFAULT_RELATION_IDS entry, in the same order.
     */
    private final List<QueryRelationDescriptor> DEFAULT_RELATIONS =
            Lists.newArrayList();

    /**
     * init assigns this. The register steps read its relation registry, and getValueEditor passes
     * it to criteria editors.
     */
    protected FiltrationContext _context;

    /**
     * getValueEditor asks these suppliers in list order, and the first applicable one supplies the
     * editor.
     */
    private final List<QueryValueEditorSupplier> _queryValueEditorSuppliers =
            Lists.newArrayList();


    /**
     * All tables start empty, so init must be called before any lookup.
     */
    public PropertyFilterCoordinator() {
        //Intentionally blank
    }

    @SuppressWarnings("hiding")
    public PropertyFilterCoordinator init(FiltrationContext context) {
        // The context is stored first because every default register step reads its relation
        // registry. The method returns this so that construction and init can be chained.
        _context = context;
        registerExtractors();
        registerRelations();
        registerInterpretters();
        registerTypeRelationTypeMappings();
        registerValueEditorSuppliers();

        return this;
    }

    /**
     * Subclass hook that registers nothing by default. In that case getValueEditor uses only its
     * built-in fallbacks.
     */
    protected void registerValueEditorSuppliers() {
        //Intentionally blank
    }

    /**
     * Subclass hook that registers nothing by default. In that case every property name gets
     * DEFAULT_PROPERTY_EXTRACTOR.
     */
    protected void registerExtractors() {
        //Intentionally blank.
    }

    @SuppressWarnings({ "synthetic-access", "hiding" })
    protected void registerRelations() {
        // Every relation id in this method is resolved through the context's registry, and
        // descriptors are stored exactly as lookup returns them.
        QueryRelationRegistry relations = _context.getRelationRegistry();

        //Default Relations
        for (String defaultRelationId : DEFAULT_RELATION_IDS) {
            // Default relations are appended, so the resulting order matches DEFAULT_RELATION_IDS.
            DEFAULT_RELATIONS.add(relations.lookup(defaultRelationId));
        }

        //POD Relations
        QueryRelationDescriptor[] shaiCalendarRels =
                new QueryRelationDescriptor[] {
                        relations.lookup("EQUALS"), relations.lookup("NOT_EQUAL"),
                        relations.lookup("LESS_THAN"),
                        relations.lookup("LESS_THAN_OR_EQUAL_TO"),
                        relations.lookup("GREATER_THAN"),
                        relations.lookup("GREATER_THAN_OR_EQUAL_TO"),
                        relations.lookup("TIME_BEFORE"),
                        relations.lookup("TIME_AFTER"),
                };

        // The three calendar type keys share a single array instance, and both spellings of the
        // entry type name are registered. Because of the sharing, changing one registered array
        // changes what all three keys return.
        registerRelationsForType(
                new TypeMultiplicity("SHAICalendar", false), shaiCalendarRels);

        registerRelationsForType(
                new TypeMultiplicity("SHAICalendarEntry",
                        false), shaiCalendarRels);

        registerRelationsForType(
                new TypeMultiplicity("ShaiCalendarEntry", false),
                shaiCalendarRels);

        // String-like types get the ordering comparisons plus the text-matching relations. This
        // one array serves five single-valued type names.
        QueryRelationDescriptor[] stringRels =
                new QueryRelationDescriptor[] {
                        relations.lookup("EQUALS"), relations.lookup("NOT_EQUAL"),
                        relations.lookup("LESS_THAN"),
                        relations.lookup("LESS_THAN_OR_EQUAL_TO"),
                        relations.lookup("GREATER_THAN"),
                        relations.lookup("GREATER_THAN_OR_EQUAL_TO"),
                        relations.lookup("CONTAINS"),
                        relations.lookup("DOES_NOT_CONTAIN"),
                        relations.lookup("STARTS_WITH"),
                        relations.lookup("MATCHES"), relations.lookup("ENDS_WITH"),
                };

        // Each of the next five registrations stores the same stringRels array under a different
        // single-valued type name.
        registerRelationsForType(
                new TypeMultiplicity("String", false), stringRels);

        registerRelationsForType(
                new TypeMultiplicity("Enumeration", false), stringRels);

        registerRelationsForType(
                new TypeMultiplicity("IdString", false), stringRels);

        registerRelationsForType(
                new TypeMultiplicity("LongString", false), stringRels);

        registerRelationsForType(
                new TypeMultiplicity("IpNumber", false), stringRels);

        // Assignment, requirement and constraint lists are registered only as multiple. A
        // single-valued key with one of these names therefore finds no entry and receives the
        // default relations.
        QueryRelationDescriptor[] assignmentRels =
                new QueryRelationDescriptor[] {
                relations.lookup("ASSIGNMENTS_CONTAIN"),
                relations.lookup("ASSIGNMENTS_MATCH_CRITERIA"),
                };

        registerRelationsForType(new TypeMultiplicity("ResourceAssignmentList",
                true), assignmentRels);

        QueryRelationDescriptor[] requirementRels =
                new QueryRelationDescriptor[] {
                relations.lookup("REQUIREMENTS_CONTAIN"),
                relations.lookup("REQUIREMENTS_MATCH_CRITERIA"),
                        
                relations.lookup("REQUIREMENTS_MATCH_CRITERIA_RSRC"),
                relations.lookup("REQUIREMENTS_MATCH_CRITERIA_RSRC_DIRECT"),
                        
                relations.lookup("REQUIREMENTS_MATCH_CRITERIA_SET")
                        };

        registerRelationsForType(new TypeMultiplicity("ResourceOptionList",
                true), requirementRels);

        QueryRelationDescriptor[] constraintRels =
                new QueryRelationDescriptor[] {
                relations.lookup("CONSTRAINTS_INCLUDE"),
                relations.lookup("CONSTRAINT_PRED_INCLUDE"),
                relations.lookup("CONSTRAINT_SUCC_INCLUDE"),

                relations.lookup("CONSTRAINTS_MATCH_CRITERIA"),
                relations.lookup("CONSTRAINTS_ALL_MATCH_CRITERIA"),
                relations.lookup("CONSTRAINT_PRED_MATCH_CRITERIA"),
                relations.lookup("CONSTRAINT_PRED_ALL_MATCH_CRITERIA"),
                relations.lookup("CONSTRAINT_SUCC_MATCH_CRITERIA"),
                relations.lookup("CONSTRAINT_SUCC_ALL_MATCH_CRITERIA"),

                relations.lookup("CONSTRAINT_OF_TYPE"),
                relations.lookup("CONSTRAINT_ANY"),
                relations.lookup("CONSTRAINT_PRED_ANY"),
                relations.lookup("CONSTRAINT_SUCC_ANY"),
                relations.lookup("CONSTRAINT_PROPERTIES_MATCH_CRITERIA"),
                        };

        registerRelationsForType(new TypeMultiplicity(
                "ListOfConstraints", true),
                constraintRels);

        // The id type names are read from the terminology manager when this method runs. A type
        // that the manager reports later gets no id relations from this call.
        Collection<String> supportedIdTypes =
                GuiFacade.getTerminologyManager().getIdTypeNames();

        for (String type : supportedIdTypes) {
            // Each id type gets its own MATCHES_CRITERIA descriptor, built here instead of looked
            // up. Its relation is bound to the element type of that id type: for an id type T, the
            // criteria relation targets getElementType(T).
            QueryRelationDescriptor[] idRelsSingle =
                    new QueryRelationDescriptor[] {
                            relations.lookup("EQUALS"),
                            relations.lookup("NOT_EQUAL"),
                            relations.lookup("ID_CONTAINED_BY"),

                            //Matches criteria relation typed to the element type of this id type
                            new QueryRelationDescriptor("MATCHES_CRITERIA",
                                    "matches criteria",
                                    new DefaultMatchesCriteriaRelation(
                                            GuiFacade.getTerminologyManager()
                                                    .getElementType(type))),};

            registerRelationsForType(
                    new TypeMultiplicity(type, false), idRelsSingle);

            // The multiple form replaces EQUALS and NOT_EQUAL with IDS_CONTAIN and
            // IDS_DOES_NOT_CONTAIN. It builds a second, separate MATCHES_CRITERIA descriptor for
            // the same element type.
            QueryRelationDescriptor[] idRelsMult =
                    new QueryRelationDescriptor[] {
                            relations.lookup("IDS_CONTAIN"),
                            relations.lookup("IDS_DOES_NOT_CONTAIN"),
                            relations.lookup("ID_CONTAINED_BY"),

                            new QueryRelationDescriptor("MATCHES_CRITERIA",
                                    "matches criteria",
                                    new DefaultMatchesCriteriaRelation(
                                            GuiFacade.getTerminologyManager()
                                                    .getElementType(type))),};

            //Apply relations to both the single and multiple variations of the IdType
            registerRelationsForType(
                    new TypeMultiplicity(type, true), idRelsMult);
        }

        // Multiple strings drop the ordering comparisons and keep only the text-matching
        // relations.
        QueryRelationDescriptor[] stringRelsMult =
                new QueryRelationDescriptor[] {
                        relations.lookup("CONTAINS"),
                        relations.lookup("DOES_NOT_CONTAIN"),
                        relations.lookup("STARTS_WITH"), relations.lookup("MATCHES"),
                        relations.lookup("ENDS_WITH"),};

        registerRelationsForType(
                new TypeMultiplicity("String", true), stringRelsMult);

        // Multiple Enumeration and Exclusivity values share this array, which offers only
        // membership tests.
        QueryRelationDescriptor[] listRels =
                new QueryRelationDescriptor[] {
                        relations.lookup("CONTAINS"),
                        relations.lookup("DOES_NOT_CONTAIN"),};

        registerRelationsForType(
                new TypeMultiplicity("Enumeration", true), listRels);

        registerRelationsForType(
                new TypeMultiplicity("Exclusivity", true), listRels);

        //DelayInformation Relations
        QueryRelationDescriptor[] statusRels =
                new QueryRelationDescriptor[] {
                        relations.lookup("HAS_STATUS"),
                        relations.lookup("DOES_NOT_HAVE_STATUS"),};

        // The same status relations are registered for both the single and the multiple
        // DelayInformation keys.
        registerRelationsForType(
                new TypeMultiplicity("DelayInformation", false), statusRels);

        registerRelationsForType(
                new TypeMultiplicity("DelayInformation", true), statusRels);
        
        //Effectivity Relations
        QueryRelationDescriptor[] rangeRels =
                new QueryRelationDescriptor[] {
                        relations.lookup("RANGE_INCLUDES"),
                        relations.lookup("RANGE_DOES_NOT_INCLUDE"),};

        // The same range relations are registered for both the single and the multiple Effectivity
        // keys.
        registerRelationsForType(
                new TypeMultiplicity("Effectivity", false), rangeRels);

        registerRelationsForType(
                new TypeMultiplicity("Effectivity", true), rangeRels);

    }

    @SuppressWarnings({ "hiding" })
    protected void registerInterpretters() {
        // Any relation left without an entry here gets DEFAULT_QUERY_VALUE_INTERPRETTER from
        // getQueryValueInterpretter.
        QueryRelationRegistry relations = _context.getRelationRegistry();

        //List of References
        registerInterpretter(
                relations.lookup("CONSTRAINT_OF_TYPE"),
                new ConstraintOfTypeInterpreter());

        // One instance serves all nine include and match-criteria constraint relations, covering
        // the general, predecessor and successor variants.
        ConstrainedNeighborInterpreter neighborInterpretter =
                new ConstrainedNeighborInterpreter();
        registerInterpretter(relations.lookup("CONSTRAINTS_INCLUDE"),
                neighborInterpretter);
        registerInterpretter(relations.lookup("CONSTRAINT_PRED_INCLUDE"),
                neighborInterpretter);
        registerInterpretter(relations.lookup("CONSTRAINT_SUCC_INCLUDE"),
                neighborInterpretter);
        //Add the same interpretter for Matches existential and all criteria
        registerInterpretter(relations.lookup("CONSTRAINTS_MATCH_CRITERIA"),
                neighborInterpretter);
        registerInterpretter(relations.lookup("CONSTRAINTS_ALL_MATCH_CRITERIA"),
                neighborInterpretter);
        registerInterpretter(
                relations.lookup("CONSTRAINT_PRED_MATCH_CRITERIA"),
                neighborInterpretter);
        registerInterpretter(
                relations.lookup("CONSTRAINT_PRED_ALL_MATCH_CRITERIA"),
                neighborInterpretter);
        registerInterpretter(
                relations.lookup("CONSTRAINT_SUCC_MATCH_CRITERIA"),
                neighborInterpretter);
        registerInterpretter(
                relations.lookup("CONSTRAINT_SUCC_ALL_MATCH_CRITERIA"),
                neighborInterpretter);

        // One instance serves the three ANY constraint relations.
        ConstrainedInterpreter constrainedInterpreter =
                new ConstrainedInterpreter();
        registerInterpretter(
                relations.lookup("CONSTRAINT_ANY"), constrainedInterpreter);
        registerInterpretter(
                relations.lookup("CONSTRAINT_PRED_ANY"), constrainedInterpreter);
        registerInterpretter(
                relations.lookup("CONSTRAINT_SUCC_ANY"), constrainedInterpreter);

        // One instance serves all five requirement relations.
        ResourceRequirementInterpreter requirementInterpretter =
                new ResourceRequirementInterpreter();

        //List of Resource Requirements
        registerInterpretter(
                relations.lookup("REQUIREMENTS_CONTAIN"), requirementInterpretter);
        registerInterpretter(relations.lookup("REQUIREMENTS_MATCH_CRITERIA"),
                requirementInterpretter);
        registerInterpretter(relations.lookup("REQUIREMENTS_MATCH_CRITERIA_RSRC"),
                requirementInterpretter);
        registerInterpretter(relations.lookup("REQUIREMENTS_MATCH_CRITERIA_RSRC_DIRECT"),
                requirementInterpretter);
        registerInterpretter(relations.lookup("REQUIREMENTS_MATCH_CRITERIA_SET"),
                requirementInterpretter);

        // One instance serves both assignment relations.
        ResourceAssignmentInterpreter assignmentInterpretter =
                new ResourceAssignmentInterpreter();

        //List of Resource Assignments
        registerInterpretter(
                relations.lookup("ASSIGNMENTS_CONTAIN"), assignmentInterpretter);
        registerInterpretter(relations.lookup("ASSIGNMENTS_MATCH_CRITERIA"),
                assignmentInterpretter);

        //List of Availability/Scheduling Statuses
        StatusInterpreter statusInterpreter = new StatusInterpreter();
        // HAS_STATUS and its negation share one interpreter.
        registerInterpretter(relations.lookup("HAS_STATUS"), statusInterpreter);
        registerInterpretter(relations.lookup("DOES_NOT_HAVE_STATUS"),
                statusInterpreter);
    }

    protected void registerTypeRelationTypeMappings() {
        // The mappings go into the process-wide TypeRelationTypeRegistry singleton, not into this
        // instance, so each init call registers them again.
        QueryRelationRegistry relations = _context.getRelationRegistry();
        TypeRelationTypeRegistry typeRegistry =
                TypeRelationTypeRegistry.getInstance();

        //DelayInformation Mappings
        TypeMultiplicity type =
                new TypeMultiplicity("DelayInformation", false);
        TypeMultiplicity targetType = new TypeMultiplicity("String", false);
        // Maps HAS_STATUS and DOES_NOT_HAVE_STATUS on a single DelayInformation to a single String
        // target type.
        typeRegistry.registerTypeRelation(type,
                relations.lookup("HAS_STATUS"), targetType);
        typeRegistry.registerTypeRelation(type,
                relations.lookup("DOES_NOT_HAVE_STATUS"), targetType);
    }

    /**
     * Registers a type/relations pair into the internal registry
     * 
     * @param type
     * @param relations
     */
    @SuppressWarnings("hiding")
    protected final void registerRelationsForType(
            TypeMultiplicity type, QueryRelationDescriptor[] relations) {
        // Replaces any array already registered under an equal key. The caller's array is stored
        // by reference.
        TYPE_RELATION_MAP.put(type, relations);
    }

    /**
     * Registers a property name and extractor in the property extractor map
     * 
     * @param propertyName
     * @param extractor
     */
    protected final void registerPropertyExtractor(
            String propertyName, PropertyExtractor extractor) {
        // A later registration for the same name replaces the earlier extractor.
        EXTRACTOR_MAP.put(propertyName, extractor);
    }

    /**
     * Registers a relation type and a interpretter to handle it
     * 
     * @param relation
     * @param interpretter
     */
    @SuppressWarnings("hiding")
    protected final void registerInterpretter(
            QueryRelationDescriptor relation,
            QueryValueInterpreter interpretter) {
        // A later registration for the same relation replaces the earlier interpreter.
        VALUE_INTERPRETTER_MAP.put(relation, interpretter);
    }

    /**
     * Method that provides the default relationtypes to users of this manager
     * 
     * @return Default relation types
     */
    public QueryRelationDescriptor[] getDefaultRelations() {
        // Builds a new array on every call, so callers cannot change the stored list. The array is
        // empty if init has not run.
        return DEFAULT_RELATIONS.toArray(new QueryRelationDescriptor[DEFAULT_RELATIONS
                .size()]);
    }

    public QueryValueInterpreter getQueryValueInterpretter(
            QueryRelationDescriptor relationType) {
        // Never returns null, because any relation without an entry falls back to the default
        // interpreter.
        QueryValueInterpreter interpretter =
                VALUE_INTERPRETTER_MAP.get(relationType);
        if (interpretter == null) {
            interpretter = DEFAULT_QUERY_VALUE_INTERPRETTER;
        }
        return interpretter;
    }

    public PropertyHusk getValueHusk(ElementProperty property) {
        // The key combines the property's declared type with its aggregate flag, which serves as
        // the multiplicity.
        TypeMultiplicity propertyType =
                new TypeMultiplicity(property.getType(),
                        property.isAggregate());

        //Intercept Element Properties with Criteria Coordinators
        if (property.getValue() instanceof CriteriaCoordinator) {
            // The value is checked before the type name, so a CriteriaCoordinator value wins
            // whatever the declared type.
            return new CriteriaPropertyHusk(property.getName(), propertyType,
                    (CriteriaCoordinator) property.getValue());

        } else if ("Pair".equals(propertyType.getType())
                || propertyType.getType().startsWith("DelayInformation")
                || "UserAttribute".equals(propertyType.getType())) {
            // Applies to "Pair", "UserAttribute", and any type name starting with
            // "DelayInformation". The value must be a Pair, or null, or the cast throws
            // ClassCastException.
            return new PairPropertyHusk(property.getName(), propertyType,
                    (Pair<?, ?>) property.getValue());

        } else {
            // The husk receives a new ElementProperty with the same name, type, flag and value.
            // Reassigning fields on that copy leaves the caller's property alone, but the value
            // object itself is shared.
            ElementProperty propertyCopy =
                    new ElementProperty(property.getName(), property.getType(),
                            property.isAggregate(), property.getValue());
            return new DefaultPropertyHusk(propertyCopy);
        }
    }


    /**
     * Returns the editor of the first registered supplier applicable to the
     * property, otherwise a default editor based on the relation and type.
     * 
     * @param propName
     * @param propertyType
     * @param relation
     * @return the value editor
     */
    public QueryValueEditor getValueEditor(String propName,
            TypeMultiplicity propertyType, QueryRelation relation) {
        // Suppliers are asked in registration order, and the first applicable one returns its
        // editor without the fallbacks below being tried.
        for (QueryValueEditorSupplier supplier : _queryValueEditorSuppliers) {
            if (supplier.isApplicable(propName, propertyType, relation)) {
                return supplier.getEditor(propName, propertyType, relation);
            }
        }

        //No suitable supplier found, fall back to defaults based on relation and key-type
        if (propName != null && propertyType != null) {
            // A recursive relation gets a criteria editor built on tree data from the GUI data
            // model. This check runs before the pair test, so it wins even for pair-typed
            // properties.
            if (relation instanceof RecursiveQueryRelation) {
                SchedulingGuiDataModel dataModel =
                        GuiFacade.getGuiDataModel();
                SimpleTreeData treeData =
                        ((RecursiveQueryRelation) relation).getTreeData(dataModel);
                return new CriteriaQueryValueEditor(propName, propertyType,
                        treeData, _context);

            }
            // Only the exact names "Pair" and "UserAttribute" get the pair editor. A null name or
            // type, or any other type, reaches the default editor.
            if ("Pair".equals(propertyType.getType()) || "UserAttribute".equals(propertyType.getType())) {
                return new PairQueryValueEditor(propName, propertyType);
            }
        }
        // Used when no supplier applies and no built-in case matches.
        return new DefaultQueryValueEditor();
    }

    public Collection<String> getValidFilterTargets(Collection<String> lookupTypes) {
        PropertyMgr propertyMgr = PropertyMgr.getPropertyMgr();
        // Starts from PropertyMgr's sorted property names for the requested element types.
        Collection<String> targetList =
                propertyMgr.getSortedPropertyNames(lookupTypes, false);

        //inject super properties of flow, constraints, resource requirements
        if (lookupTypes.contains("activity instance")) {
            // When "activity instance" is requested, these three names are appended after the
            // sorted names, so they sit at the end in this order. This requires the collection
            // returned by PropertyMgr to accept additions.
            targetList.add("flow");
            targetList.add("resource requirement");
            targetList.add("constraints");
        }
        return targetList;
    }

    public QueryRelationDescriptor[] getApplicableRelations(String propName,
            TypeMultiplicity type) {
        // The exact key is tried first. If it misses and the key carries a constraint, the lookup
        // retries with only the type name and multiplicity; for example, a constrained single
        // "String" key with no entry of its own resolves to stringRels.
        QueryRelationDescriptor[] relations = TYPE_RELATION_MAP.get(type);
        if (relations == null && type.getConstraint() != null) {
            //Retry without the type constraint
            type =
                    new TypeMultiplicity(type.getType(), type.isMultiple());
            relations = TYPE_RELATION_MAP.get(type);
        }

        // When both lookups miss, this returns a fresh copy of the default relations.
        // getDefaultRelations runs on every call, even when it is not needed.
        return MoreObjects.firstNonNull(relations, getDefaultRelations());
    }


    /**
     * Returns a property extractor associated with the property name, if the
     * property is not set to have a special extractor, the default
     * PropertyExtractor will be returned. This never returns null.
     * 
     * @param propertyName
     * @return the property extractor
     */
    public PropertyExtractor getPropertyExtractor(String propertyName) {
        PropertyExtractor extractor = EXTRACTOR_MAP.get(propertyName);
        // A name with no registered extractor, including null, gets the default extractor.
        if (extractor == null) {
            extractor = DEFAULT_PROPERTY_EXTRACTOR;
        }
        return extractor;
    }


    public void registerQueryValueEditorSupplier(
            QueryValueEditorSupplier queryValueEditorSupplier) {
        // Appended, so this supplier is asked after any registered earlier, including those from
        // registerValueEditorSuppliers. Duplicate suppliers are not rejected.
        _queryValueEditorSuppliers.add(queryValueEditorSupplier);
    }


    /**
     * For each supplier, getValueEditor calls isApplicable and then, only if it returns true,
     * calls getEditor with the same arguments.
     */
    public interface QueryValueEditorSupplier {
        public boolean isApplicable(String propName,
                TypeMultiplicity propertyType, QueryRelation relation);

        public QueryValueEditor getEditor(String propName,
                TypeMultiplicity propertyType, QueryRelation relation);
    }

}
