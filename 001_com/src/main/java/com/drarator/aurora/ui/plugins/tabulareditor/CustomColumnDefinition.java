package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.stringparser.CustomizableElementParser;
import com.drarator.aurora.ui.logic.stringparser.IdentifierParser;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularPropertyHandler;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A custom column definition is a column definition whose values are derived from
 * the values of another column. In practice this means that custom columns make
 * use of {@link CustomizableElementParser} to re-use the (property) values 
 * of a "parent" column and apply a "field" extraction, or calculation, on those
 * values.
 * <p>
 * Derived values are read-only.
 * <p>
 * CustomColumnDefinition then also extends ColumnDefintion to also maintain a 
 * "field" property, which is passed on to the underlying parser.
 */
public class CustomColumnDefinition extends ColumnDefinition {

    // <editor-fold defaultstate="collapsed" desc="PROPERTIES">

    private static final long serialVersionUID = 73232683428092395L;
    private static final Logger LOGGER = LoggerFactory.getLogger(CustomColumnDefinition.class);
    private String _customField;
    /**
     * Guards against adding the ".field" suffix twice. It is not written by writeExternal, so a
     * loaded instance adds it again in reconstitute.
     */
    private boolean _columnNameContextualized =
            false;
    //</editor-fold>

    public CustomColumnDefinition() {
    }

    /**
     * Create a new custom column definition based on the given <code>model</code>
     * column definition. This means this custom column definition instance will
     * reuse <code>model</code>'s property name, parser, property handler, and 
     * display name. <code>customField</code> and <code>propertyCategory</code> 
     * must be also provided.
     *
     * @param model             The model to base this custom definition on
     * @param propertyCategory  The identifier (in string form) of this column 
     *                          definition's category.
     * @param customField       The cloned column's "field" (i.e. the actual logic
     *                          to be used, through the underlying parser).
     * @param enabled           True if this custom column definition is enabled.
     */
    public CustomColumnDefinition(ColumnDefinition model, String propertyCategory, String customField, boolean enabled) {
        // Use our usual inherited constructor, passing in basics from the cloned-
        // column.
        super(model.getColumnName(), model.getPropertyName(), model.getParser(), model.getPropertyHandler(), propertyCategory, enabled);

        _customField = customField;
        // Needs the model's parser to be a CustomizableElementParser. Otherwise a
        // ClassCastException is thrown here, and a null parser throws NullPointerException.
        // Cloning keeps the model column's parser unchanged.
        CustomizableElementParser<?> customParser = getParser().clone();
        customParser.setCustomField(customField);

        // Identifier parsing is turned off for derived columns.
        if (customParser instanceof IdentifierParser) {
            ((IdentifierParser) customParser).setCanParse(false);
        }
        setParser(customParser);

        // Now that we've reused everything from the cloned-column and specified
        // our new specialization (i.e. the "field"), give this definition an
        // extended name: the column name and the display name of the field,
        // separated by a dot.

        TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator(); // TODO: take into acocunt element type manager?
        // For example, column "Size" with field display "Max" becomes "Size.Max". Built from
        // getColumnName, so any custom name of the model is used.
        setVisiblePropertyName(String.format("%s.%s", getColumnName(), translator.getDisplay(customField)));
        _columnNameContextualized = true;

        // Now, until we get to designed UI for this thing let's just put it in
        // a category, and enable it.

        setPropertyCategory(propertyCategory);
        setEnabled(enabled);
    }

    @Override
    public boolean isEditable() {
        // Derived values are read-only, so isEditable(Identifier) also returns false.
        return false;
    }

    //<editor-fold defaultstate="collapsed" desc="Get/Set">
    @Override
    public <T> CustomizableElementParser<T> getParser() {
        // Raw cast: fails when the call is made if a non-customizable parser was set through
        // setParser.
        return (CustomizableElementParser) super.getParser();
    }

    @Override
    public String getColumnIdentifier() {
        // For example, property "size" with field "max" gives "size.max". This is distinct from
        // the base column's identifier, so both can live in one map.
        return String.format("%s.%s", super.getColumnIdentifier(), _customField);
    }

    //</editor-fold>
    @Override
    public CustomColumnDefinition clone() {
        // The base clone already copied the color model. The parser is also copied so that a
        // setCustomField on the clone does not change the original.
        CustomColumnDefinition clone = (CustomColumnDefinition) super.clone();
        if (getParser() != null) {
            clone.setParser(getParser().clone());
        }
        return clone;
    }

    //TODO: refactor with longer code + comments
    @Override
    protected void reconstitute(Map<String, ColumnDefinition> identifierToColumnMap) {
        // Looks up by property name, not by getColumnIdentifier, so it finds the base column. Its
        // own "prop.field" key would only match another custom column.
        ColumnDefinition possible = identifierToColumnMap.get(getPropertyName());

        if (possible != null) {
            if (getParser() == null) {
                if (possible.getParser() instanceof CustomizableElementParser) {
                    CustomizableElementParser<Object> customParser =
                            (CustomizableElementParser) possible.getParser().clone();

                    // The parser is cloned before the field is set so the base column's parser
                    // keeps no custom field.
                    customParser.setCustomField(_customField);

                    setParser(customParser);
                }
                else {
                    LOGGER.warn(String.format("Could not find suitable parser for property %s (for use with %s)",
                            getPropertyName(), getColumnIdentifier()));
                }
            }
            if (getPropertyHandler() == null) {
                setPropertyHandler(possible.getPropertyHandler());
            }
        }

        // Needed after loading, since the suffix flag is not saved. The saved visible name may
        // already carry a suffix.
        if (!_columnNameContextualized) {
            TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator();
            setVisiblePropertyName(String.format("%s.%s", getColumnName(), translator.getDisplay(_customField)));
            _columnNameContextualized = true;
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Externalizable">
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // Read after all base fields because writeExternal writes it after super. Both orders must
        // stay aligned.
        _customField = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(_customField);
    }
    //</editor-fold>
}
