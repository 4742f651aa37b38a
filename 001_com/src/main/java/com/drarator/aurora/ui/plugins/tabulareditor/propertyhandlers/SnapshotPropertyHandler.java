/*
 * Shows, as text, one property's value as it was stored in a named baseline, read from the
 * element's "snapshots" map. Raw values are turned into strings by their runtime type, using
 * parsers from ParserFactory. The handler is read-only: setValue ignores its input and isEditable
 * is false.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.model.elements.Snapshot;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.List;
import java.util.Map;

/**
 * Handler for a specific property of an element, inside a baseline.
 */
public class SnapshotPropertyHandler implements TabularPropertyHandler<String>
{
    private final String _baseline;
    private final String _property;
    private StringParser<Object> _dateParser;
    private StringParser<Object> _doubleParser;
    private StringParser<Object> _rsrcAssnParser;

    public SnapshotPropertyHandler(String baseline, String property) {
        _baseline = baseline;
        _property = property;
        // The three formatters are looked up once per handler and reused on each getValue.
        _dateParser = ParserFactory.getInstance().getParser(new TypeMultiplicity("SHAICalendarEntry", false));
        _doubleParser = ParserFactory.getInstance().getParser(new TypeMultiplicity(Double.class.getSimpleName(), false));
        _rsrcAssnParser = ParserFactory.getInstance().getParser(new TypeMultiplicity("ResourceAssignmentList", true));
    }

    @Override
    public String getValue(GuiModelElementWrapper element) {
        Object rawVal = getBaselineValue(element, _baseline, _property);
        String strVal = parseRawVal(rawVal);

        return strVal;
    }

    /**
     * Returns null when the element has no snapshots map or none for this baseline; the map is
     * cast without checks to String-to-Snapshot.
     */
    public static Object getBaselineValue(GuiModelElementWrapper element, String baselineName, String property) {
        Map<String , Snapshot> snapshots = (Map<String, Snapshot>) element.getPropertyValue("snapshots");
        if (snapshots == null) {
            return null;
        }
        Snapshot snapshot = snapshots.get(baselineName);
        if (snapshot == null) {
            return null;
        }
        return snapshot.getPropertyValue(property);
    }

    /**
     * Strings pass through; calendar entries, doubles and lists are formatted by their parsers,
     * any list taken as a resource assignment list. Another type fails the assertion when
     * assertions are on, and yields null otherwise.
     */
    protected String parseRawVal(Object rawVal) {
        if (rawVal == null) {
            return null;
        }
        if (rawVal instanceof String) {
            return (String) rawVal;
        }
        else if (rawVal instanceof ShaiCalendar) {
            return _dateParser.format(rawVal, null);
        }
        else if (rawVal instanceof Double) {
            return _doubleParser.format(rawVal, null);
        }
        else if (rawVal instanceof List) {
            return _rsrcAssnParser.format(rawVal, null);
        }
        else {
            assert false;
        }
        return null;
    }


    @Override
    public void setValue(GuiModelElementWrapper element, String value) {
    }

    @Override
    public String getHandledProperty() {
        return "snapshots";
    }

    @Override
    public TypeMultiplicity getValueType() {
        return new TypeMultiplicity(String.class.getSimpleName(), false);
    }

    @Override
    public boolean isEditable(GuiModelElementWrapper element) {
        return false;
    }

    @Override
    public void beginBatchElementChange() { }

    @Override
    public void completeBatchElementChange() { }
}
