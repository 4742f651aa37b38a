/*
 * Turns runs of a JTextPane that carry a linked-id attribute into clickable links. Each handler
 * maps the mouse point to a character element through getSelectedId, reads the Identifier stored
 * there, and looks it up in the GUI data model. A left click hands the element to the shared
 * NavigableElementHelper for best-available selection, while a popup trigger shows that helper's
 * menu. The one helper is reused across events, so setElement is called before each use of it.
 */
package com.drarator.aurora.ui.view.helpers;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.Element;

public class IdMousingListener extends MouseInputAdapter
{
    /**
     * Key under which IdMousingRenderer stores an Identifier in a link style; the lookup here
     * reads the same key, so both sides must agree on it.
     */
    public static final String LINKED_ID_ATTRIBUTE = "linked id";

    NavigableElementHelper _navHelper = new NavigableElementHelper();

    /**
     * Returns null for any source that is not a JTextPane, so callers treat such sources as having
     * no link under the pointer.
     */
    protected Identifier getSelectedId(MouseEvent e)
    {
        if(e.getSource() instanceof JTextPane)
        {
            JTextPane textPane = (JTextPane) e.getSource();
            return getSelectedId(textPane, e.getPoint());
        }

        return null;
    }

    /**
     * Plain text runs carry no such attribute, so they yield null and are treated as ordinary text
     * by every handler.
     */
    protected Identifier getSelectedId(JTextPane textPane, Point p)
    {
        // Get element and then the id hidden in the attribute
        int modelIndex = textPane.viewToModel(p);
        Element element = textPane.getStyledDocument().getCharacterElement(modelIndex);
        Identifier linked = (Identifier) element.getAttributes().getAttribute(LINKED_ID_ATTRIBUTE);
        return linked;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        // A popup trigger consumes the click, so the same gesture does not also navigate.
        if (maybeShowPopup(e)) return;

        if(SwingUtilities.isLeftMouseButton(e))
        {
            Identifier selectedId = getSelectedId(e);
            if(selectedId != null)
            {
                // Got an id, so try to find it
                GuiModelElementWrapper element = GuiFacade.getGuiDataModel().getElement(selectedId);
                // Ids that are no longer in the data model are ignored silently.
                if(element != null)
                {
                    _navHelper.setElement(element);
                    _navHelper.selectElementBestAvailable((java.awt.Component) e.getSource());
                }
            }
        }
    }

    /**
     * setCursor(null) makes the component inherit its parent's cursor, which restores the normal
     * cursor once the pointer moves off a link.
     */
    @Override
    public void mouseMoved(MouseEvent e)
    {
        // Change cursor if hovering over a hyperlink
        Identifier linked = getSelectedId(e);
        ((JComponent) e.getSource()).setCursor(linked == null ? null : Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent e)
    {
        JTextPane textPane = (JTextPane) e.getSource();
        textPane.getRootPane().setCursor(null);
    }

    /**
     * Checked on both press and release because platforms differ in which of the two reports
     * isPopupTrigger.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    /**
     * Returns true only when a menu was actually shown, which needs a trigger, a linked id and a
     * matching model element; the menu appears at the event's coordinates within the source
     * component.
     */
    private boolean maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger())
        {
            Identifier selectedId = getSelectedId(e);
            if(selectedId != null)
            {
                // Got an id, so try to find it
                GuiModelElementWrapper element = GuiFacade.getGuiDataModel().getElement(selectedId);
                if(element != null)
                {
                    _navHelper.setElement(element);
                    _navHelper.getPopupMenu().show((Component)e.getSource(), e.getX(), e.getY());
                    return true;
                }
            }
        }

        return false;
    }
}
