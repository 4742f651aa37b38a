package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.stringparser.CalendarParser;

/**
 * A {@link ParsedFieldWidget} for dates (SHAICalendar values), parsed and formatted by a
 * {@link CalendarParser}. As with {@link DatePanelWidget}, the flag says whether the infinite dates
 * are offered; without it the parser is held to finite dates whatever the type's constraint says.
 */
public class ParsedCalendarFieldWidget extends ParsedFieldWidget {

    private static final long serialVersionUID = 1L;

    private static final String FINITE = "finite";

    protected final boolean _showInfinity;

    public ParsedCalendarFieldWidget() {
        this(true);
    }

    public ParsedCalendarFieldWidget(boolean showInfinity) {
        super();
        _showInfinity = showInfinity;
        // Replaces whatever parser the superclass set up with a calendar parser.
        _parser = createParser();
        // Applies the finite limit at once when infinite dates are not shown.
        setConstraint(null);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static com.drarator.aurora.ui.logic.stringparser.StringParser<Object> createParser() {
        return (com.drarator.aurora.ui.logic.stringparser.StringParser) new CalendarParser();
    }

    @Override
    public void setType(TypeMultiplicity type) {
        super.setType(type);
        if (!((Object) _parser instanceof CalendarParser)) {
            // the factory's parser for the type is not a calendar parser: dates are parsed anyway
            _parser = createParser();
            if (type != null) {
                _parser.setType(type);
            }
            // The new parser needs the type's constraint applied again.
            setConstraint(type == null ? null : type.getConstraint());
        }
    }

    @Override
    protected void setConstraint(String constraint) {
        // Without infinity, the constraint is always "finite" and any other constraint is dropped.
        super.setConstraint(_showInfinity ? constraint : FINITE);
    }
}
