package com.drarator.aurora.ui.view.table;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * A Table Header that shows tooltips
 * 
 */
public class ToolTipTableHeader extends JTableHeader {
    
    protected JTable _client;

    public ToolTipTableHeader(JTable client, TableColumnModel columnModel) {
        super(columnModel);
        _client = client;
        // Columns cannot be dragged into a new order in this header.
        reorderingAllowed = false;
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        //Get the event location
        Point p = e.getPoint();
        //Locate the column under this location
        int index = _client.getColumnModel().getColumnIndexAtX(p.x);
        //No column under the pointer
        if (index == -1) {
            return null;
        }
        //Get the real table column
        int realIndex = _client.getColumnModel().getColumn(index).getModelIndex();

        // getColumnName treats its argument as a view index, so after columns move the tooltip can
        // name a different column.
        return _client.getColumnName(realIndex);
    }
}
