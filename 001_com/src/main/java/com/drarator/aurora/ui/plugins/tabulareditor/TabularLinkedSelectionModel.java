/*
 * Links the editor's table row selection with other LinkableSelectionModel instances by exchanging
 * ElementSelectionEvents that carry element identifiers. Table selection changes pass through
 * ElementSelectionEventGenerator, which turns the selected rows into ids and sends an APPENDED
 * event to every registered listener. Events from linked models arrive at
 * TabularLinkedSelectionListener, which selects the matching rows via setSelection. While such an
 * event is applied, _indirectSelection and _originalSelectionEvent are set, so the event generated
 * from the table change is flagged as indirect and inherits the incoming event's reached
 * listeners. Linking is mutual: adding or removing a link does the same on the other model.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.logic.AbstractElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionEvent;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.LinkableSelectionModel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TabularLinkedSelectionModel implements LinkableSelectionModel {
    private final TabularEditor _editor;
    /**
     * One listener instance is given to every linked model and added to every outgoing event's
     * reached listeners.
     */
    private final ElementSelectionListener _linkedSelectionListener = new TabularLinkedSelectionListener();
    private final List<LinkableSelectionModel> _linkedSelectionModels = new ArrayList<LinkableSelectionModel>();
    private final List<ElementSelectionListener> _elementSelectionListeners = new ArrayList<ElementSelectionListener>();
    /**
     * True only while doSelectionUpdated runs; the generator passes its negation as the last
     * ElementSelectionEvent argument.
     */
    private boolean _indirectSelection = false;
    private ElementSelectionEvent _originalSelectionEvent;

    public TabularLinkedSelectionModel(TabularEditor editor) {
        _editor = editor;
        // Every table selection change reaches the generator, including those made by
        // setSelection.
        editor.getTable().getSelectionModel().addListSelectionListener(new ElementSelectionEventGenerator());
    }

    @Override
    public void addLinkedSelectionModel(LinkableSelectionModel other) {
        // The contains check ends the mutual recursion: this model is added before calling other,
        // so when other calls back addLinkedSelectionModel(this), nothing more happens.
        if (!_linkedSelectionModels.contains(other)) {
            _linkedSelectionModels.add(other);
            other.addLinkedSelectionModel(this);
            other.addSelectionListener(_linkedSelectionListener);
        }
    }

    @Override
    public void removeLinkedSelectionModel(LinkableSelectionModel other) {
        // remove returns false on the call-back from the other model, which ends the mutual
        // recursion.
        if (_linkedSelectionModels.remove(other)) {
            other.removeLinkedSelectionModel(this);
            other.removeSelectionListener(_linkedSelectionListener);
        }
    }

    @Override
    public ElementSelectionListener getLinkedSelectionListener(LinkableSelectionModel forModel) {
        return _linkedSelectionListener;
    }

    @Override
    public void clearLinkedSelectionModels() {
        // iterate over a copy, since removing a link also modifies the list
        LinkableSelectionModel[] linkedModelsCopy = _linkedSelectionModels.toArray(new LinkableSelectionModel[0]);
        for (LinkableSelectionModel linkedModel : linkedModelsCopy) {
            removeLinkedSelectionModel(linkedModel);
        }
    }

    @Override
    public void forceNotifyListeners() {
        // Sends the current selection as a SET event to all listeners even if it did not change;
        // rows whose element is null are skipped, so the list can be shorter than the selected row
        // count.
        List<com.drarator.aurora.util.identifiers.Identifier> selectedIds = new ArrayList<Identifier>(_editor.getTable().getSelectedRowCount());
        for (int row : _editor.getTable().getSelectedRows()) {
            GuiModelElementWrapper selectedElement = _editor.getElementAt(row);
            if (selectedElement != null) {
                selectedIds.add(selectedElement.getUniqueName());
            }
        }
        ElementSelectionEvent event = new ElementSelectionEvent(ElementSelectionEvent.SelectionType.SET, selectedIds, selectedIds, true);
        event.addReachedListener(_linkedSelectionListener);
        for (ElementSelectionListener listener : _elementSelectionListeners) {
            listener.selectionUpdated(event);
        }
    }

    @Override
    public void addSelectionListener(ElementSelectionListener listener) {
        _elementSelectionListeners.add(listener);
    }

    @Override
    public void removeSelectionListener(ElementSelectionListener listener) {
        _elementSelectionListeners.remove(listener);
    }

    private class TabularLinkedSelectionListener extends AbstractElementSelectionListener {
        public TabularLinkedSelectionListener() {
        }

        @Override
        protected void doSelectionUpdated(ElementSelectionEvent event) {
            // keep the incoming event while the table selection is updated, so the generated event can carry its reached listeners
            _originalSelectionEvent = event;
            _indirectSelection = true;
            // Copies the event's ids into a list for setSelection.
            List<com.drarator.aurora.util.identifiers.Identifier> idList = Lists.newArrayList(event.getSelectedIds());
            setSelection(idList);
            _indirectSelection = false;
            _originalSelectionEvent = null;
        }

    }

    /**
     * Clears the table selection, then for each id scans rows from the top and selects the first
     * row whose element's unique name equals it; ids with no match are skipped. Only the first
     * match is scrolled into view; for ids [b, a] with a on row 0 and b on row 1, both rows are
     * selected and row 1 is scrolled to. Each added row fires the table's list-selection
     * listeners.
     */
    public void setSelection(List<com.drarator.aurora.util.identifiers.Identifier> idList) {
        int selectedColumn = _editor.getTable().getSelectedColumn();
        // JTable.clearSelection also clears the column selection, which is why the selected column
        // is read first and restored for each match.
        _editor.getTable().clearSelection();
        int index = 0;
        for (com.drarator.aurora.util.identifiers.Identifier selectedID : idList) {
            for (int row = 0; row < _editor.getPrimaryTableModel().getRowCount(); row++) {
                GuiModelElementWrapper possible = _editor.getElementAt(row);
                if (possible == null) {
                    continue;
                }
                if ((possible.getUniqueName() != null) && (possible.getUniqueName().equals(selectedID))) {
                    if (selectedColumn != -1) {
                        _editor.getTable().setColumnSelectionInterval(selectedColumn, selectedColumn);
                    }
                    _editor.getTable().addRowSelectionInterval(row, row);
                    // index counts matches, so only the first matched row is scrolled into view.
                    if (index++ == 0) {
                        Rectangle cellRect = _editor.getTable().getCellRect(row, _editor.getTable().getSelectedColumn(), true);
                        _editor.getTable().scrollRectToVisible(cellRect);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Maps each selected row to its element's unique name, skipping rows without an element.
     */
    public List<com.drarator.aurora.util.identifiers.Identifier> getSelectedIds() {
        List<com.drarator.aurora.util.identifiers.Identifier> selectedIds = new ArrayList<Identifier>(_editor.getTable().getSelectedRowCount());
        for (int row : _editor.getTable().getSelectedRows()) {
            GuiModelElementWrapper selectedElement = _editor.getElementAt(row);
            if (selectedElement != null) {
                selectedIds.add(selectedElement.getUniqueName());
            }
        }
        return selectedIds;
    }

    /**
     * A very simple class that generates ElementSelectionEvents from table ListSelectionEvents
     */
    private class ElementSelectionEventGenerator implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Ignores intermediate events while the selection is still adjusting, so listeners get
            // one event per completed change.
            if (!e.getValueIsAdjusting()) {
                List<Identifier> selectedIds = getSelectedIds();
                // The event is flagged as direct only when the change did not come from a linked
                // model.
                ElementSelectionEvent event = new ElementSelectionEvent(ElementSelectionEvent.SelectionType.APPENDED, selectedIds, selectedIds, !_indirectSelection);
                event.addReachedListener(_linkedSelectionListener);
                // Non-null only while a linked model's event is applied; copying its reached
                // listeners carries that event's history into the new one.
                if (_originalSelectionEvent != null) {
                    event.addReachedListenersFrom(_originalSelectionEvent);
                }
                for (ElementSelectionListener selectionListener : _elementSelectionListeners) {
                    selectionListener.selectionUpdated(event);
                }
            }
        }

    }
}
