/*
 * Handles mouse input on the tabs of a document pane's tab group. A popup trigger opens a context
 * menu for the tab under the pointer. A left press records every tab's bounds. A left drag inside
 * the tab strip moves the selected tab to the tab under the pointer, and a drag anywhere else goes
 * to the pane's helper in pane coordinates. The pane and helper are looked up lazily on press,
 * enter or exit, and `dispose` drops them. Reordering needs a prior press, because only
 * `mousePressed` fills the bounds.
 */
package com.jidesoft.document;

import com.jidesoft.plaf.JideTabbedPaneUI;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

class DocumentTabMouseHandler extends MouseInputAdapter implements SwingConstants {

    private JComponent com;

    private DocumentPane documentPane;

    private c handler;

    /**
     * Snapshot of each tab's rectangle taken at press time; drag hit testing uses these rather
     * than live bounds, and while it is null no reorder happens.
     */
    private Rectangle[] tabBounds;

    /**
     * Only ever cleared here, in `mouseReleased`; while true, a release is consumed without
     * reaching the helper.
     */
    private boolean dragging;

    public DocumentTabMouseHandler(JComponent component) {
        dragging = false;
        com = component;
    }

    /**
     * Releases every reference held by this listener.
     */
    public void dispose() {
        com = null;
        documentPane = null;
        tabBounds = null;
        handler = null;
    }

    @Override
    public void mousePressed(MouseEvent mouseevent) {
        // Swing raises the popup trigger on press on some platforms and on release on others,
        // hence the same check in `mouseReleased` and `mouseClicked`.
        if (mouseevent.isPopupTrigger()) {
            showPopupMenu(mouseevent);
            return;
        }
        if (!SwingUtilities.isLeftMouseButton(mouseevent)) {
            return;
        }
        if (documentPane == null) {
            // The lazy lookup assumes the parent is a `DocumentPane`; the cast throws otherwise.
            documentPane = (DocumentPane) com.getParent();
            handler = documentPane.d();
        }
        if (documentPane == null) {
            return;
        }
        if (!documentPane.isReorderAllowed()) {
            return;
        }
        TdiGroup tdigroup = (TdiGroup) com;
        // Passes the index of the tab under the press, which is negative when the press misses
        // every tab.
        handler.a(documentPane, tdigroup, tdigroup.getUI().tabForCoordinate(tdigroup, mouseevent.getX(), mouseevent
                        .getY()));
        // remember the tab bounds at press time for hit testing while dragging
        tabBounds = new Rectangle[tdigroup.getTabCount()];
        for (int i = 0; i < tabBounds.length; i++) {
            tabBounds[i] = tdigroup.getUI().getTabBounds(tdigroup, i);
        }
    }

    @Override
    public void mouseDragged(MouseEvent mouseevent) {
        Component component;

        if (!SwingUtilities.isLeftMouseButton(mouseevent)) {
            return;
        }
        if (documentPane == null) {
            return;
        }
        if (documentPane.isReorderAllowed()) {
            component = ((JideTabbedPaneUI) ((JideTabbedPane) mouseevent.getSource()).getUI()).getTabPanel();
            Point point1 = SwingUtilities.convertPoint((Component) mouseevent.getSource(), mouseevent.getPoint(),
                            component);
            // A point outside the tab strip is not a reorder; it falls through to the coordinate
            // forwarding at the end.
            if (!component.contains(point1)) {
                component = (Component) mouseevent.getSource();
            } else {
                handler.g();
                TdiGroup tdigroup = (TdiGroup) d.a((Component) mouseevent.getSource()
                                , documentPane);
                if (tdigroup == null)
                    return;
                // Reordering applies only to the group that is the event source, that has at least
                // two tabs, and whose bounds were recorded.
                if (mouseevent.getSource() != tdigroup || tdigroup.getTabCount() <= 1 || tabBounds == null) {
                    return;
                }
                int i2 = -1;
                // Takes the first recorded rectangle containing the pointer. For example, with
                // three tabs 80 pixels wide starting at x=0, a drag at x=170 gives i2=2.
                for (int k1 = 0; k1 < tabBounds.length; k1++) {
                    if (tabBounds[k1].contains(mouseevent.getPoint())) {
                        i2 = k1;
                        break;
                    }
                }
                // Nothing moves when the pointer is off every tab or over the selected tab itself.
                if (i2 == -1 || i2 == tdigroup.getSelectedIndex()) {
                    return;
                }
                DocumentComponent dc = documentPane.getDocument(documentPane.getNameOf(tdigroup.getSelectedDocument()));
                DocumentComponent dc2 = documentPane.getDocument(documentPane.getNameOf(tdigroup.getDocumentAt(i2)));
                // The dragged (selected) document must allow moving, whatever the target is.
                if (!dc.allowMoving()) {
                    return;
                }
                // an unmovable target tab blocks the move unless passing over unmovable tabs is allowed
                if (!documentPane.isDragPassUnmovableAllowed()) {
                    if (!dc2.allowMoving()) {
                        return;
                    }

                    // The move is bracketed by `dc.a(6004)` here and `dc.a(6005)` after the titles
                    // are refreshed.
                    dc.a(6004);
                    tdigroup.moveSelectedTabTo(i2);

                } else {
                    dc.a(6004);
                    tdigroup.moveSelectedTabTo(i2);
                }
                // Indices shift after the move, so every tab's title is refreshed from its
                // document.
                for (int j = 0; j < tdigroup.getTabCount(); j++) {
                    Component component1 = tdigroup.getComponentAt(j);
                    DocumentComponent dc3 = documentPane.getDocument(documentPane.getNameOf(component1));
                    tdigroup.updateTitle(dc3);
                }
                dc.a(6005);
                return;
            }
        } else {
            component = (Component) mouseevent.getSource();
        }
        // Reached for drags outside the tab strip, or for any drag when reordering is off.
        Point point = SwingUtilities.convertPoint(component, mouseevent.getX(), mouseevent.getY(), documentPane);
        if (documentPane == null)
            return;
        handler.a(documentPane, point.x, point.y);
    }

    @Override
    public void mouseReleased(MouseEvent mouseevent) {
        if (mouseevent.isPopupTrigger()) {
            showPopupMenu(mouseevent);
            return;
        }
        if (!SwingUtilities.isLeftMouseButton(mouseevent)) {
            return;
        }
        if (documentPane == null) {
            return;
        }
        // A release that ends a drag is swallowed, and the flag is reset so the next release is
        // handled normally.
        if (dragging) {
            dragging = false;
            return;
        }
        // The point stays in the source component's coordinates.
        handler.a((Component) mouseevent.getSource(), mouseevent.getPoint());
    }

    @Override
    public void mouseMoved(MouseEvent mouseevent) {
    }

    @Override
    public void mouseEntered(MouseEvent mouseevent) {
        if (documentPane != null) {
            return;
        }
        Container container = com.getParent();
        // On first entry, the pane is either the direct parent or comes from the floating
        // container.
        if (container instanceof DocumentPane) {
            documentPane = (DocumentPane) container;
        } else {
            // the tabs live in a floating container outside the document pane
            documentPane = ((FloatingDocumentContainer) com.getTopLevelAncestor()).getDocumentPane();
        }
        handler = documentPane.d();
    }

    @Override
    public void mouseExited(MouseEvent mouseevent) {
        DocumentPane documentpane;

        documentpane = documentPane;
        if (documentpane == null) {
            documentPane = (DocumentPane) com.getParent();
            handler = documentPane.d();
        }
        documentpane = documentPane;
        if (documentpane == null)
            return;
        // Restores the default cursor on the pane when the pointer leaves the tabs.
        documentpane.setCursor(Cursor.getDefaultCursor());
    }

    @Override
    public void mouseClicked(MouseEvent mouseevent) {
        if (mouseevent.isPopupTrigger()) {
            showPopupMenu(mouseevent);
        }
    }

    private void showPopupMenu(MouseEvent mouseevent) {
        Component component = (Component) mouseevent.getSource();
        TdiGroup tdigroup = (TdiGroup) d.a(component, documentPane);

        if (tdigroup == null)
            return;
        // A negative index means the click missed every tab, and the upper bound check keeps
        // `getComponentAt` in range.
        int i = tdigroup.getTabAtLocation(mouseevent.getX(), mouseevent.getY());
        if (i < 0) {
            return;
        }
        if (i < tdigroup.getTabCount()) {
            Component component1 = tdigroup.getComponentAt(i);
            handler.showContextMenu(component, mouseevent.getPoint(), tdigroup, component1, true);
        }
    }
}
