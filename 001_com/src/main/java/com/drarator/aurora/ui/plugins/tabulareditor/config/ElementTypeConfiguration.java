package com.drarator.aurora.ui.plugins.tabulareditor.config;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMgr;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.stringparser.ObjectParser;
import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.logic.trees.SimpleElementCollection;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.InclusionCriteria;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.control.I_ElementCreationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularPropertyHandler;
import com.drarator.aurora.ui.view.actions.EditPropertiesAction;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A facade for configuration options associated with a specific type of element.
 * <p/>
 * There may be more than one configuration for a single element type.
 * <p/>
 * This class is designed to encapsulate tabular editor functionality, so that adding a new element in
 * is as simple as creating a new configuration class.
 * This class doesn't have any actual GUI, but it determines the behavior of the GUI.
 */
public abstract class ElementTypeConfiguration
{

    /**
     * The identifier used internally for this element type
     */
    protected final String _internalElementType;

    /**
     * The name used for displaying this configuration (may well be equal to the element type name)
     */
    protected final String _configurationName;

    private static final Logger LOGGER = LoggerFactory.getLogger(ElementTypeConfiguration.class);

    /**
     * Filters all elements that match this configuration.
     * Set up in the constructor by {@link #initializeElementMatcher()}.
     */
    protected SchedulingGuiDataModel.TypeBasedElementMatcher _matcher;

    /**
     * Convenience constructor which uses the internal element type as the display name
     *
     * @param internalElementType exclusive. The element type this configuration is associated with
     */
    public ElementTypeConfiguration(String internalElementType)
    {
        this(internalElementType, internalElementType);
    }

    /**
     * @param internalElementType exclusive. The internal identifier used for this configuration.
     * @param configurationName   exclusive. The name used to display this configuration.
     */
    public ElementTypeConfiguration(String internalElementType, String configurationName)
    {
        _internalElementType = internalElementType;
        _configurationName = configurationName;

        // Overridable call made inside the constructor: subclass overrides run before the
        // subclass's own fields are initialised.
        this.initializeElementMatcher();
    }

    /**
     * Whether an element of this configuration is modifiable
     *
     * @return true if the element is to be editable in the GUI. False otherwise.
     * @param id must exist in the GUI data model (nothing is done to verify that)
     */
    public boolean isElementEditable(Identifier id)
    {
        return true;
    }

    /**
     * Subclasses should override this if they wish to have the property specify additional limitations
     */
    protected void initializeElementMatcher()
    {
        _matcher = new SchedulingGuiDataModel.TypeBasedElementMatcher(_internalElementType);
    }

    /**
     * @return the element type that this configuration is responsible for
     */
    public String getInternalElementType()
    {
        return _internalElementType;
    }

    /**
     * @return the name used to display this configuration
     */
    public String getConfigurationName()
    {
        return _configurationName;
    }

    /**
     * @return the name to be used for display.
     *         Currently returns a translated type name.
     */
    public String getDisplayName()
    {
        return GuiFacade.getTerminologyManager().getTranslatedTypeName(getInternalElementType(), true);
    }

    /**
     *
     * @param isInstance null if should be element of an unspecified type
     * @return a format suitable for a lookup in the property manager for this type
     */
    public String getConfigurationName(Boolean isInstance)
    {
        // Lookup key of the configuration name combined with the instance flag; a null flag means
        // an unspecified kind.
        return PropertyMgr.getLookupType(getConfigurationName(), isInstance);
    }

    /**
     * Subclasses should return false if distinction between normal and instances does not make sense for this
     * element type.
     * @return whether this configuration can support elements that are tagged as instances.
     */
    public boolean supportsInstanceTypeDistinction()
    {
        return true;
    }

    /**
     * Columns whose metadata should never be read or shown in this configuration.
     * Purpose: hide some columns because they have no meaning or because they will be handled specially.
     *
     * @return a list of property names whose metadata should not be read. Empty by default.
     */
    public List<String> getColumnsToFilterAlways()
    {
        return Collections.emptyList();
    }

    /**
     * Columns that should be hidden initially (but can still be shown by the user).
     * Purpose: by default hide columns that are rarely used but that are useful/needed for certain use cases.
     *
     * @return the list of property names which should be hidden in the GUI by default. Empty by default.
     */
    public List<String> getColumnsToFilterInitially()
    {
        return Collections.emptyList();

    }

    /**
     * @return an object specifying how to create an element of this configuration.
     */
    public abstract I_ElementCreationHelper getElementCreationHelper(TabularEditor tabularEditor);

    public SimpleTreeData getRelevantTreeData(Boolean isInstance)
    {
        // gather all matching elements, skipping the root elements
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        List<Identifier> roots = dataModel.getRootElementIds();
        List<GuiModelElementWrapper> elList = new LinkedList<GuiModelElementWrapper>();
        this.populateMatches(new HashSet<Identifier>(roots), isInstance, null, elList);
        SimpleElementCollection relevantEls
                = new SimpleElementCollection(
                PropertyMgr.getLookupType(getInternalElementType(), isInstance),
                elList);
        return relevantEls;
    }

    public List<Identifier> getMatchingIds(Set<Identifier> skipIds, Boolean filterForInstance)
    {
        List<Identifier> idList = new LinkedList<Identifier>();
        // Only IDs are gathered here; a null element list tells the model not to collect wrappers.
        this.populateMatches(skipIds, filterForInstance, idList, null);
        return idList;
    }

    /**
     * Gathers the element IDs of all elements that match this configuration in the GUI model.
     *
     * @param skipIds IDs of elements to skip; passed on to the model.
     * @param filterForInstance determines instance-mode filtering.
     *                          Null if all elements should match (instance and non-instances)
     *                          True if only instances should match, False if only non instances.
     * @param matchingIds The match list to be populated with the IDs of all matching elements.
     * @param matchingEls The match list to be populated with all matching elements
     */
    public void populateMatches(Set<Identifier> skipIds,
                                Boolean filterForInstance,
                                List<Identifier> matchingIds,
                                List<GuiModelElementWrapper> matchingEls)
    {
        // make sure the instance match status matches the instance status
        if (!supportsInstanceTypeDistinction()) { filterForInstance = null; }
        // The matcher is shared state, so this target value stays in effect for later
        // includeElement calls too.
        _matcher.setTargetInstanceValue(filterForInstance);
        GuiFacade.getGuiDataModel().populateMatchingElements(_matcher,
                                                             skipIds,
                                                             matchingIds,
                                                             matchingEls);
    }

    /**
     * @param el exclusive
     * @return does this element "belong" to this configuration?
     */
    public boolean belongsInConfiguration(GuiModelElementWrapper el)
    {
        // Uses whatever instance target the last populateMatches call set.
        return _matcher.includeElement(el);
    }

    /**
     * @return all known properties for this element type in the given class.
     *         Order corresponds to the order in the property manager.
     * @param isInstance which class?
     */
    public Collection<PropertyInfo> getCategorizedProperties(boolean isInstance)
    {
        String lookupType = PropertyMgr.getLookupType(getInternalElementType(), isInstance);
        Collection<Pair<String,String>> categorizedProperties
                = PropertyMgr.getPropertyMgr().getCategorizedPropertyNames(lookupType);
        return getCategorizedProperties(categorizedProperties);
    }

    protected Collection<PropertyInfo> getCategorizedProperties(Collection<Pair<String,String>> categorizedProperties)
    {
        //filter by columnsToFilterAlways and columnsToFilterInitially
        List<ElementTypeConfiguration.PropertyInfo> filteredProperties
                = new ArrayList<ElementTypeConfiguration.PropertyInfo>();
        Set<String> colsToFilterAlways = new HashSet<String>(this.getColumnsToFilterAlways());
        Set<String> colsToFilterInitially = new HashSet<String>(this.getColumnsToFilterInitially());

        for(Pair<String,String> categorizedProperty : categorizedProperties)
        {
            String prop = categorizedProperty.getSecond();
            // Always-filtered columns are dropped completely; initially-filtered ones are kept but
            // marked unselected.
            if(colsToFilterAlways.contains(prop))
            {
                continue;
            }
            ElementTypeConfiguration.PropertyInfo propInfo
                    = new ElementTypeConfiguration.PropertyInfo(
                    categorizedProperty.getFirst(),
                    categorizedProperty.getSecond());

            if(colsToFilterInitially.contains(prop))
            {
                propInfo.setSelected(false);
            }

            filteredProperties.add(propInfo);
        }
        return filteredProperties;
    }

    /**
     * The display name if the configuration name equals the internal element type,
     * otherwise the configuration name.
     *
     * @return A label for the configuration
     */
    @Override
    public String toString()
    {
        if (_configurationName.equals(_internalElementType))
        {
            return this.getDisplayName();
        }
        else
        {
            return _configurationName;
        }
    }

    /**
     * Collects the column definitions for this element type
     *
     * @return the given list, with the collected definitions appended.
     * @param instance
     * @param newDefs        exclusive.
     * @param tabularEditorModel
     * @param columnInclusionCrit which special columns to include.
     *                            If unspecified, don't do this filtering.
     */
    public List<ColumnDefinition> collectPossibleColumns(
            boolean instance,
            List<ColumnDefinition> newDefs,
            TabularEditorModel tabularEditorModel,
            InclusionCriteria<ColumnDefinition> columnInclusionCrit)
    {
        String lookupType = getInternalElementType();
        // May be null, in which case columns fall back to typeless object parsers.
        GuiModelElementWrapper rootElement = getRootElement();

        // get all properties from property manager
        Collection<ElementTypeConfiguration.PropertyInfo> categorizedProperties
                = this.getCategorizedProperties(instance);

        // We collect special column definitions, which are used instead
        // of default definitions
        Set<String> specialColumnNames = new HashSet<String>();
        List<ColumnDefinition> specialColumns
                = this.getSpecialColumns(tabularEditorModel, columnInclusionCrit, lookupType, this);
        for (ColumnDefinition specialColumn : specialColumns)
        {
            specialColumnNames.add(specialColumn.getPropertyName());
        }

        for (ElementTypeConfiguration.PropertyInfo categorizedProperty : categorizedProperties)
        {
            ColumnDefinition definition
                    = this.createDefaultColumnDefinition(
                    tabularEditorModel,
                    categorizedProperty.getCategory(),
                    categorizedProperty.getPropName(),
                    rootElement);
            if (definition != null)
            {
                String prop = definition.getPropertyName();
                // A special definition replaces the default one for the same property, so the
                // default is skipped here.
                if (!specialColumnNames.contains(prop))
                {
                    newDefs.add(definition);
                    if (!categorizedProperty.isSelected())
                    {
                        definition.setEnabled(false);
                    }
                }
            }
        }

        // add special column definitions
        for (ColumnDefinition specialColumn : specialColumns)
        {
            // Special columns are inserted after the defaults, each at the position the model
            // finds for it within the list as it stands.
            int index = TabularEditorModel.findInsertionPoint(specialColumn, newDefs);
            newDefs.add(index, specialColumn);
        }


        // Runs last, so the custom definer sees the complete list, including the special columns.
        this.finalizeColumnList(lookupType, newDefs, tabularEditorModel);
        return newDefs;
    }

    /**
     * During column initialization, this allows the tabular editor to do some additional valuation
     * of the ColumnDefinition list.
     * Default implementation hands the list to the model's custom column definer.
     *
     * @param type        exclusive
     * @param columnDefs        exclusive. Contains default definitions for a column.
     * @param tabularEditorModel
     */
    protected void finalizeColumnList(String type, List<ColumnDefinition> columnDefs, TabularEditorModel tabularEditorModel)
    {
        tabularEditorModel.getCustomColumnDefiner().finalizeDefinitions(this, type, columnDefs);
    }

    /**
     * Properties for which the default definition should not be used.
     * Returns definitions for these properties.
     *
     *
     * @param columnInclusionCrit Which definitions should be considered
     * @param tabEditorModel
     * @param elType
     * @deprecated
     */
    @Deprecated
    protected List<ColumnDefinition> getSpecialColumns(
            TabularEditorModel tabEditorModel,
            InclusionCriteria<ColumnDefinition> columnInclusionCrit,
            String elType)
    {
        return getSpecialColumns(tabEditorModel, columnInclusionCrit, elType, null);
    }

    /**
     * Properties for which the default definition should not be used.
     * Returns definitions for these properties.
     *
     *
     * @param tabEditorModel
     * @param columnInclusionCrit Which definitions should be considered
     * @param elType
     * @param typeConfiguration can be null
     */
    protected List<ColumnDefinition> getSpecialColumns(
            TabularEditorModel tabEditorModel,
            InclusionCriteria<ColumnDefinition> columnInclusionCrit,
            String elType,
            ElementTypeConfiguration typeConfiguration)
    {
        List<ColumnDefinition> definitions
                = tabEditorModel.getCustomColumnDefiner().getCustomDefinitions(elType);
        List<ColumnDefinition> richTypeDefinitions
                = tabEditorModel.getCustomColumnDefiner().getCustomDefinitionsByRichType(elType, typeConfiguration);
        // Note that addAll changes the list that the definer returned.
        if(definitions == null) { definitions = richTypeDefinitions; }
        else if(richTypeDefinitions != null) {   definitions.addAll(richTypeDefinitions); }

        List<ColumnDefinition> culledDefinitions = new ArrayList<ColumnDefinition>();
        // Both sources returned null; an empty list is given back instead.
        if(definitions == null) { return culledDefinitions; }

        for(ColumnDefinition definition : definitions)
        {
            // A null criterion means every definition is kept.
            if(columnInclusionCrit != null && !columnInclusionCrit.include(definition))
            {
                continue;
            }
            culledDefinitions.add(definition);
        }
        return culledDefinitions;
    }

    /**
     * Attempts to find an element of this type.
     * @return a "root" element for determining default values.
     *         Can be null.
     */
    protected GuiModelElementWrapper getRootElement()
    {
        return GuiFacade.getGuiDataModel().getRootElement(_internalElementType);
    }

    /**
     * Factory method for creating a column definition for a property.
     *
     * @param propName        exclusive property name (external).
     * @return a definition object.
     * @param rootEl exclusive. property root. Can be null.
     */
    protected ColumnDefinition createDefaultColumnDefinition(TabularEditorModel tabEditorModel, String categoryName,
                                                             String propName,
                                                             GuiModelElementWrapper rootEl)
    {
        if(rootEl == null)
        {
            LOGGER.info("No root el defined; cannot evaluate " + propName);
        }
        ElementProperty rootProp = (rootEl != null) ? rootEl.getProperty(propName) : null;
        // If we have a sample element for this, set the parser type to the type of the property.
        TypeMultiplicity type;
        if (rootProp != null)
        {
            type = new TypeMultiplicity(rootProp.getType(), rootProp.isAggregate());
        }
        else
        {
            type = null;
        }

        return this.createDefaultColumnDefinition(tabEditorModel, categoryName, propName, type);
    }

    /**
     * Creates a default column definition for the given scenario
     * @param categoryName
     * @param propName
     * @return
     */
    public ColumnDefinition createDefaultColumnDefinition(TabularEditorModel tabEditorModel,
                                                          String categoryName,
                                                          String propName,
                                                          TypeMultiplicity type)
    {
        StringParser<?> parser;
        // Without a type, an ObjectParser is the fallback.
        if (type != null)
        {
            parser = ParserFactory.getInstance().getParser(type);
        }
        else
        {
            LOGGER.info("Creating object parser for typeless property " + propName);
            parser = new ObjectParser();
        }

        TabularPropertyHandler<?> propertyHandler = tabEditorModel.createDefaultPropertyHandler(propName, type);
        return this.createDefaultColumnDefinition(
                tabEditorModel.getTranslator().getDisplay(propName),
                propName,
                parser,
                propertyHandler,
                categoryName,
                true);
    }

    /**
     * Factory method for a column definition.
     *
     * @param parser          exclusive. Not null.
     * @param propertyHandler exclusive. Not null
     * @param propertyCategory
     * @param columnLabel     exclusive. Not null.
     * @param propName        exclusive. Not null.
     * @param enabled whether initially enabled.
     */
    protected ColumnDefinition createDefaultColumnDefinition(String columnLabel,
                                                             String propName,
                                                             StringParser<?> parser,
                                                             TabularPropertyHandler<?> propertyHandler,
                                                             String propertyCategory,
                                                             boolean enabled)
    {
        return new ColumnDefinition(columnLabel, propName, parser, propertyHandler, propertyCategory, enabled);
    }

    /**
     * Show a popup panel to allow the user to edit an element.
     * @param selectedElement exclusive. The element being edited
     * @param property exclusive. The property being edited
     * @param dataModel the data model that owns the element
     * @param tabEditor exclusive.
     */
    public void showEditPopup(GuiModelElementWrapper selectedElement,
                              String property,
                              SchedulingGuiDataModel dataModel,
                              TabularEditor tabEditor)
    {
        EditPropertiesAction.showEditPanel(
                selectedElement,
                property,
                dataModel,
                tabEditor);
    }

    //----------------------------------------------------------------------------------------------------------------
    //  Helper objects
    //----------------------------------------------------------------------------------------------------------------

    public class PropertyInfo
    {
        protected String _category;
        protected String _propName;
        /**
         * Defaults to true; only columns listed to be filtered initially are set to false.
         */
        protected Boolean _isSelected;

        public PropertyInfo(String category, String propName)
        {
            _category = category;
            _propName = propName;
            _isSelected = true;
        }

        public void setSelected(boolean selected)
        {
            _isSelected = selected;
        }

        public boolean isSelected()
        {
            return _isSelected;
        }

        public String getCategory() {
            return _category;
        }

        public String getPropName() {
            return _propName;
        }

    }
}
