package com.drarator.aurora.ui.view.helpers;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Popup listener for a combo box that widens its drop-down list to the widest item, so long items
 * are not cut off; the list never becomes narrower than the combo box itself.
 */
public class WiderDropdownMenuComboBoxDecorator implements PopupMenuListener
{
    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        // Sources other than a combo box are ignored, so the listener does nothing if it is added
        // elsewhere.
        if (!(e.getSource() instanceof JComboBox))
        {
            return;
        }
        final JComboBox<?> comboBox = (JComboBox<?>) e.getSource();
        // The popup of a Basic-look combo box is its first accessible child. A look and feel whose
        // child is something else is left alone.
        Object child = comboBox.getAccessibleContext().getAccessibleChild(0);
        if (!(child instanceof BasicComboPopup))
        {
            return;
        }
        final BasicComboPopup popup = (BasicComboPopup) child;
        // The popup sets its size to the combo box's width while it is being shown, so the
        // widening is done once that is over.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                widen(comboBox, popup);
            }
        });
    }

    private void widen(JComboBox<?> comboBox, BasicComboPopup popup)
    {
        if (!popup.isVisible())
        {
            return;
        }
        JList<Object> list = popup.getList();
        JScrollPane scroller = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, list);
        if (scroller == null)
        {
            return;
        }

        int width = getWidestItem(list);
        // The scroll bar only shows when there are more items than visible rows, so its width is
        // added only then.
        if (scroller.getVerticalScrollBar() != null && comboBox.getItemCount() > comboBox.getMaximumRowCount())
        {
            width += scroller.getVerticalScrollBar().getPreferredSize().width;
        }
        Insets scrollerInsets = scroller.getInsets();
        width += scrollerInsets.left + scrollerInsets.right;
        // The list never narrows. If the widest item already fits, the popup keeps the combo box's
        // width.
        if (width <= scroller.getWidth())
        {
            return;
        }

        // Preferred, minimum and maximum sizes are all pinned, so the scroller takes exactly this
        // width. The height stays as it is.
        Dimension scrollSize = new Dimension(width, scroller.getHeight());
        scroller.setPreferredSize(scrollSize);
        scroller.setMaximumSize(scrollSize);
        scroller.setMinimumSize(scrollSize);

        Insets popupInsets = popup.getInsets();
        popup.setPopupSize(width + popupInsets.left + popupInsets.right, popup.getHeight());
    }

    private static int getWidestItem(JList<Object> list)
    {
        ListModel<Object> model = list.getModel();
        ListCellRenderer<? super Object> renderer = list.getCellRenderer();
        int widest = 0;
        for (int i = 0; i < model.getSize(); i++)
        {
            // Each item is rendered unselected and unfocused only to measure its preferred width.
            // An empty model gives 0.
            Component c = renderer.getListCellRendererComponent(list, model.getElementAt(i), i, false, false);
            widest = Math.max(widest, c.getPreferredSize().width);
        }
        return widest;
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
        // the width is worked out anew each time the list opens
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e)
    {
        // nothing to undo: the widening only lasts while the list is open
    }
}
