/*
 * Exposes one half of one entry in the list-valued "labor by shift" property as an editable text
 * cell. The constructor fixes which entry (_index) and which half (_first), so one instance serves
 * one column. getValue reads that slot and returns null when the list or the entry is missing.
 * setValue edits a clone of the list, padded with empty pairs as needed, and passes the whole list
 * to sendEditMessage.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class BemsInfoPropertyHandler extends DefaultTabularPropertyHandler<String> {
    public BemsInfoPropertyHandler(int index, boolean first) {
        super("labor by shift", new TypeMultiplicity("Pair[String--BEMS ID,String--Name]", true));
        _index = index;
        _first = first;
    }

    @Override
    public String getValue(GuiModelElementWrapper element) {
        List<Pair<String, String>> pairs = (List<Pair<String,String>>)element.getPropertyValue("labor by shift");
        // An index past the end gives null instead of an exception: index 2 on a two-entry list
        // returns null.
        if (pairs == null || _index >= pairs.size()) {
            return null;
        }
        Pair<String, String> pair = pairs.get(_index);
        if (pair == null) {
            return null;
        }
        return _first ? pair.getFirst() : pair.getSecond();
    }

    @Override
    public boolean isEditable(GuiModelElementWrapper element) {
        return true;
    }

    @Override
    public void setValue(GuiModelElementWrapper element, String value) {
        List<Pair<String, String>> pairs = (List<Pair<String,String>>)element.getPropertyValue("labor by shift");
        // Work on copy of original.
        if (pairs == null) {
            pairs = new ArrayList<Pair<String,String>>();
        } else {
            pairs = MasterCloner.clone(pairs);
        }
        // Null entries are replaced by empty pairs before indexing, so _index counts positions as
        // the getter does. With [A, null, B], index 1 then edits the middle entry.
        while (pairs.contains(null)) {
            pairs.set(pairs.indexOf(null), new Pair<String,String>());
        }
        // Extend list to needed size
        while (_index >= pairs.size()) {
            // With index 3 on a one-entry list, three empty pairs are appended so position 3
            // exists; positions 1 and 2 stay as empty pairs.
            pairs.add(new Pair<String,String>());
        }
        Pair<String, String> pair = pairs.get(_index);
        // Set field
        if (_first) {
            pair.setFirst(value);
        } else {
            pair.setSecond(value);
        }
        // The whole list is sent, not just the edited pair, so the padding and the replaced null
        // entries are stored along with the edit.
        sendEditMessage(element, pairs);
    }

    private final int _index;
    private final boolean _first;
}
