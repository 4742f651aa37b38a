/*
 * Finds list items whose display text contains the query, then selects and scrolls to the first
 * hit. Display text comes from the supplied map when the map has the item, otherwise from
 * toString. If inclusion is requested and the current selection matches, the selection is kept.
 * Otherwise the search builds an ordered list of indexes to visit. It starts one step past the
 * selection in the search direction and wraps to the other end only under RESTART. Identifier
 * searches are not supported and throw.
 */
package com.drarator.aurora.ui.view.find;

import com.google.common.collect.Lists;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Rectangle;
import java.util.List;
import java.util.Map;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * A {@link FindStrategy} for {@link JList}s.
 *
 * @param <T> the type of the list's items
 */
public class ListFindStrategy<T> implements FindStrategy {

    private JList<T> _list;
    /**
     * Items missing from the map fall back to toString. A mapped null value never matches.
     */
    private Map<T, String> _displayValues;

    
    
    public ListFindStrategy(JList<T> list, Map<T, String> displayValues) {
        _list = list;
        _displayValues = displayValues;
    }

    @Override
    public FindResult find(String query, FindParameters params) {
        // No records!
        if (_list.getModel().getSize() == 0) {
            return FindResult.MATCH_NOT_FOUND;
        }
        
        // Case handling.
        if (params.caseHandling == FindParameters.CaseHandling.IGNORE_CASE) {
            // Only the query is lowercased here. objectMatchesQuery lowercases each item's text
            // under the same setting, so both sides compare in lower case.
            query = query.toLowerCase();
        }

        // Stay on current record?
        if (params.inclusivity == FindParameters.Inclusivity.INCLUDE_CURRENT) {
            T selItem = _list.getSelectedValue();
            if (selItem != null && objectMatchesQuery(selItem, query, params)) {
                // Only scrolls. The selection is already on the matching item.
                scrollToSelectedIndex();
                return FindResult.MATCH_FOUND;
            }
        }
        
        // Get starting value from where to start search from.
        Integer startAtIndex = getIndexToStartAt(params);
        // Null means the selection is already at the end in the search direction and STOP forbids
        // wrapping.
        if (startAtIndex == null) {
            return FindResult.MATCH_NOT_FOUND;
        }
        
        // Set up list of possible indexes.
        List<Pair<T, Integer>> allItems = Lists.newArrayList();
        ListModel<T> listModel = _list.getModel();
        for (int i = 0; i < listModel.getSize(); i++) {
            allItems.add(new Pair<>(listModel.getElementAt(i), i));
        }
        
        // Now iterate each item between the given start and the
        // last.
        List<Pair<T, Integer>> toMatch = Lists.newArrayList();
        if (params.direction == FindParameters.Direction.FORWARD) {
            // Go from given Integer to last.
            int lastIndex = listModel.getSize() - 1;
            // Example with size 5 and start 3: visits 3 and 4, then under RESTART 0, 1 and 2.
            // Starting one past a selection at 2, the selected item itself comes last.
            toMatch.addAll(allItems.subList(startAtIndex, lastIndex + 1));
            
            // Also from first to given Integer, if required.
            if (params.endBehavior == FindParameters.EndBehavior.RESTART) {
                toMatch.addAll(allItems.subList(0, startAtIndex));
            }
        }
        else {
            // Go from given Integer to first.
            toMatch.addAll(Lists.reverse(allItems.subList(0, startAtIndex + 1)));
            
            // Also from last to given Integer, if required.
            if (params.endBehavior == FindParameters.EndBehavior.RESTART) {
                int lastIndex = listModel.getSize() - 1;
                toMatch.addAll(Lists.reverse(allItems.subList(startAtIndex + 1, lastIndex + 1)));
            }
        }

        // Loop.
        for (Pair<T, Integer> pair : toMatch) {
            if (objectMatchesQuery(pair.first, query, params)) {
                int index = pair.second;
                // Moving the selection here makes the next INCLUDE_CURRENT search begin by testing
                // this hit.
                _list.setSelectedIndex(index);
                scrollToSelectedIndex();
                return FindResult.MATCH_FOUND;
            }
        }
        return FindResult.MATCH_NOT_FOUND;
    }

    @Override
    public boolean matchExists(Identifier id) {
        throw new UnsupportedOperationException("implement as needed");
    }

    @Override
    public FindResult find(Identifier id) {
        throw new UnsupportedOperationException("implement as needed");
    }
    
    
    private boolean objectMatchesQuery(T item, String query, FindParameters params) {
        // Get object's toString representation.
        String itemStr;
        if (_displayValues.containsKey(item)) {
            itemStr = _displayValues.get(item);
        }
        else {
            itemStr = item.toString();
        }

        // Case handling.
        if (params.caseHandling == FindParameters.CaseHandling.IGNORE_CASE) {
            // A mapped null stays null and fails the check below instead of throwing.
            itemStr = itemStr == null ? null : itemStr.toLowerCase();
        }
        
        // Process.
        if (itemStr == null) {
            return false;
        }
        
        // Plain substring test, so an empty query matches any item with non-null text.
        return itemStr.contains(query);
    }

    private Integer getIndexToStartAt(FindParameters params) {
        int selIndex = _list.getSelectedIndex();
        int lastIndex = _list.getModel().getSize() - 1;

        // If a selIndex is actually selected, choose a
        // starting value one step into the given direction.
        if (selIndex >= 0) {
            // Guard against out-of-bounds.
            if (params.direction == FindParameters.Direction.FORWARD) {
                // At the last index with STOP there is nothing left to visit. With RESTART the
                // start wraps: a selection at 4 in a list of 5 starts at 0.
                if (selIndex == lastIndex && params.endBehavior == FindParameters.EndBehavior.STOP) {
                    return null;
                }
                else {
                    return selIndex < lastIndex ? selIndex+1 : 0;
                }
            }
            else {
                if (selIndex == 0 && params.endBehavior == FindParameters.EndBehavior.STOP) {
                    return null;
                }
                else {
                    // Mirror of the forward case: a selection at 0 with RESTART starts at
                    // lastIndex.
                    return selIndex > 0 ? selIndex-1 : lastIndex;
                }
            }
        }
        else {
            // With no selection the start is the near end for the direction, so the whole list is
            // scanned and RESTART adds nothing. For size 5 going forward the ranges are 0 to 4
            // plus an empty wrap.
            return params.direction == FindParameters.Direction.FORWARD ?
                0 : lastIndex;
        }
    }

    private void scrollToSelectedIndex() {
        int index = _list.getSelectedIndex();
        Rectangle r = _list.getCellBounds(index, index);
        _list.scrollRectToVisible(r);
    }
}
