/*
 * Offers the options parsed from the constraint string as list choices; getChoices returns null
 * until setConstraint has run.
 */
package com.drarator.aurora.ui.view.dynamicslots;

public class CompoundEnumerationWidget extends ListSelectionWidget {
    private static final long serialVersionUID = 1L;
    String[] _options;

    @Override
    public void setConstraint(String constraint) {
        _options = EnumerationParser.getEnumerationOptions(constraint);
    }

    @Override
    protected Object[] getChoices() {
        return _options;
    }

}
