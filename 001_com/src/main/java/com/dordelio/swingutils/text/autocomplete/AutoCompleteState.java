/*
 * Holds the highlighted autocomplete option and tells listeners, registered per property name,
 * about highlight and selection changes. Highlighting stores the option and then fires. Selecting
 * stores nothing; it only fires an event that wraps the option and how it was chosen.
 */
package com.dordelio.swingutils.text.autocomplete;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Maintains text autocomplete component state.
 */
class AutoCompleteState {

    static final String HIGHLIGHTED_AUTO_COMPLETE_OPTION_PROPERTY = "highlighted_auto_complete_option";
    static final String AUTO_COMPLETE_OPTION_SELECTION_PROPERTY = "auto_complete_option_selection";

    private AutoCompleteOption highlightedAutoCompleteOption;
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    AutoCompleteOption getHighlightedAutoCompleteOption() {
        return highlightedAutoCompleteOption;
    }

    void highlightAutoCompleteOption(AutoCompleteOption autoCompleteOption) {
        highlightedAutoCompleteOption = autoCompleteOption;
        // Passing null as the old value makes every call fire, even when the same option is
        // highlighted again.
        propertyChangeSupport.firePropertyChange(HIGHLIGHTED_AUTO_COMPLETE_OPTION_PROPERTY, null, autoCompleteOption);
    }

    void selectAutoCompleteOption(AutoCompleteOption autoCompleteOption,
            AutoCompleteOptionSelection.HowSelected howSelected) {
        // A new selection object is built for each call, so each selection reaches listeners.
        propertyChangeSupport.firePropertyChange(AUTO_COMPLETE_OPTION_SELECTION_PROPERTY, null,
                new AutoCompleteOptionSelection(autoCompleteOption, howSelected));
    }

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }
}
