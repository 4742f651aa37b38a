/*
 * Keeps the shown Identifiers in _elementList, mirrors them into a JList model and shows each by
 * the name of its element in the GUI data model, looked up through GuiFacade on every paint, click
 * and mouse move. A NavigationControl mouse listener turns a left click or popup trigger on a cell
 * into a call on a NavigableElementHelper, and shows a hand cursor over cells whose element
 * exists. The user never changes the value here; setValue is the only way in and also resets
 * _oldValue.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.helpers.NavigableElementHelper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;

/**
 * Read-only display of model elements (by their unique names) that lets the user go to them: a
 * click on an element selects it where best available (tree, plot or a dialog), the popup trigger
 * offers the navigation menu. In single selection mode the value is one Identifier, otherwise a
 * list of them.
 */
public class NavigableElementWidget extends EditorWidget {
    private static final long serialVersionUID = 1L;

    /** Subclasses set this in their constructor to hold one element only. */
    protected boolean _isSingleSelection = false;

    /**
     * The order and content shown; setValue rebuilds the list model from it.
     */
    protected final List<Identifier> _elementList = new ArrayList<Identifier>();

    private final DefaultListModel<Identifier> _listModel = new DefaultListModel<Identifier>();
    private final JList<Identifier> _list = new JList<Identifier>(_listModel);

    public NavigableElementWidget() {
        setLayout(new BorderLayout());
        // One visible row while empty; setValue grows it to the element count.
        _list.setVisibleRowCount(1);
        _list.setOpaque(false);
        _list.setCellRenderer(new ElementRenderer());
        NavigationControl control = new NavigationControl();
        _list.addMouseListener(control);
        _list.addMouseMotionListener(control);
        add(_list, BorderLayout.CENTER);
    }

    /**
     * Takes an Identifier or a collection of them (only the first in single selection mode); null
     * shows nothing.
     */
    @Override
    public void setValue(Object value) {
        _elementList.clear();
        if (value instanceof Identifier) {
            _elementList.add((Identifier) value);
        } else if (value instanceof Collection) {
            for (Object id : (Collection<?>) value) {
                // Each member of the collection is cast to Identifier, so a member of any other
                // type throws ClassCastException.
                _elementList.add((Identifier) id);
                if (_isSingleSelection) {
                    break;
                }
            }
        }
        _listModel.clear();
        for (Identifier id : _elementList) {
            _listModel.addElement(id);
        }
        // As many rows as elements, and at least one so an empty widget keeps its height.
        _list.setVisibleRowCount(Math.max(1, _elementList.size()));
        // The baseline is built exactly as getValue builds its result, so the two compare equal
        // until setValue is called again.
        _oldValue = getCurrentValue();
        revalidate();
    }

    @Override
    public Object getValue() throws Exception {
        return getCurrentValue();
    }

    private Object getCurrentValue() {
        if (_isSingleSelection) {
            return _elementList.isEmpty() ? null : _elementList.get(0);
        }
        // A copy, so callers cannot change the elements shown.
        return new ArrayList<Identifier>(_elementList);
    }

    @Override
    public String getDisplayString() {
        StringBuilder names = new StringBuilder();
        for (Identifier id : _elementList) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(nameOf(id));
        }
        return names.toString();
    }

    private static GuiModelElementWrapper getElement(Identifier id) {
        // With no id or no data model loaded the element counts as unknown.
        if (id == null || GuiFacade.getGuiDataModel() == null) {
            return null;
        }
        return GuiFacade.getGuiDataModel().getElement(id);
    }

    private static String nameOf(Identifier id) {
        GuiModelElementWrapper element = getElement(id);
        // An id with no element in the model shows as "unknown" instead of failing.
        return element == null ? "unknown" : element.toString();
    }

    @Override
    public void setEditable(boolean editable) {
        // Navigation does not change the value, so it stays possible when not editable.
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    @Override
    public JComponent getFirstComponentToFocus() {
        return _list;
    }

    /** Shows each element by name, in link colour when it exists in the model. */
    private static class ElementRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            // False for selected and focus means cells never get the selection highlight, so the
            // list looks like links rather than a selection.
            super.getListCellRendererComponent(list, value, index, false, false);
            Identifier id = (Identifier) value;
            setText(nameOf(id));
            // Blue marks elements that can be navigated to, grey those the model does not know.
            setForeground(getElement(id) != null ? Color.BLUE : Color.GRAY);
            setOpaque(false);
            return this;
        }
    }

    private class NavigationControl extends MouseAdapter {
        private final NavigableElementHelper _navHelper = new NavigableElementHelper();

        private GuiModelElementWrapper getElementAt(MouseEvent e) {
            int index = _list.locationToIndex(e.getPoint());
            // locationToIndex returns the nearest cell even for a point below the last row, so the
            // bounds check keeps clicks on empty space from navigating.
            if (index < 0 || !_list.getCellBounds(index, index).contains(e.getPoint())) {
                return null;
            }
            return getElement(_listModel.getElementAt(index));
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Popup triggers are handled in mousePressed and mouseReleased, since platforms differ
            // about which of them is the trigger; here only a plain left click navigates.
            if (e.isPopupTrigger() || e.getButton() != MouseEvent.BUTTON1) {
                return;
            }
            GuiModelElementWrapper element = getElementAt(e);
            if (element != null) {
                _navHelper.setElement(element);
                _navHelper.selectElementBestAvailable(_list);
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            // A null cursor makes the list use its parent's cursor again.
            _list.setCursor(getElementAt(e) == null ? null : Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        private void maybeShowPopup(MouseEvent e) {
            if (!e.isPopupTrigger()) {
                return;
            }
            GuiModelElementWrapper element = getElementAt(e);
            if (element != null) {
                _navHelper.setElement(element);
                // The helper now holds the element under the mouse, so its menu acts on that
                // element; the menu opens at the mouse position.
                _navHelper.getPopupMenu().show(_list, e.getX(), e.getY());
            }
        }
    }
}
