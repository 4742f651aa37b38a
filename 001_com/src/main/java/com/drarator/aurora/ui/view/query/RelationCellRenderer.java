/*
 * Shows each relation descriptor in a list by its display string, draws recursive relations in
 * bold, and puts the descriptor's tooltip on the list itself.
 */
package com.drarator.aurora.ui.view.query;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class RelationCellRenderer extends DefaultListCellRenderer
{
    private static final long serialVersionUID = -7464867486370971443L;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index,
            boolean isSelected, boolean cellHasFocus)
    {
        QueryRelationDescriptor relationType = (QueryRelationDescriptor)value;

        // The super call runs first because DefaultListCellRenderer resets the font from the list
        // on each call. Without that reset, bold would carry over to non-recursive cells drawn
        // later by this same reused renderer.
        super.getListCellRendererComponent(list,
                relationType != null ? relationType.getDisplayString() : null,
                index, isSelected, cellHasFocus);

        if (relationType != null)
        {
        	// recursive relations are shown in bold
        	if (relationType.getRelation() instanceof RecursiveQueryRelation) {
        		setFont(getFont().deriveFont(Font.BOLD));
        	}
        }

        String tooltip = relationType == null ? null : relationType.getTooltip();
        // The tooltip is set on the list, not on the renderer. A null descriptor or a null tooltip
        // clears it.
        list.setToolTipText(tooltip);

        return this;
    }
}
