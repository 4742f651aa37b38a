/*
 * Predicate that decides whether a Classifiable passes the currently selected Classification, and
 * tells registered listeners whenever that selection changes. The no-argument constructor starts
 * at UNFILTERED, so every non-null object passes until setClassification is called.
 */
package com.drarator.aurora.ui.logic.classification;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.List;

public class ClassificationFilter
        implements Predicate<Classifiable> {

    private Classification _filter;

    /**
     * Listeners are called in registration order; duplicates are kept and are notified once per
     * registration.
     */
    private final List<ClassificationFilterListener> _listeners = new ArrayList<ClassificationFilterListener>();

    public ClassificationFilter() {
        this(Classification.UNFILTERED);
    }

    public ClassificationFilter(Classification initialValue) {
        _filter = initialValue;
    }

    /**
     * Listeners are notified on every call, even when the new value equals the old one, and only
     * after the field is updated, so getClassification already returns the new value inside a
     * callback.
     */
    public void setClassification(Classification filter) {
        this._filter = filter;
        //
        //  Notify listeners.
        //
        for (ClassificationFilterListener listener : _listeners) {
            listener.filterChanged(filter);
        }
    }

    public Classification getClassification() {
        return _filter;
    }

    /**
     * Example: with the filter set to a registry entry named 'Red', a value 'Red' passes, a
     * match-all value passes and null fails; with UNCATEGORIZED only null passes, even a match-all
     * value fails.
     */
    public boolean evaluate(Classification value) {
        if (_filter == null || Classification.UNFILTERED.equals(_filter)) {
            //
            //  If nothing is marked, then nothing is filtered.
            //
            return true;
        } else if (Classification.UNCATEGORIZED.equals(_filter)) {
            if (value == null) {
                //
                //  If the filter is 'uncategoried' then
                //  only null returns true.
                //
                return true;
            } else {
                return false;
            }
        } else if (value != null && value.isMatchAll()) {
            //
            //  Matchall always matches.
            //
            return true;
        } else {
            //
            //  None of the special-cased conditions are true, so we
            //  fall back to testing for equality.
            //
            return _filter.equals(value);
        }
    }

    @Override
    public boolean apply(Classifiable o) {
        // A null object never passes, even when the filter is off.
        if (o != null && evaluate(o.getClassification())) {
            return true;
        } else {
            return false;
        }
    }

    public void addListener(ClassificationFilterListener listener) {
        _listeners.add(listener);
    }

    public void removeListener(ClassificationFilterListener listener) {
        _listeners.remove(listener);
    }
}
