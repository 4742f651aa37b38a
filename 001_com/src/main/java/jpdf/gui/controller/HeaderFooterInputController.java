package jpdf.gui.controller;

import jpdf.gui.component.PrintParameterMarkerToolBarPanel;

/**
 * A controller with text inputs for a page header or footer, into which print parameter markers
 * can be inserted.
 */
public interface HeaderFooterInputController {

    /**
     * Lets the tool bar panel know which of the inputs has the focus, so that it inserts its
     * markers there.
     * @param theToolBarPanel the print parameter marker tool bar panel.
     */
    public void addInputFocusListener(PrintParameterMarkerToolBarPanel theToolBarPanel);
}
