/*
 * Makes NavigableElementWidget single-selection by setting its flag after the superclass
 * constructor runs.
 */
package com.drarator.aurora.ui.view.dynamicslots;

public class SingletonNavigableElementWidget extends NavigableElementWidget {

    private static final long serialVersionUID = 1L;

    public SingletonNavigableElementWidget() {
        super();
        _isSingleSelection = true;
    }

}
