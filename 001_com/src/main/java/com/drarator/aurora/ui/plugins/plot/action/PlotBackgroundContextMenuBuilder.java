/*
 * Adds items to the plot background's context menu, based on state read at the moment the menu is
 * built. If the system clipboard holds markup shapes, an Edit item pastes them through the plot's
 * markup layer, anchored at the clicked point when the menu context carries one. If the display's
 * event handler is batching, a Utility item lets the user force batching to stop.
 */
package com.drarator.aurora.ui.plugins.plot.action;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotDisplay;
import com.drarator.aurora.ui.plugins.plot.control.PlotBackgroundPopupMenuContext;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupLogic;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupShape;
import com.drarator.aurora.ui.plugins.plot.markup.actions.PasteMarkupFromClipboardAction;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.ui.view.menu.PopupMenuContext;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JMenuItem;

/**
 * Builds context menus for the plot background
 */
public class PlotBackgroundContextMenuBuilder
    implements ContextMenuBuilder {

    private final SchedulingPlotDisplay _plotDisplay;


    public PlotBackgroundContextMenuBuilder(SchedulingPlotDisplay plotDisplay) {
        _plotDisplay = plotDisplay;
    }

    /* (non-Javadoc)
     * @see com.drarator.aurora.ui.view.menu.ContextMenuBuilder#buildContextMenu(java.lang.String,
     * java.util.Collection, com.drarator.aurora.ui.view.menu.ContextMenuBuilder.ActionMap,
     * com.drarator.aurora.ui.view.menu.PopupMenuContext)
     */
    @Override
    public void buildContextMenu(String elementType,
                                 Collection<GuiModelElementWrapper> selectedElements,
                                 ActionMap actionMap, PopupMenuContext context) {

        // The clipboard is read on every build, so the paste item appears only while the current
        // contents support the markup data flavor.
        Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard()
            .getContents(this);

        if( contents.isDataFlavorSupported(MarkupShape.DATA_FLAVOR) ) {
            MarkupLogic markupLogic = _plotDisplay.getPlotPanel().getMarkupLayer().getLogic();
            // Stays null for any other context type, and the paste action then receives null as
            // its reference point.
            Point referencePoint = null;

            if (context instanceof PlotBackgroundPopupMenuContext) {
                referencePoint = ((PlotBackgroundPopupMenuContext)context)._point;
            }

            actionMap.add(Category.EDIT, new JMenuItem(new PasteMarkupFromClipboardAction(
                contents, markupLogic, referencePoint)));
        }

        if (_plotDisplay.getEventHandler().isBatching()) {
            JMenuItem forceRefresh = new JMenuItem("Force Refresh");
            forceRefresh.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The handler is fetched again when the item is clicked rather than being
                    // captured when the menu is built.
                    _plotDisplay.getEventHandler().forceStopBatching();
                }
            });
            actionMap.add(Category.UTILITY, forceRefresh);
        }
    }
}
