/*
 * Swing component built from a property name, a type and candidate values, none of which its
 * constructor keeps.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

import javax.swing.JComponent;

public class SinglePropertyFilterView extends JComponent
{
    private static final long serialVersionUID = -6272248959202647663L;

    public SinglePropertyFilterView(String property, TypeMultiplicity type, Object[] possibleValues)
    {

    }
}
