package com.drarator.aurora.ui.plugins.tabulareditor;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.drarator.aurora.domain.temporal.filehandler.filer.TemporalFileManager;
import com.drarator.aurora.filing.filer.DirectDispatchFileManager;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.tabulareditor.criteria.TabularColumnFilter;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularPropertyHandler;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A column definition is the definition of a column. 
 * <p>
 * Each column definition maps to a single property of the column elements, and effectively 
 * defined a column (i.e. a list of properties). All tabular editors must be defined using
 * column definitions.
 * <p>
 * Column definitions can be cloned.
 * <p>
 * Column definitions extends Externalizable to allow storing and loading of column definitions
 * as part of the _columnMap property of tabular editors.
 */
public class ColumnDefinition implements Externalizable, Cloneable {

    // <editor-fold defaultstate="collapsed" desc="Properties">
    private static final Logger LOGGER = LoggerFactory.getLogger(ColumnDefinition.class);
    /**
     * Externalizable ignores this UID for the field layout; compatibility depends only on the
     * exact order of reads and writes in readExternal and writeExternal.
     */
    private static final long serialVersionUID = 8974562L;
    private String _customColumnName;
    private String _visiblePropertyName;
    private String _propertyName;
    private int _desiredIndex = -1;
    private String _propertyCategory;
    private boolean _enabled;
    private int _maxNumberOfLines;
    private CriteriaModel _colorCriteriaModel;
    private boolean _hideContent;
    private boolean _useAbbreviatedColumnName;
    private String _abbreviatedColumnName;
    private boolean _frozen;
    /**
     * Transient fields are never written, so after readExternal the parser, property handler and
     * id stay null until reconstitute fills them from a live definition.
     */
    transient private StringParser<?> _parser;
    transient private TabularPropertyHandler<?> _propertyHandler;
    transient private Long _id;
    /**
     * Manipulators are transient and not restored by readExternal, so a deserialized instance has
     * this map null. Only a constructed or cloned one has a map.
     */
    transient private Map<String, ColumnManipulator> _manipulators = Maps.newHashMap();
    /**
     * Not written by writeExternal, so a loaded definition always reports manipulators as not
     * installed.
     */
    private boolean _areManipulatorsInstalled = false;
    // </editor-fold>

    public ColumnDefinition() {
        _maxNumberOfLines = 1;
        _colorCriteriaModel = null;
        _frozen = false;
    }

    /**
     * Constructs a new column definition for the element property with the given 
     * propertyName (i.e for the property whose name is identified by propertyName).
     * 
     * @param propertyName      The name of the element property for which the 
     *                          column definition is for.
     * @param parser            The {@link StringParser} to be used with this definition
     * @param propertyHandler   The {@link TabularPropertyHandler} to be used with this definition
     * @param propertyCategory  The <code>String</code> identifier of this definition's category
     * @param enabled           True if this definition is enabled
     */
    public ColumnDefinition(String propertyName, StringParser<?> parser, TabularPropertyHandler<?> propertyHandler, String propertyCategory, boolean enabled) {
        this(propertyName, propertyName, parser, propertyHandler, propertyCategory, enabled);
    }

    /**
     * Constructs a new column definition for the element property with the 
     * given propertyName (i.e for the property whose name is identified by propertyName).
     * A name may also be given to the column that represents this definition, and 
     * a {@link StringParser}, {@link TabularPropertyHandler}, column category identifier and state
     * are to be associated with tis column definition.
     *
     * @param columnName         The represented column's name.
     * @param propertyName       See {@link #ColumnDefinition(String, StringParser, TabularPropertyHandler, String, boolean)}.
     * @param parser             See {@link #ColumnDefinition(String, StringParser, TabularPropertyHandler, String, boolean)}.
     * @param propertyHandler    See {@link #ColumnDefinition(String, StringParser, TabularPropertyHandler, String, boolean)}.
     * @param propertyCategory   See {@link #ColumnDefinition(String, StringParser, TabularPropertyHandler, String, boolean)}.
     * @param enabled            True if this definition is enabled.
     */
    public ColumnDefinition(String columnName, String propertyName, StringParser<?> parser, TabularPropertyHandler<?> propertyHandler, String propertyCategory, boolean enabled) {
        _visiblePropertyName = columnName;
        _propertyName = propertyName;
        _parser = parser;
        _propertyHandler = propertyHandler;
        _propertyCategory = propertyCategory;
        _enabled = enabled;
        _maxNumberOfLines = 1;
        _colorCriteriaModel = null;
        _hideContent = false;
        _useAbbreviatedColumnName = false;
        _frozen = false;
    }

    //<editor-fold defaultstate="collapsed" desc="Is Editable">
    /**
     * Returns true if the values defined by this definition are "editable"(i.e. modifiable
     * by an end user). 
     * 
     * @return  true if the values defined by this definition  are "editable"(i.e.
     *          modifiable by an end user).
     */
    public boolean isEditable() {
        return true;
    }

    /**
     * Returns true if the given element's value for this column is "editable"(i.e. modifiable
     * by an end user). The default implementation simply calls isEditable(). Subclasses may
     * implement alternative logic.
     * 
     * @param id    The identifier of the element for which to check whether the column value
     *              is editable.
     * @return      True if the given element's value for this column is "editable"(i.e. modifiable
     *              by an end user).
     */
    public boolean isEditable(Identifier id) {
        return isEditable();
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Get/Set">
    /**
     * @param columnName The name of the column represented by this definition.
     */
    public void setColumnName(String columnName) {
        _visiblePropertyName = columnName;
    }

    /**
     * @return  The name of the column represented by this definition.
     */
    public String getColumnName() {
        // A custom name wins over the visible property name. It is null whenever it would equal
        // the visible name.
        return _customColumnName != null ? _customColumnName : _visiblePropertyName;
    }

    public void setVisiblePropertyName(String columnName) {
        _visiblePropertyName = columnName;
    }

    public String getVisiblePropertyName() {
        return _visiblePropertyName;
    }

    public void setCustomColumnName(String customName) {
        _customColumnName = customName;

        // A custom name equal to the visible name is dropped, so hasCustomColumnName stays false
        // when the user restores the default name.
        if (Objects.equal(_customColumnName, _visiblePropertyName)) {
            _customColumnName = null;
        }
    }

    /**
     * @return true if a custom column name ({@link #_customColumnName}) has been
     * provided to this column definition instance. If false is returned it means
     * that this column definition is currently referring to the "actual" property name.
     */
    public boolean hasCustomColumnName() {
        if (_customColumnName != null) {
            return true;
        }
        return false;
    }

    /**
     * @return The name of the property represented by this column definition.
     */
    public String getPropertyName() {
        return _propertyName;
    }

    /**
     * @param propertyName The name of the property represented by this column definition.
     */
    public void setPropertyName(String propertyName) {
        _propertyName = propertyName;
    }

    /**
     * @return The category identifier (in String form) of the category of this 
     * column definition.
     */
    public String getPropertyCategory() {
        return _propertyCategory;
    }

    /**
     * @param propertyCategory The String identifier of the category of the column 
     * definition.
     */
    protected void setPropertyCategory(String propertyCategory) {
        _propertyCategory = propertyCategory;
    }

    /**
     * @return The parser to be used with this column definition.
     */
    public <T> StringParser<T> getParser() {
        // Unchecked cast: the caller picks T, and a wrong choice only fails later when a value is
        // used.
        return (StringParser<T>) _parser;
    }

    public <T> Comparator<T> getComparator(TabularParserContext parserContext) {
        // With no parser, values are compared as Comparables. Cells that are not mutually
        // Comparable fail when sorting.
        if (getParser() == null) {
            return (Comparator<T>) StringParser.COMPARABLE_COMPARATOR;
        }
        return this.<T>getParser().getComparator(parserContext);
    }

    /**
     * @param parser The parser to be used with this column definition.
     */
    public void setParser(StringParser<?> parser) {
        _parser = parser;
    }

    /**
     * @return The property handler to be used by this definition's column.
     */
    public <T> TabularPropertyHandler getPropertyHandler() {
        return (TabularPropertyHandler<T>) _propertyHandler;
    }

    public void setPropertyHandler(TabularPropertyHandler<?> propertyHandler) {
        _propertyHandler = propertyHandler;
    }

    /**
     * @param desiredIndex The index into which the column represented by this definition
     * would like to be inserted.
     */
    public void setDesiredIndex(int desiredIndex) {
        _desiredIndex = desiredIndex;
    }

    /**
     * @return The index into which the column represented by this definition
     * would like to be inserted.
     */
    public int getDesiredIndex() {
        return _desiredIndex;
    }

    /**
     * @return True if the column represented by this definition is enabled.
     */
    public boolean isEnabled() {
        return _enabled;
    }

    /**
     * True if the column represented by this definition is enabled.
     */
    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    /**
     * The identifier is the raw property name, not the display name. Maps keyed by it, such as the
     * one used by reconstitute, must use the same key.
     */
    public String getColumnIdentifier() {
        return _propertyName;
    }

    /**
     * Set the maximum number of lines allowed for this Column.
     * 
     * @param lines The maximum number of lines.
     */
    public void setMaxNumberOfLines(int lines) {
        _maxNumberOfLines = lines;
    }

    public int getMaxNumberOfLines() {
        return _maxNumberOfLines;
    }

    public CriteriaModel getColorCriteriaModel() {
        return _colorCriteriaModel;
    }

    public void setColorCriteriaModel(CriteriaModel criteriaModel) {
        _colorCriteriaModel = criteriaModel;
        // Rebinds every filter in the model to this definition. A model holding a filter other
        // than TabularColumnFilter is rejected with IllegalStateException.
        reconcileReferences();
    }

    public void setHideCellContent(boolean hideContent) {
        _hideContent = hideContent;
    }

    public boolean isHideCellContent() {
        return _hideContent;
    }

    public void setUseAbbreviatedColumnName(boolean abbreviatedColumn) {
        _useAbbreviatedColumnName = abbreviatedColumn;
    }

    public boolean isUseAbbreviatedColumnName() {
        return _useAbbreviatedColumnName;
    }

    public void setAbbreviatedColumnName(String abbreviatedName) {
        _abbreviatedColumnName = abbreviatedName;
    }

    public String getAbbreviatedColumnName() {
        return _abbreviatedColumnName;
    }

    /**
     * @return true if frozen column.
     */
    public boolean isFrozen() {
        return _frozen;
    }

    public void setFrozen(boolean frozen) {
        _frozen = frozen;
    }

    //</editor-fold>
    /**
     * Returns true if all of the definition's main properties are equal, except for 
     * the enabled state.
     * 
     * @param other The column definition to be checked
     * @return      true if all of the definition's main properties are equal.
     */
    @Override
    public boolean equals(Object other) {
        // A definition still missing its name, parser or handler, for example one just
        // deserialized, is never equal to anything but itself.
        if (other == this) {
            return true;
        }
        if (other != null && other instanceof ColumnDefinition
                && _propertyName != null && _visiblePropertyName != null && _parser != null && _propertyHandler != null) {

            ColumnDefinition otherDef = (ColumnDefinition) other;
            // Category, desired index, enabled, hidden content, abbreviation text and color model
            // are left out, so definitions differing only in those still compare equal. hashCode
            // uses only the property name, which equal definitions share.
            if (Objects.equal(_propertyName, otherDef._propertyName)
                    && Objects.equal(_visiblePropertyName, otherDef._visiblePropertyName)
                    && Objects.equal(_parser, otherDef._parser)
                    && Objects.equal(_propertyHandler, otherDef._propertyHandler)
                    && Objects.equal(_customColumnName, otherDef._customColumnName)
                    && _maxNumberOfLines == otherDef._maxNumberOfLines
                    && _frozen == otherDef._frozen
                    && _useAbbreviatedColumnName == otherDef._useAbbreviatedColumnName) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_propertyName);
    }

    /**
     * Fills in a missing parser and property handler from the definition in the given
     * map that has the same column identifier.
     * @param identifierToColumnMap
     */
    protected void reconstitute(Map<String, ColumnDefinition> identifierToColumnMap) {
        // Only parser and handler are copied, and only when null, so values already set on this
        // definition are kept.
        ColumnDefinition possible = identifierToColumnMap.get(getColumnIdentifier());

        if (possible != null) {
            if (_parser == null) {
                _parser = possible._parser;
            }
            if (_propertyHandler == null) {
                _propertyHandler = possible._propertyHandler;
            }
        }
    }

    public boolean isValid() {
        // Validity only checks for a property handler. A null parser is still valid and falls back
        // to the Comparable comparator.
        if (_propertyHandler != null) {
            return true;
        }
        else {
            return false;
        }
    }

    public void setManipulatorsInstalled() {
        _areManipulatorsInstalled = true;
    }

    public boolean areManipulatorsInstalled() {
        return _areManipulatorsInstalled;
    }

    public void installManipulator(String key, ColumnManipulator manipulator) {
        _manipulators.put(key, manipulator);
    }

    public void removeManipulator(String key) {
        _manipulators.remove(key);
    }

    public Collection<ColumnManipulator> getManipulators() {
        // This is a live view: later installs and removals show through it, and removing from it
        // changes the map.
        return _manipulators.values();
    }

    @Override
    public ColumnDefinition clone() {
        ColumnDefinition clone = null;
        try {
            // super.clone is shallow, so the clone shares the parser and handler with the
            // original. The manipulator map and the color model are copied.
            clone = (ColumnDefinition) super.clone();
            if (_manipulators != null) {
                clone._manipulators = Maps.newHashMap(_manipulators);
            }

            //We don't maintain a reference to the element's persistent Id when 
            //deep-copying.
            clone._id = null;

            // Deep copy the color criteria model
            if (_colorCriteriaModel != null) {
                // Goes through the setter so the cloned filters are rebound to the clone, not to
                // this definition.
                clone.setColorCriteriaModel((CriteriaModel) _colorCriteriaModel.clone());
            }

        }
        catch (CloneNotSupportedException e) {
            // Only reachable if Cloneable is dropped from the class, in which case null is
            // returned.
            e.printStackTrace();
        }
        return clone;
    }

    @Override
    public String toString() {
        return String.format("%s[%s]", getClass().getSimpleName(), getColumnIdentifier());
    }

    //<editor-fold defaultstate="collapsed" desc="Externalizable">
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

        // The read order must match writeExternal field for field. Any new field must go at the
        // same spot in both methods.
        _visiblePropertyName = (String) in.readObject();
        // Always read, while writeExternal leaves it out when saving for version 39 or before.
        // Such a stream can only be read by a reader that does not expect this field.
        _customColumnName = (String) in.readObject();
        _propertyName = (String) in.readObject();
        _desiredIndex = in.readInt();
        _propertyCategory = (String) in.readObject();
        _enabled = in.readBoolean();
        _colorCriteriaModel = (CriteriaModel) in.readObject();
        _abbreviatedColumnName = (String) in.readObject();
        _hideContent = in.readBoolean();
        _useAbbreviatedColumnName = in.readBoolean();
        _frozen = in.readBoolean();
        // Runs after the color model is read so its filters point at this instance rather than
        // whatever they held when written.
        reconcileReferences();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {

        out.writeObject(_visiblePropertyName);
        // The custom column name is left out when saving for a previous version up to "39"
        if (!FileManager.SAVE_FOR_PREV_REV || !TemporalFileManager.isVersionEqualOrBefore(DirectDispatchFileManager.PREV_VERSION, "39")) {
            out.writeObject(_customColumnName);
        }
        out.writeObject(_propertyName);
        out.writeInt(_desiredIndex);
        out.writeObject(_propertyCategory);
        out.writeBoolean(_enabled);
        out.writeObject(_colorCriteriaModel);
        out.writeObject(_abbreviatedColumnName);
        out.writeBoolean(_hideContent);
        out.writeBoolean(_useAbbreviatedColumnName);
        out.writeBoolean(_frozen);
    }

    private void reconcileReferences() {

        // With no color model there is nothing to rebind and no check is made.
        if (_colorCriteriaModel != null) {
            for (BasicFilter filter : _colorCriteriaModel.collectAllFilters(true)) {
                if (!(filter instanceof TabularColumnFilter)) {
                    throw new IllegalStateException(new StringBuilder("Can only load TabularColumnFilter. Found: ")
                            .append(filter).toString());
                }
                ((TabularColumnFilter) filter).reconcileReferences(this);
            }
        }
    }

    /**
     * Completes loading of the color model against the editor's column-filtration context. It is a
     * separate step because readExternal has no editor to pass.
     */
    public void finalizeLoad(TabularEditor editor) {


        if (_colorCriteriaModel != null) {
            _colorCriteriaModel.finalizeLoad(editor.getTabularColumnFiltrationContext());
        }
    }
    //</editor-fold>
}
